/*
 * Ad listener for the splash screen: when an ad fails to load, it marks the activity's adState as
 * done and continues to the main screen.
 */
package com.pelnotra.xiaomi.ui.activity;

import com.google.android.gms.ads.AdEventListener;

class SplashAdListener extends AdEventListener {
    final SplashScreenActivity activity;

    SplashAdListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(int i) {
        // The state check lets this run at most once, even if several load failures arrive.
        if (activity.adState < SplashScreenActivity.AD_DONE_STATE) {
            activity.adState = SplashScreenActivity.AD_DONE_STATE;
            activity.showAdsThenMain();
        }
    }
}
