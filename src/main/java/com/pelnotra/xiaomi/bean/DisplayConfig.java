/*
 * Holds one theme's look as fixed resource ids and colour values, read through getters. The
 * selected flag is the only field that can change after construction, and setSelected is the only
 * mutator.
 */
package com.pelnotra.xiaomi.bean;

/**
 * One theme of PlaybackHelper.getThemes: background, button background, accent and second colour,
 * now-playing background, ads button background, seek bar drawable, and whether it is chosen.
 */
public class DisplayConfig {
    private final int backgroundRes;
    private final int buttonBackgroundRes;
    private final int accentColor;
    private final int secondColor;
    private final int nowPlayingRes;
    private final int buttonAdsRes;
    private final int seekBarRes;
    /**
     * The one non-final field, so a theme list can move the mark between entries without building
     * new objects.
     */
    private boolean selected;

    /**
     * All seven values are plain ints given by position, so swapping two arguments compiles but
     * gives a wrong theme; keep the order of the fields.
     */
    public DisplayConfig(int backgroundRes, int buttonBackgroundRes, int accentColor, int secondColor,
                         int nowPlayingRes, int buttonAdsRes, int seekBarRes, boolean selected) {
        this.backgroundRes = backgroundRes;
        this.buttonBackgroundRes = buttonBackgroundRes;
        this.accentColor = accentColor;
        this.secondColor = secondColor;
        this.nowPlayingRes = nowPlayingRes;
        this.buttonAdsRes = buttonAdsRes;
        this.seekBarRes = seekBarRes;
        this.selected = selected;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public int getButtonBackgroundRes() {
        return buttonBackgroundRes;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public int getButtonAdsRes() {
        return buttonAdsRes;
    }

    public int getSeekBarRes() {
        return seekBarRes;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
