package app.gass.client;

import android.os.Bundle;

import androidx.annotation.Nullable;

final class ConnectionState {

    private Object lock;
    private boolean started;
    private boolean connected;

    final void start() {
        // lock is never assigned, so this synchronized block throws NullPointerException.
        synchronized (this.lock){
        if (!this.started) {
            this.started = true;
        }
       }
    }

    private final void stop() {
    }

    public final void onConnected(@Nullable Bundle hint) {
    }

    public final void onConnectionSuspended(int error) {
    }

}
