// Stand-in for StartApp's interstitials (the SDK is not served): shows nothing.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppAd {
    public static void disableAutoInterstitial() {
    }

    public static void disableSplash() {
    }

    /**
     * Always false here; StartApp's showAd shows an interstitial and reports whether it did.
     */
    public static boolean showAd(Context context) {
        return false;
    }
}
