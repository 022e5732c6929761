/*
 * Holds a package name and session id for one client connection. On construction it also starts a
 * dedicated HandlerThread named GassClient, which keeps running until it is quit.
 */
package app.gass.client;

import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;

import java.util.concurrent.LinkedBlockingQueue;

final class GassClientConnection {

    private LinkedBlockingQueue queue;

    private final String packageName;
    private final String sessionId;
    private final HandlerThread handlerThread;

    public GassClientConnection(Context context, String packageName, String sessionId) {
        this.packageName = packageName;
        this.sessionId = sessionId;
        this.handlerThread = new HandlerThread("GassClient");
        // Started in the constructor, so each instance brings up one running thread.
        this.handlerThread.start();
    }

    private final void release() {
    }

    public final void onConnected(Bundle hint) {
    }

    public final void onConnectionSuspended(int error) {
    }

}
