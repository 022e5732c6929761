// Stand-in for the maker's interstitial helper (the ad SDK is not served): keeps its settings,
// loads and shows nothing.
package com.mi.core;

import android.content.Context;

public class AdHelper {
    private final Context context;
    private boolean enabled;
    private String adUnitId;
    private boolean testMode;
    private boolean autoShow;

    private AdHelper(Context context) {
        this.context = context;
    }

    public static AdHelper with(Context context) {
        return new AdHelper(context);
    }

    public static AdHelper getInstance(Context context) {
        return new AdHelper(context);
    }

    public AdHelper setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public AdHelper setEnable(boolean enabled) {
        return setEnabled(enabled);
    }

    public AdHelper setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public AdHelper setTestMode(boolean testMode) {
        this.testMode = testMode;
        return this;
    }

    public AdHelper setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
        return this;
    }

    public AdHelper setShowOnLoad(boolean showOnLoad) {
        return setAutoShow(showOnLoad);
    }

    public void load() {
    }

    public void show() {
    }

    public void hide() {
    }

    public void destroy() {
    }

    public void release() {
    }
}
