/*
 * Stand-in for the OneSignal push SDK (3.x API), which no registry serves: only the members the
 * app calls. There is no push service here, so this device gets a random player id at init, and an
 * opened notification comes in through handleNotificationOpen, as the device would report it.
 */
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

import java.util.UUID;

public class OneSignal {

    public enum LOG_LEVEL { DEBUG }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    private static NotificationOpenedHandler openedHandler;
    private static String playerId;
    private static boolean subscribed = true;

    public static class Builder {
        private NotificationOpenedHandler handler;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            openedHandler = handler;
            if (playerId == null) {
                playerId = UUID.randomUUID().toString();
            }
        }
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void setSubscription(boolean enable) {
        subscribed = enable;
    }

    /** The player id only while subscribed, as the push service hands out none otherwise. */
    public static void idsAvailable(IdsAvailableHandler handler) {
        handler.idsAvailable(subscribed ? playerId : null, null);
    }

    /** The stand-in writes no log, so the level changes nothing. */
    public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel) {
    }

    /** This stand-in shows no notifications of its own, so there are none to clear. */
    public static void clearOneSignalNotifications() {
    }

    /** The device's report that the user opened a notification carrying this additional data. */
    public static void handleNotificationOpen(JSONObject additionalData) {
        if (openedHandler != null) {
            OSNotificationOpenResult result = new OSNotificationOpenResult();
            result.action = new OSNotificationAction();
            result.action.type = OSNotificationAction.ActionType.Opened;
            result.notification = new OSNotification();
            result.notification.payload = new OSNotificationPayload();
            result.notification.payload.additionalData = additionalData;
            openedHandler.notificationOpened(result);
        }
    }
}
