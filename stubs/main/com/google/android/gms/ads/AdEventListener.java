// Stand-in for the ad SDK's event listener that the splash's ad listener extends (not served).
package com.google.android.gms.ads;

public abstract class AdEventListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
