/*
 * Keeps the identifiers for one connection, starts a HandlerThread named GassDGClient when built
 * and records the construction time. Failures go to the optional EventLogger as a code, the
 * elapsed milliseconds and the exception.
 */
package app.gass.client;

import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;

import java.util.concurrent.LinkedBlockingQueue;

final class GassDgClientConnection {

    private final EventLogger logger;
    private final HandlerThread handlerThread;
    private final long startTime;
    private final String packageName;
    private final String sessionId;
    private final int version;

    private LinkedBlockingQueue queue;

    public GassDgClientConnection(Context context, int version, String packageName, String sessionId, String str, EventLogger logger) {
        this.packageName = packageName;
        this.version = 1;
        this.sessionId = sessionId;
        this.logger = logger;
        this.handlerThread = new HandlerThread("GassDGClient");
        this.handlerThread.start();
        this.startTime = System.currentTimeMillis();
    }

    private final void release() {
    }

    public final void onConnected(Bundle hint) {
    }

    public final void onConnectionSuspended(int error) {
    }

    /**
     * Skipped entirely when no logger was given. The duration is the current time minus the passed
     * start: for example, a start of 1000 and an end of 1250 logs 250.
     */
    private final void logError(int errorType, long startTime, Exception exception) {
        if (this.logger != null) {
            long endTime = System.currentTimeMillis();
            this.logger.logEvent(errorType, endTime - startTime, exception);
        }
    }
}
