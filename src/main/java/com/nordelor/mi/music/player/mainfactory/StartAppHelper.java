/*
 * Adds a StartApp banner to the given container, stretched to its width and pinned to its bottom.
 */
package com.nordelor.mi.music.player.mainfactory;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.startapp.sdk.ads.banner.Banner;

public class StartAppHelper {
    public static void showBanner(Activity activity, ViewGroup viewGroup) {
        Banner startAppBanner = new Banner(activity);
        // The centring and bottom rules apply when viewGroup is a RelativeLayout.
        RelativeLayout.LayoutParams bannerParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        viewGroup.addView(startAppBanner, bannerParameters);
    }
}
