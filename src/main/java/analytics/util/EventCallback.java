/*
 * Single-method callback taking two strings, a Bundle and a timestamp, annotated for worker
 * threads.
 */
package analytics.util;

import android.os.Bundle;

import androidx.annotation.WorkerThread;

public interface EventCallback {

    @WorkerThread
    void onEvent(String str1, String str2, Bundle bundle, long timestamp);
}
