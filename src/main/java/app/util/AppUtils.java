/*
 * Two unrelated helpers: an input filter for names typed into text fields, and a check for whether
 * a given service class is currently running.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.InputFilter;

public class AppUtils {
    /** Drops the characters a file name cannot hold; playlist names pass through it too. */
    public static final InputFilter FILENAME_FILTER = (source, start, end, dest, dstart, dend) -> {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if ("/\\:*?\"<>|".indexOf(c) < 0) {
                kept.append(c);
            }
        }
        // Returning null keeps the typed text unchanged; otherwise the filtered text replaces it,
        // so typing a:b inserts ab.
        return kept.length() == end - start ? null : kept;
    };

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Since Android 8 this deprecated call lists only the app's own services, which is enough
        // for checking one of its own classes.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
