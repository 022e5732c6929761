/*
 * Implements SignalProvider by forwarding to a delegate held in target, reaching its methods only
 * by name through reflection: lcs, close, init, xss and he. The three getSignals variants build a
 * parameter map keyed ctx and aid, plus clickString, view and act where given. Each passes that
 * map to xss and returns the bytes as a Base64 string. Reflective calls are timed from their
 * start, and caught failures go to the EventLogger with an error code and the elapsed
 * milliseconds, leaving null, false or 0 as the result.
 */
package app.gass.client;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Signal Provider that calls its delegate through reflection.
 */
public class ReflectiveSignalProvider implements SignalProvider {

    /**
     * Logging dispatcher to use.
     */

    private final EventLogger logger;
    private final Context context;

    /**
     * Null until setDelegate stores a delegate; while it is null, the signal calls return null,
     * recordTouch drops the event and getVersion returns 0.
     */
    private Object target;

    public ReflectiveSignalProvider(@NonNull Context context, @NonNull EventLogger logger) {
        this.context = context;
        this.logger = logger;
    }

    /** LCS version */
    private final synchronized int readVersion(Object delegate) {
        // Any exception is caught, including a null or non-Integer result from lcs failing the
        // unboxing. Such failures log ERROR_VERSION and return 0, the same value getVersion gives
        // with no delegate.
        long startTime = System.currentTimeMillis();
        try {
            Method method = delegate.getClass().getDeclaredMethod("lcs");
            return (Integer) method.invoke(delegate);
        } catch (Exception e) {
            logError(EventLogger.ERROR_VERSION, startTime, e);
            return 0;
        }
    }

    /** Close current instance. */
    @Override
    public synchronized void close() {
        long startTime = System.currentTimeMillis();
        try {
            // getDeclaredMethod finds only methods declared on the delegate's own class, not
            // inherited ones. Success logs EVENT_CLOSE with no exception, and any failure logs
            // ERROR_CALL.
            Method method = target.getClass().getDeclaredMethod("close");
            method.invoke(target);
            logErrorWithTime(EventLogger.EVENT_CLOSE, null, startTime);
        } catch (Exception e) {
            logError(EventLogger.ERROR_CALL, startTime, e);
        }
    }

    private final synchronized void setDelegate(Object delegate) {
        // An existing delegate is closed before it is replaced. Both methods are synchronized on
        // this object, so the nested call simply re-enters the same lock.
        if (this.target != null) {
            this.close();
        }
        this.target = delegate;
    }

    /** Init function */
    public boolean initDelegate(Object delegate) {
        long startTime = System.currentTimeMillis();
        try {
            Method method = delegate.getClass().getDeclaredMethod("init");
            // Works on the given object rather than target and is not synchronized. Only the three
            // reflective exceptions are caught, so a null or non-Boolean result from init escapes
            // as an exception.
            return (Boolean) method.invoke(delegate);
        } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            logError(EventLogger.ERROR_INIT, startTime, e);
            return false;
        }
    }

    @Override
    public synchronized String getSignals(Context context, String appId) {

        Map<String, Object> xssParams = new HashMap<>();
        xssParams.put("ctx", context);
        xssParams.put("aid", appId);

        // invokeXss passes null as the first argument to xss whatever it is given, so this map
        // carries all the inputs.
        byte[] data = this.invokeXss(null, xssParams);
        return encodeBase64(data);
    }

    @Override
    public synchronized String getSignalsForView(Context context, String appId, View view, Activity activity) {

        Map<String, Object> xssParams = new HashMap<>();
        xssParams.put("ctx", context);
        xssParams.put("aid", appId);
        xssParams.put("view", view);
        xssParams.put("act", activity);

        byte[] data = this.invokeXss(null, xssParams);
        return encodeBase64(data);
    }

    @Override
    public synchronized String getSignalsForClick(Context context, String appId, String clickString, View view, Activity activity)
    {
        Map<String, Object> xssParams = new HashMap<>();
        xssParams.put("ctx", context);
        xssParams.put("clickString", clickString);
        xssParams.put("aid", appId);
        xssParams.put("view", view);
        xssParams.put("act", activity);

        byte[] data = this.invokeXss(null, xssParams);
        return encodeBase64(data);
    }

    @Override
    public synchronized void recordTouch(String appId, MotionEvent event)
    {
        long startTime = System.currentTimeMillis();
        try
        {
            Map signalParams = new HashMap();
            signalParams.put("aid", appId);
            signalParams.put("evt", event);

            // As in invokeXss, a touch with no delegate is dropped.
            if (this.target == null)
                return;
            // The lookup asks for he taking exactly one Map, so a delegate declaring it with
            // another parameter type raises NoSuchMethodException, which logs ERROR_TOUCH.
            Method touchMethod = this.target.getClass().getDeclaredMethod("he", new Class[]{Map.class});
            touchMethod.invoke(this.target, new Object[]{ signalParams});
            this.logErrorWithTime(EventLogger.EVENT_TOUCH, null, startTime);
        }
        catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException e)
        {
            this.logError(EventLogger.ERROR_TOUCH, startTime, e);
        }
    }

    @Override
    public int getVersion()
    {
        // Reads target once into a local, so the null check and the call see the same delegate;
        // this method itself is not synchronized.
        Object delegate = this.target;
        if (delegate != null)
          return this.readVersion(delegate);

        return 0;
    }

    private static String encodeBase64(byte[] bytes)
    {
        // A null array, which invokeXss returns on a caught failure or a missing delegate, becomes
        // a null string rather than an empty one.
        if (bytes == null) {
            return null;
        }
        return Base64.encodeToString(bytes, 11);
    }

    private final byte[] invokeXss(Map<String, String> stringParams, Map<String, Object> params)
    {
        long startTime = System.currentTimeMillis();
        if (this.target == null) {
            return null;
        }
        try
        {
            Method xssMethod = this.target.getClass().getDeclaredMethod("xss", new Class[]{Map.class, Map.class });
            return (byte[])xssMethod.invoke(this.target, new Object[]{null, params });
        }
        catch (IllegalAccessException e)
        {
            this.logError(EventLogger.ERROR_XSS, startTime, e);
            return null;
        }
        catch (NoSuchMethodException e)
        {
            this.logError(EventLogger.ERROR_XSS, startTime, e);
            return null;
        }
        catch (InvocationTargetException e)
        {
            this.logError(EventLogger.ERROR_XSS, startTime, e);
        }
        return null;
    }

    /**
     * Reorders the arguments for logErrorWithTime, which logs the current time minus startTime:
     * for example, 1500 minus 1200 logs 300.
     */
    private final void logError(int errorType, long startTime, Exception exception) {
        this.logErrorWithTime(errorType, exception, startTime);
    }

    private final void logErrorWithTime(int errorType, Exception exception, long startTime) {
        long endTime = System.currentTimeMillis();
        this.logger.logEvent(errorType, endTime - startTime, exception);
    }
}
