package ipc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler whose dispatch cannot be overridden further; messages still go to the callback, then
 * handleMessage.
 */
public class MainHandler2 extends Handler {

    private static volatile Listener listener;

    /**
     * Binds to the calling thread's looper, so that thread must have one.
     */
    public MainHandler2() { }

    public MainHandler2(Looper looper) {
        super(looper);
    }

    public MainHandler2(Looper looper, Callback callback) {
        super(looper, callback);
    }

    @Override
    public final void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
    }

}
