/*
 * Defines integer codes for errors (2001 to 2010), events (3000 to 3004) and two further groups in
 * the 4000s and 5000s, and accepts timed log requests tagged with them. create is the only way to
 * build an instance: it submits a ContextTask to the given executor and keeps the resulting task
 * beside the context and executor. The three public logEvent overloads differ only in which
 * optional parts they pass, an exception or a string with a key-value map. Each one funnels into
 * one private method, with the parts it lacks set to null.
 */
package app.gass.client;

import android.content.Context;

import androidx.annotation.NonNull;

import app.tasks.Task;
import app.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.Executor;

public class EventLogger {

    /**
     * Error codes passed as eventType; ReflectiveSignalProvider logs ERROR_VERSION, ERROR_CALL,
     * ERROR_INIT, ERROR_TOUCH and ERROR_XSS from its failed reflective calls.
     */
    public static final int ERROR_INIT = 2001;
    public static final int ERROR_CLOSE = 2002;
    public static final int ERROR_CALL = 2003;
    public static final int ERROR_START = 2004;
    public static final int ERROR_TOUCH = 2005;
    public static final int ERROR_VERSION = 2006;
    public static final int ERROR_XSS = 2007;
    public static final int ERROR_DISPATCH = 2008;
    public static final int ERROR_TIMEOUT = 2009;
    public static final int ERROR_UNKNOWN = 2010;

    /**
     * Event codes for completed steps; the signal provider logs EVENT_CLOSE and EVENT_TOUCH with
     * the elapsed time and no exception.
     */
    public static final int EVENT_START = 3000;
    public static final int EVENT_CLOSE = 3001;
    public static final int EVENT_PARSE = 3002;
    public static final int EVENT_TOUCH = 3003;
    public static final int EVENT_READY = 3004;

    public static final int CODE_SIGNAL = 4000;
    public static final int CODE_CLICK = 4001;
    public static final int CODE_VIEW = 4002;

    public static final int CODE_LOAD = 5000;
    public static final int CODE_SAVE = 5001;
    public static final int CODE_SYNC = 5002;
    public static final int CODE_ACK = 5003;
    public static final int CODE_DONE = 5004;

    private final Context context;
    private final Executor executor;
    private final Task pendingTask;

    private EventLogger(@NonNull Context context, @NonNull Executor executor, @NonNull Task pendingTask) {
        this.context = context;
        this.executor = executor;
        this.pendingTask = pendingTask;
    }

    public static EventLogger create(@NonNull Context context, @NonNull Executor executor) {
        Task pendingTask = Tasks.call(executor, new ContextTask(context));
        return new EventLogger(context, executor, pendingTask);
    }

    public Task<Boolean> logEvent(int eventType, long eventDuration) {
        return logEventInternal(eventType, eventDuration, null, null, null);
    }

    public Task<Boolean> logEvent(int eventType, long eventDuration, Exception exception) {
        return logEventInternal(eventType, eventDuration, exception, null, null);
    }

    public Task<Boolean> logEvent(int eventType, long eventDuration, String str, Map<String, String> keyValueMap) {
        return logEventInternal(eventType, eventDuration, null, str, keyValueMap);
    }

    private final Task logEventInternal(int eventType, long eventDuration, Exception exception, String str, Map keyValueMap) {
        return null;
    }
}
