/*
 * Records under a private lock that start has been called. Repeated calls leave the flag set and
 * change nothing else.
 */
package app.gass.client;

import android.os.Bundle;

import androidx.annotation.Nullable;

final class ConnectionState {

    private final Object lock = new Object();
    private boolean started;
    private boolean connected;

    final void start() {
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
