/*
 * Stand-in for FloatingSearchView's Util (see FloatingSearchView.java): the one helper the app calls.
 */
package com.arlib.floatingsearchview.util;

import android.content.res.Resources;

public class Util {

    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
