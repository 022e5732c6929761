package com.nordelor.mi.music.player.antibug.config;

import android.app.Activity;

import java.io.Serializable;

/**
 * What the crash screen offers. Travels to AntiBugActivity inside the crash intent.
 */
public class AntiBugConfig implements Serializable {
    private final boolean showRestartButton;
    /**
     * May be null. Class is Serializable, so this config can travel inside the crash intent.
     */
    private final Class<? extends Activity> restartActivityClass;
    /**
     * Drawable id for the crash screen's image, or null to keep the layout's own.
     */
    private final Integer errorDrawable;

    /**
     * All fields are final, so a config never changes after it is built.
     */
    public AntiBugConfig(boolean showRestartButton, Class<? extends Activity> restartActivityClass,
                         Integer errorDrawable) {
        this.showRestartButton = showRestartButton;
        this.restartActivityClass = restartActivityClass;
        this.errorDrawable = errorDrawable;
    }

    public boolean isShowRestartButton() {
        return showRestartButton;
    }

    public Class<? extends Activity> getRestartActivityClass() {
        return restartActivityClass;
    }

    public Integer getErrorDrawable() {
        return errorDrawable;
    }
}
