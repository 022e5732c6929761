/*
 * Callable that keeps the context it was built with; EventLogger.create submits it to its
 * executor.
 */
package app.gass.client;

import android.content.Context;

import java.util.concurrent.Callable;

final class ContextTask implements Callable {
    private final Context context;

    ContextTask(Context context) {
        this.context = context;
    }

    @Override
    public final Object call() {
        return null;
    }
}
