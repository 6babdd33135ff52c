/*
 * Stand-in for the OneSignal SDK's OSNotificationPayload (see OneSignal.java): the fields the app reads.
 */
package com.onesignal;

public class OSNotificationPayload {
    public org.json.JSONObject additionalData;
}
