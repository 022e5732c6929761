/*
 * Entry point for installing the security provider named by PROVIDER_NAME, either in place or
 * asynchronously with an InstallCallback that reports success or an error code with an Intent.
 */
package security.provider;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import java.lang.reflect.Method;

public class SecurityProvider {

    public static final String PROVIDER_NAME = "GmsCore_OpenSSL";

    private static final Object lock;

    private static Method cachedMethod;

    public static void installIfNeeded(Context context) {
    }

    public static void installAsync(Context context, InstallCallback callback) {
    }

    @Nullable
    private static Context resolveContext(Context context) {
        return null;
    }

    @Nullable
    private static Context resolveAlternateContext(Context context) {
        return null;
    }

    public interface InstallCallback {

        void onInstalled();

        void onError(int errorCode, Intent intent);
    }

    static {
        // The shared lock and the cached Method are set once, when the class loads.
        lock = new Object();
        cachedMethod = null;
    }
}
