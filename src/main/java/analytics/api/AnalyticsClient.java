package analytics.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.h0;
import androidx.annotation.i0;
import androidx.annotation.o0;
import androidx.annotation.q0;
import androidx.annotation.y0;

import analytics.util.EventCallback;
import analytics.util.EventListener;

import java.util.List;
import java.util.Map;

/**
 * Analytics entry point; every method here is an empty body returning null, zero or nothing.
 */
public class AnalyticsClient {

    /**
     * Callers need INTERNET, ACCESS_NETWORK_STATE and WAKE_LOCK; as written it always returns
     * null.
     */
    @o0(allOf = {"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.WAKE_LOCK"})
    public static AnalyticsClient getInstance(@h0 Context context) {
        return null;
    }

    @o0(allOf = {"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.WAKE_LOCK"})
    public static AnalyticsClient createInstance(@h0 Context context, @h0 String str1, @h0 String str2, @h0 String str3, Bundle bundle) {
        return null;
    }

    public long getTimestamp() {
        return 0;
    }

    @y0
    public List getConditionalUserProperties(@i0 String s1, @i0 @q0(min = 1, max = 23) String s2) {
        return null;
    }

    @y0
    public Map getUserProperties(@i0 String s1, @i0 @q0(min = 1, max = 24) String s2, boolean includeInternal) {
        return null;
    }

    /**
     * Both names must be 1 to 36 characters long.
     */
    public void setCurrentScreen(@h0 Activity activity, @i0 @q0(min = 1, max = 36) String s1, @i0 @q0(min = 1, max = 36) String s2) {
    }

    public void setDefaultEventParameters(Bundle bundle) {
    }

    @y0
    public void registerEventCallback(ExternalEventCallback eventCallback) {
    }

    public void registerEventListener(ExternalEventListener eventListener) {
    }

    public void setUserId(@h0 @q0(min = 1) String s) {
    }

    /**
     * The event name must be non-null and 1 to 24 characters long.
     */
    public void logEvent(@h0 @q0(min = 1, max = 24) String s1, @i0 String s2, @i0 Bundle bundle) {
    }

    public void logEventAt(String s1, String s2, Bundle bundle, long timestamp) {
    }

    public void setUserProperty(String s1, String s2, Object object) {
    }

    public void setDataCollectionEnabled(boolean enabled) {
    }

    public Bundle prepareEventParams(Bundle bundle) {
        return null;
    }

    public String getAppInstanceId() {
        return null;
    }

    public void unregisterEventListener(ExternalEventListener eventListener) {
    }

    public void deleteUserProperty(@h0 @q0(min = 1) String s) {
    }

    public void recordEvent(String s1, String s2, Bundle bundle) {
    }

    /**
     * Always returns 0 here, so a caller using it as a limit would allow no properties.
     */
    @y0
    public int getMaxUserProperties(@h0 @q0(min = 1) String s) {
        return 0;
    }

    @i0
    public String getGmpAppId() {
        return null;
    }

    public void setConditionalUserProperty(@h0 Bundle bundle) {
    }

    @i0
    public String getCurrentScreenName() {
        return null;
    }

    @i0
    public String getCurrentScreenClass() {
        return null;
    }

    @i0
    public String getAppIdOrigin() {
        return null;
    }

    public static final class UtilHolder {
        private UtilHolder() {
        }
    }

    /**
     * Narrows the listener's onEvent to the same signature with the y0 annotation added.
     */
    public interface ExternalEventListener extends EventListener {

        @Override
        @y0
        void onEvent(String str1, String str2, Bundle bundle, long timestamp);
    }

    /**
     * Narrows the callback's onEvent to the same signature with the y0 annotation added.
     */
    public interface ExternalEventCallback extends EventCallback {

        @Override
        @y0
        void onEvent(String str1, String str2, Bundle bundle, long timestamp);
    }
}
