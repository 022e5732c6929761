// Stand-in for Facebook Audience Network's entry point (the SDK is not served): starts nothing.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /**
     * Empty here; the SDK's initialize starts Audience Network.
     */
    public static void initialize(Context context) {
    }
}
