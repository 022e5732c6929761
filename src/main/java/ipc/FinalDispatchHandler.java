/*
 * Handler subclass whose dispatchMessage is final and only calls the base dispatch, so subclasses
 * can change handling through handleMessage or a Callback but not the dispatch order.
 */
package ipc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class FinalDispatchHandler extends Handler {

    private static volatile Listener listener;

    public FinalDispatchHandler() { }

    public FinalDispatchHandler(Looper looper) {
        super(looper);
    }

    public FinalDispatchHandler(Looper looper, Callback callback) {
        super(looper, callback);
    }

    @Override
    public final void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
    }

}
