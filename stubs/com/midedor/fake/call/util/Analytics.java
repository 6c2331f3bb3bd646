/*
 * Stand-in for the analytics service: each event, page and error goes to android.util.Log (tag
 * "Analytics") and nowhere else.
 */
package com.midedor.fake.call.util;

import android.content.Context;
import android.util.Log;

public class Analytics {

    private static final String TAG = "Analytics";

    public static void logEvent(Context context, String name) {
        Log.i(TAG, "event: " + name);
    }

    public static void logEvent(Context context, String category, String action, String label) {
        Log.i(TAG, "event: " + category + " / " + action + " / " + label);
    }

    public static void logPage(Context context, String name) {
        Log.i(TAG, "page: " + name);
    }

    public static void logError(Context context, String where, Throwable throwable, boolean fatal) {
        Log.e(TAG, (fatal ? "fatal error at " : "error at ") + where, throwable);
    }
}
