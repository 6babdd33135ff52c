/*
 * Routes all three public methods through show, which converts the message with String.valueOf and
 * skips the toast when there is no context.
 */
package zw.co.loop.onlineauctionzim.util.custom;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast shortcuts. A null context (a callback after the screen has gone) shows nothing.
 */
public class Toasts {

    public static void longToast(String message, Context context) {
        show(message, context, Toast.LENGTH_LONG);
    }

    public static void longToast(int message, Context context) {
        // The int is shown as its decimal text, so 5 shows "5"; it is not looked up as a string
        // resource.
        show(String.valueOf(message), context, Toast.LENGTH_LONG);
    }

    public static void shortToast(String message, Context context) {
        show(message, context, Toast.LENGTH_SHORT);
    }

    private static void show(String message, Context context, int duration) {
        if (context != null) {
            // String.valueOf turns a null message into the text "null".
            Toast.makeText(context, String.valueOf(message), duration).show();
        }
    }
}
