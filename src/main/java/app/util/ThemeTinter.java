/*
 * Looks up the accent colour of the theme PlaybackHelper reports on every call. Views tinted later
 * therefore follow a theme change, while views already tinted keep the old colour until they are
 * tinted again. tintViews picks a treatment by view type, and tintIcon and applyAccentColor each
 * handle a single view.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import app.playback.PlaybackHelper;

import com.google.android.material.tabs.TabLayout;

/** Paints views in the current theme's accent colour. */
public class ThemeTinter {

    private static int accentColor(Context context) {
        return ContextCompat.getColor(context, PlaybackHelper.getCurrentTheme(context).getAccentColor());
    }

    /** Null views are skipped. */
    public static void tintViews(Context context, View... views) {
        // The colour is looked up once and shared by every view in the call.
        int color = accentColor(context);
        ColorStateList tint = ColorStateList.valueOf(color);
        // instanceof is false for null, so a null entry falls through every branch.
        for (View view : views) {
            // Order matters: SwitchCompat is a CompoundButton and CompoundButton is a TextView, so
            // the more specific checks must come first.
            if (view instanceof SwitchCompat) {
                SwitchCompat switchCompat = (SwitchCompat) view;
                // A checked switch gets the accent thumb; the empty state set matches every other
                // state and gives a fixed light grey.
                switchCompat.setThumbTintList(new ColorStateList(
                        new int[][]{{android.R.attr.state_checked}, {}},
                        new int[]{color, 0xFFBDBDBD}));
            } else if (view instanceof CompoundButton) {
                ((CompoundButton) view).setButtonTintList(tint);
            } else if (view instanceof TabLayout) {
                TabLayout tabLayout = (TabLayout) view;
                tabLayout.setSelectedTabIndicatorColor(color);
                // Unselected tabs use a fixed grey text, and the selected tab uses the accent
                // colour.
                tabLayout.setTabTextColors(0xFF9E9E9E, color);
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public static void tintIcon(Context context, ImageView icon) {
        if (icon != null) {
            // SRC_IN keeps the icon's shape and replaces its colours with the accent.
            icon.setColorFilter(accentColor(context), PorterDuff.Mode.SRC_IN);
        }
    }

    public static void applyAccentColor(Activity activity, TextView textView) {
        if (textView != null) {
            textView.setTextColor(accentColor(activity));
        }
    }
}
