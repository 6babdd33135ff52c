/*
 * Stand-in for the OneSignal SDK's OSNotificationAction (see OneSignal.java): the field the app reads.
 */
package com.onesignal;

public class OSNotificationAction {
    public enum ActionType { Opened }

    public ActionType type;
}
