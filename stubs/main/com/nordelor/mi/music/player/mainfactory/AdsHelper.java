// Stand-in for the maker's AdMob wrapper (the ad SDK is not served): shows no ad, but does
// what follows each ad: the next screen opens and the exit flow finishes the activity.
package com.nordelor.mi.music.player.mainfactory;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.nordelor.mi.music.player.utility.UtilityApp;

public class AdsHelper {

    public static void showFullAds(Activity activity, String adKey) {
    }

    /**
     * Opens the intent at once, as after a closed ad; isFinish 1 also finishes the activity.
     */
    public static void showFullAndNext(Activity activity, String adKey, Intent intent, int isFinish) {
        activity.startActivity(intent);
        if (isFinish == 1) {
            activity.finish();
        }
    }

    /**
     * Shows the back view, then finishes the activity 2.5 s later, as MainHandler's other
     * branches do.
     */
    public static void showExitAds(final Activity activity, String exitKey, String backViewName) {
        UtilityApp.setVisible(activity, backViewName);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                activity.finish();
            }
        }, 2500);
    }

    public static void showBanner(Activity activity, String mapKey, String viewName) {
    }

    public static void showBanner(Activity activity, String appId, ViewGroup bannerView) {
    }

    public static void showNative(Activity activity, String mapKey, String viewName) {
    }
}
