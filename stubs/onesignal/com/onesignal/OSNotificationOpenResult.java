/*
 * Stand-in for the OneSignal SDK's OSNotificationOpenResult (see OneSignal.java): the fields the app reads.
 */
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}
