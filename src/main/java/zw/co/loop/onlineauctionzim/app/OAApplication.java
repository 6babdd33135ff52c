/*
 * Runs once per process before any activity. It stores itself in a static so code without a
 * Context can reach it through getInstance, starts OneSignal with a handler for opened
 * notifications, and creates a notification channel on Android 8 and later. getRequestQueue
 * creates the Volley queue on first use and reuses it after that. addToRequestQueue tags each
 * request so cancelPendingRequests can cancel a group by tag.
 */
package zw.co.loop.onlineauctionzim.app;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.onesignal.OneSignal;

import zw.co.loop.onlineauctionzim.notification.OneSignalNotificationHandler;

/**
 * Holds the app's shared Volley queue and registers the push notification handler.
 */
public class OAApplication extends Application {

    public static final String TAG = OAApplication.class.getSimpleName();

    private static OAApplication mInstance;

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before anything calls getInstance.
        mInstance = this;

        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new OneSignalNotificationHandler(this))
                .init();

        // SMSProcessService posts its payment notification on channel "this"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notifications on Android 8 and later are shown only on a channel that exists, so the
            // channel id here must match the one used when posting.
            NotificationChannel channel = new NotificationChannel("this", "Payments", NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    public static synchronized OAApplication getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to the class's simple name, "OAApplication".
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // A null queue means no request was ever added, so there is nothing to cancel.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
