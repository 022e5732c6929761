/*
 * Wraps a SplashScreenActivity in a private final field set at construction.
 */
package com.pelnotra.xiaomi.ui.activity;

public final class ActivityRef {
    private final SplashScreenActivity activity;

    public ActivityRef(SplashScreenActivity activity) {
        this.activity = activity;
    }
}
