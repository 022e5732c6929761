// Stand-in for the StartApp SDK's entry point (not served): starts nothing.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {
    /**
     * Starts nothing here, unlike StartApp's init, which starts the SDK.
     */
    public static void init(Context context, String appId, boolean returnAdsEnabled) {
    }
}
