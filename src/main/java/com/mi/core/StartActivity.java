package com.mi.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the start screen: sets the layout, lets the subclass set up its views, and after the
 * permissions are granted shows the start ad, when it has one, before onAdFinished.
 */
public abstract class StartActivity extends AppCompatActivity {
    /**
     * Posts run on the main thread. onDestroy drops them, so onAdFinished never runs on a
     * destroyed screen.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdHelper fullAd;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract String getAdUnitId();

    protected abstract boolean shouldShowAds();

    protected abstract void onAdFinished();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initViews, so the subclass can find its views there.
        setContentView(getLayoutId());
        initViews();
    }

    /**
     * onAdFinished runs on a later turn of the main loop, never inside the caller.
     */
    protected void onPermissionGranted() {
        if (shouldShowAds()) {
            // The ad stand-in shows nothing and reports no close, so the start goes on at once.
            AdHelper.with(this).setEnabled(true).setAdUnitId(getAdUnitId()).setShowOnLoad(true).load();
        }
        handler.post(this::onAdFinished);
    }

    /**
     * Preloads an interstitial for later; it does not lead to onAdFinished.
     */
    protected void loadFullAd() {
        // fullAd is kept so that onDestroy can release it.
        fullAd = AdHelper.with(this).setEnabled(true).setAdUnitId(getAdUnitId()).setAutoShow(false);
        fullAd.load();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending post, including a queued onAdFinished.
        handler.removeCallbacksAndMessages(null);
        if (fullAd != null) {
            fullAd.release();
        }
        super.onDestroy();
    }
}
