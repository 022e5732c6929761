package analytics.util;

import android.os.Bundle;

import androidx.annotation.y0;

/**
 * Same shape as EventListener, kept as a separate type for callback registration.
 */
public interface EventCallback {

    @y0
    void onEvent(String str1, String str2, Bundle bundle, long timestamp);
}
