package analytics.util;

import android.os.Bundle;

import androidx.annotation.y0;

/**
 * Receives each logged event with its two strings, parameters and timestamp.
 */
public interface EventListener {

    @y0
    void onEvent(String str1, String str2, Bundle bundle, long timestamp);
}
