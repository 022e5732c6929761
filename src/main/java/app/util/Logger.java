/*
 * Thin wrappers over android.util.Log: the one-argument methods log under the fixed tag below, the
 * two-argument ones under the caller's tag.
 */
package app.util;

import android.util.Log;

/** Debug logging under one tag. */
public class Logger {
    private static final String TAG = "MiMusic";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }
}
