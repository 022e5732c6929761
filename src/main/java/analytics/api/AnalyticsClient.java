/*
 * Declares the public analytics client: two static factories that require the INTERNET,
 * ACCESS_NETWORK_STATE and WAKE_LOCK permissions, and instance methods for logging events, setting
 * and reading user properties, tracking the current screen, setting default parameters and adding
 * or removing event listeners. @Size bounds on name arguments let lint flag out-of-range string
 * literals at call sites, and methods marked @WorkerThread are meant to be called off the main
 * thread. The two nested interfaces re-declare the util listener and callback onEvent with the
 * same signature so that implementations passed in here carry the worker-thread annotation.
 */
package analytics.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.annotation.Size;
import androidx.annotation.WorkerThread;

import analytics.util.EventCallback;
import analytics.util.EventListener;

import java.util.List;
import java.util.Map;

public class AnalyticsClient {

    @RequiresPermission(allOf = {"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.WAKE_LOCK"})
    public static AnalyticsClient getInstance(@NonNull Context context) {
        return null;
    }

    /**
     * Unlike getInstance, it takes three non-null strings plus a Bundle with no nullness
     * annotation, so lint accepts a null Bundle.
     */
    @RequiresPermission(allOf = {"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.WAKE_LOCK"})
    public static AnalyticsClient createInstance(@NonNull Context context, @NonNull String str1, @NonNull String str2, @NonNull String str3, Bundle bundle) {
        return null;
    }

    public long getTimestamp() {
        return 0;
    }

    /**
     * The second string, when non-null, must be 1 to 23 characters, one fewer than
     * getUserProperties allows.
     */
    @WorkerThread
    public List getConditionalUserProperties(@Nullable String s1, @Nullable @Size(min = 1, max = 23) String s2) {
        return null;
    }

    /**
     * Same worker-thread rule as above, with the second string capped at 24 characters.
     */
    @WorkerThread
    public Map getUserProperties(@Nullable String s1, @Nullable @Size(min = 1, max = 24) String s2, boolean includeInternal) {
        return null;
    }

    /**
     * Both names may be null, but a non-null one must be 1 to 36 characters; the Activity itself
     * must be non-null.
     */
    public void setCurrentScreen(@NonNull Activity activity, @Nullable @Size(min = 1, max = 36) String s1, @Nullable @Size(min = 1, max = 36) String s2) {
    }

    public void setDefaultEventParameters(Bundle bundle) {
    }

    @WorkerThread
    public void registerEventCallback(ExternalEventCallback eventCallback) {
    }

    public void registerEventListener(ExternalEventListener eventListener) {
    }

    public void setUserId(@NonNull @Size(min = 1) String s) {
    }

    /**
     * The event name is required and limited to 1 to 24 characters, while the second string and
     * the Bundle may be null.
     */
    public void logEvent(@NonNull @Size(min = 1, max = 24) String s1, @Nullable String s2, @Nullable Bundle bundle) {
    }

    /**
     * Takes an explicit timestamp and has no nullness or size annotations, so lint checks none of
     * its arguments.
     */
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

    public void deleteUserProperty(@NonNull @Size(min = 1) String s) {
    }

    public void recordEvent(String s1, String s2, Bundle bundle) {
    }

    @WorkerThread
    public int getMaxUserProperties(@NonNull @Size(min = 1) String s) {
        return 0;
    }

    @Nullable
    public String getGmpAppId() {
        return null;
    }

    public void setConditionalUserProperty(@NonNull Bundle bundle) {
    }

    @Nullable
    public String getCurrentScreenName() {
        return null;
    }

    @Nullable
    public String getCurrentScreenClass() {
        return null;
    }

    @Nullable
    public String getAppIdOrigin() {
        return null;
    }

    /**
     * Final with only a private constructor, so it cannot be instantiated outside AnalyticsClient
     * or subclassed.
     */
    public static final class UtilHolder {
        private UtilHolder() {
        }
    }

    /**
     * Narrows the listener's onEvent to the same signature with the WorkerThread annotation added.
     */
    public interface ExternalEventListener extends EventListener {

        @Override
        @WorkerThread
        void onEvent(String str1, String str2, Bundle bundle, long timestamp);
    }

    /**
     * Narrows the callback's onEvent to the same signature with the WorkerThread annotation added.
     */
    public interface ExternalEventCallback extends EventCallback {

        @Override
        @WorkerThread
        void onEvent(String str1, String str2, Bundle bundle, long timestamp);
    }
}
