/*
 * Pairs a context with a looper, both annotated as non-null, and offers dispatch for a non-null
 * message string.
 */
package app.gass.client;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * Message dispatcher.
 */
public final class MessageDispatcher {
    private final Context context;
    private final Looper looper;

    public MessageDispatcher(@NonNull Context context, @NonNull Looper looper) {
        this.context = context;
        this.looper = looper;
    }

    public final void dispatch(@NonNull String message) {
    }
}
