/*
 * Stand-in for the OneSignal SDK's OSNotification (see OneSignal.java): the fields the app reads.
 */
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
