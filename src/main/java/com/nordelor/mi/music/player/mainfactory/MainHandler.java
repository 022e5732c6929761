/*
 * Initialises the ad, analytics and remote-config SDKs, then sends each full-screen, exit, banner
 * and native ad request to one of two ad backends. Each show method reads the ADS_ENABLE and
 * ADS_TYPE preferences and checks connectivity. Type 1 goes to AdsHelper, and any other type uses
 * StartApp or skips the ad. The navigation and exit helpers still start the next activity or
 * finish the current one when ads are off, the device is offline, or an exception is thrown. A
 * static counter paces the late full-screen ads across calls. One shared loading Dialog is built
 * by showDialog and closed through a DismissTask started by dismissDialog.
 */
package com.nordelor.mi.music.player.mainfactory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.nordelor.mi.music.player.datahandler.AppConfigHandler;
import com.nordelor.mi.music.player.moreapp.MoreApp;
import com.nordelor.mi.music.player.rateapp.RateApp;
import com.nordelor.mi.music.player.updateapp.UpdateApp;
import com.nordelor.mi.music.player.utility.ConstantsApp;
import com.nordelor.mi.music.player.utility.SharedPreferencesApp;
import com.nordelor.mi.music.player.utility.UtilityApp;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryConfig;
import com.flurry.android.FlurryConfigListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import java.util.Arrays;

public class MainHandler {
    /**
     * The one loading dialog shared by all activities; showDialog replaces it when another
     * activity asks for it, and DismissTask closes it.
     */
    private static Dialog mDialog;
    /**
     * Counts showFullAdsLate calls for the life of the process; it only goes down when a NEXT_SHOW
     * hit sets it back to FIRST_SHOW.
     */
    private static int countShowAds;
    /**
     * Set by initSDK; showDialog compares the caller with it to decide whether a dialog that is
     * already showing can be kept.
     */
    private static Activity mCurrentActivity;
    /**
     * The pending dismiss task, kept so that a newer dismissDialog call can cancel it before
     * starting its own.
     */
    private static DismissTask mDismissTask;

    /**
     * Initialises Audience Network, then Flurry with its remote config, then StartApp; an
     * exception prints its trace and skips the init steps after it.
     */
    public static void initSDK(final Activity activity) {
        try {
            mCurrentActivity = activity;

            AudienceNetworkAds.initialize(activity);
            AdSettings.addTestDevice("5f95c7f0-33d6-4980-a820-554c19b69468");

            new RequestConfiguration.Builder()
                    .setTestDeviceIds(Arrays.asList("3DE60368E3EAC01468CEFB194FE60AB1"));


            // Flurry logs at verbose level and captures uncaught exceptions; a session continues
            // if the app comes back within 10000 ms (10 s).
            new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .withCaptureUncaughtExceptions(true)
                    .withContinueSessionMillis(10000)
                    .withLogLevel(Log.VERBOSE)
                    .build(activity, ConstantsApp.ID_FLURRY);

            final FlurryConfig mFlurryConfig = FlurryConfig.getInstance();
            // The listener picks the URL that AppConfigHandler loads from: the default URL on a
            // fetch error, or the remote URL_APP_CONFIG3 value once the config is activated.
            mFlurryConfig.registerListener(new FlurryConfigListener() {
                @Override
                public void onFetchSuccess() {
                    // Activating the fetched values leads to onActivateComplete, which is where
                    // the config load starts on success.
                    mFlurryConfig.activateConfig();
                    Log.d(ConstantsApp.TAG, "onFetchSuccess");
                }

                @Override
                public void onFetchNoChange() {
                    // This outcome starts no AppConfigHandler; only the error and activation
                    // callbacks do.
                    Log.d(ConstantsApp.TAG, "onFetchNoChange");
                }

                @Override
                public void onFetchError(boolean isRetrying) {
                    Log.d(ConstantsApp.TAG, "onFetchError");
                    new AppConfigHandler(activity, ConstantsApp.URL_APP_CONFIG_DEFAULT).execute();
                }

                @Override
                public void onActivateComplete(boolean isCache) {
                    Log.d(ConstantsApp.TAG, "onActivateComplete");
                    // The default URL is passed as the fallback, so an absent key still yields a
                    // usable URL; the null branch below covers a null result.
                    String URL_APP_CONFIG = mFlurryConfig.getString("URL_APP_CONFIG3", ConstantsApp.URL_APP_CONFIG_DEFAULT);
                    if (URL_APP_CONFIG != null) {
                        new AppConfigHandler(activity, URL_APP_CONFIG).execute();
                    } else {
                        new AppConfigHandler(activity, ConstantsApp.URL_APP_CONFIG_DEFAULT).execute();
                    }
                    Log.d(ConstantsApp.TAG, URL_APP_CONFIG);
                }
            });
            // Results arrive through the listener above, so the config load can run after initSDK
            // has already returned.
            mFlurryConfig.fetchConfig();

            StartAppSDK.init(activity, ConstantsApp.ID_STARTAPP, true);
            // Automatic interstitials and the splash are turned off, so StartApp full-screen ads
            // come from the explicit showAd calls in this class.
            StartAppAd.disableAutoInterstitial();
            StartAppAd.disableSplash();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a full-screen ad with no navigation; it does nothing when ads are disabled or the
     * device is offline.
     */
    public static void showFullAds(Activity activity, String adKey) {
        try {
            // ADS_ENABLE defaults to 1, so ads stay on until the preference is stored with another
            // value.
            if (SharedPreferencesApp.getInt(activity, "ADS_ENABLE", 1) == 1
                    && UtilityApp.isConnected(activity)) {

                int typeAds = SharedPreferencesApp.getInt(activity,
                        "ADS_TYPE",
                        ConstantsApp.ADS_TYPE_DEFAULT);
                // Only ADS_TYPE 1 selects AdsHelper; every other value falls through to StartApp.
                if (typeAds == 1) {
                    Log.d(ConstantsApp.TAG, "Ads is Admob");
                    AdsHelper.showFullAds(activity, adKey);

                } else {
                    Log.d(ConstantsApp.TAG, "Ads is StartApp");
                    StartAppAd.showAd(activity);
                }
            } else {
                Log.d(ConstantsApp.TAG, "Ads is not Enable or No Internet");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showFullAds(View view, String adKey) {
        // The view's context must be an Activity; this cast sits outside any try block.
        Activity activity = (Activity) view.getContext();
        showFullAds(activity, adKey);
    }

    /**
     * Shows a full-screen ad and navigates to intent; when isFinish is 1 the current activity is
     * finished as well. The disabled, offline and exception paths still navigate, so moving on
     * does not depend on the ad.
     */
    public static void showFullAdsAndNext(Activity activity, String adKey, Intent intent, int isFinish) {
        try {
            if (SharedPreferencesApp.getInt(activity, "ADS_ENABLE", 1) == 1
                    && UtilityApp.isConnected(activity)) {
                int typeAds = SharedPreferencesApp.getInt(activity,
                        "ADS_TYPE",
                        ConstantsApp.ADS_TYPE_DEFAULT);
                if (typeAds == 1) {
                    Log.d(ConstantsApp.TAG, "Ads is Admob");
                    // For type 1, AdsHelper receives the intent and isFinish and handles the
                    // navigation itself.
                    AdsHelper.showFullAndNext(activity, adKey, intent, isFinish);
                } else {
                    Log.d(ConstantsApp.TAG, "Ads is StartApp");
                    // On the StartApp path, the next activity is started (and the current one may
                    // be finished) before StartAppAd.showAd is called with the same activity.
                    activity.startActivity(intent);
                    if (isFinish == 1)
                        activity.finish();
                    StartAppAd.showAd(activity);
                }
            } else {
                Log.d(ConstantsApp.TAG, "Ads is not Enable or No Internet");
                activity.startActivity(intent);
                if (isFinish == 1)
                    activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback keeps navigation working when the ad path throws.
            activity.startActivity(intent);
            if (isFinish == 1)
                activity.finish();
        }

    }

    public static void showFullAdsAndNext(Activity activity, String adKey, String className, int isFinish) {
        // Builds an explicit intent from a fully qualified class name in this app's package, with
        // FLAG_ACTIVITY_NEW_TASK added.
        Intent intent = new Intent()
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setClassName(activity, className);
        showFullAdsAndNext(activity,adKey,intent,isFinish);
    }

    /**
     * Paces full-screen ads by call count, using the FIRST_SHOW and NEXT_SHOW preferences.
     * Example: with FIRST_SHOW=2 and NEXT_SHOW=5, call 2 shows an ad, call 5 shows one and resets
     * the count to 2, and from then on every third call shows an ad.
     */
    public static void showFullAdsLate(Activity activity, String adKey) {
        try {
            int FIRST_SHOW = SharedPreferencesApp.getInt(activity,
                    "FIRST_SHOW",
                    ConstantsApp.FIRST_SHOW);
            int NEXT_SHOW = SharedPreferencesApp.getInt(activity,
                    "NEXT_SHOW",
                    ConstantsApp.NEXT_SHOW);

            Log.d(ConstantsApp.TAG, "First & Show: " + FIRST_SHOW + "  " + NEXT_SHOW);

            // The counter is static, so the count carries over across activities.
            countShowAds = countShowAds + 1;
            Log.d(ConstantsApp.TAG, "Count Show Ads: " + countShowAds);

            if (countShowAds == FIRST_SHOW) {
                showFullAds(activity, adKey);
            }

            if (countShowAds == NEXT_SHOW) {
                showFullAds(activity, adKey);
                // Resetting to FIRST_SHOW rather than zero makes each later gap NEXT_SHOW minus
                // FIRST_SHOW calls.
                countShowAds = FIRST_SHOW;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * view_back names a view that UtilityApp resolves in activity. Every path other than type 1
     * makes that view visible and finishes the activity 2500 ms (2.5 s) later.
     */
    public static void showExitAds(Activity activity, String exitAdKey, String view_back) {
        try {
            if (SharedPreferencesApp.getInt(activity, "ADS_ENABLE", 1) == 1
                    && UtilityApp.isConnected(activity)) {

                int typeAds = SharedPreferencesApp.getInt(activity,
                        "ADS_TYPE",
                        ConstantsApp.ADS_TYPE_DEFAULT);
                if (typeAds == 1) {
                    Log.d(ConstantsApp.TAG, "Ads is Admob");
                    AdsHelper.showExitAds(activity, exitAdKey, view_back);
                } else {
                    UtilityApp.setVisible(activity, view_back);
                    // new Handler() binds to the calling thread's Looper, so this method must be
                    // called from a Looper thread such as the UI thread.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            activity.finish();
                        }
                    }, 2500);

                }
            } else {
                Log.d(ConstantsApp.TAG, "Ads is not Enable or No Internet");
                UtilityApp.setVisible(activity, view_back);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        activity.finish();
                    }
                }, 2500);
            }
        } catch (Exception e) {
            e.printStackTrace();
            UtilityApp.setVisible(activity, view_back);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    activity.finish();
                }
            }, 2500);
        }

    }

    /**
     * view is an id name; on the StartApp path it is resolved to a ViewGroup that receives the
     * banner.
     */
    public static void showBanner(Activity activity, String mapKey, String view) {
        try {
            if (SharedPreferencesApp.getInt(activity, "ADS_ENABLE", 1) == 1
                    && UtilityApp.isConnected(activity)) {
                int typeAds = SharedPreferencesApp.getInt(activity,
                        "ADS_TYPE",
                        ConstantsApp.ADS_TYPE_DEFAULT);
                if (typeAds == 1) {
                    AdsHelper.showBanner(activity, mapKey, view);

                } else {
                    Log.d(ConstantsApp.TAG, "Ads is StartApp");
                    // The found view must be a ViewGroup, because StartAppHelper adds the banner
                    // into it.
                    ViewGroup view_Banner = activity.findViewById(UtilityApp.getIdView(activity,
                            view));
                    StartAppHelper.showBanner(activity, view_Banner);
                }
            } else {
                Log.d(ConstantsApp.TAG, "Ads is not Enable or No Internet");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showBanner(View view, String appId, String idView) {
        Activity activity = (Activity) view.getContext();
        showBanner(activity, appId, idView);
    }

    /**
     * Same routing as the id-name overload, but the caller passes the container directly.
     */
    public static void showBanner(Activity activity, String appId, ViewGroup view_Banner) {
        try {
            if (SharedPreferencesApp.getInt(activity, "ADS_ENABLE", 1) == 1
                    && UtilityApp.isConnected(activity)) {

                int typeAds = SharedPreferencesApp.getInt(activity,
                        "ADS_TYPE",
                        ConstantsApp.ADS_TYPE_DEFAULT);

                if (typeAds == 1) {
                    AdsHelper.showBanner(activity, appId, view_Banner);
                } else {
                    Log.d(ConstantsApp.TAG, "Ads is StartApp and no banner");
                    StartAppHelper.showBanner(activity, view_Banner);
                }

            } else {
                Log.d(ConstantsApp.TAG, "Ads is not Enable or No Internet");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Native ads exist only for type 1; other types just log.
     */
    public static void showNative(Activity activity, String mapKey, String view) {
        try {
            if (SharedPreferencesApp.getInt(activity, "ADS_ENABLE", 1) == 1
                    && UtilityApp.isConnected(activity)) {
                int typeAds = SharedPreferencesApp.getInt(activity,
                        "ADS_TYPE",
                        ConstantsApp.ADS_TYPE_DEFAULT);
                if (typeAds == 1) {
                    AdsHelper.showNative(activity, mapKey, view);
                } else {
                    Log.d(ConstantsApp.TAG, "Ads is StartApp and no native");

                }
            } else {
                Log.d(ConstantsApp.TAG, "Ads is not Enable or No Internet");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showNative(View view, String appId, String idView) {
        Activity activity = (Activity) view.getContext();
        showNative(activity, appId, idView);
    }

    /**
     * Ties the full-screen ad, rate prompt and more-apps prompt to the same pacing preferences.
     * The rate prompt uses thresholds one lower and the more-apps prompt thresholds two higher.
     * Example: with FIRST_SHOW=2 and NEXT_SHOW=5, the rate prompt gets 1 and 4 and the more-apps
     * prompt gets 4 and 7.
     */
    public static void showOnResume(Activity mActivity, String idFull) {
        try {
            int FIRST_SHOW = SharedPreferencesApp.getInt(mActivity,
                    "FIRST_SHOW",
                    ConstantsApp.FIRST_SHOW);
            int NEXT_SHOW = SharedPreferencesApp.getInt(mActivity,
                    "NEXT_SHOW",
                    ConstantsApp.NEXT_SHOW);
            showFullAdsLate(mActivity, idFull);
            RateApp.rateAppLate(mActivity, FIRST_SHOW - 1, NEXT_SHOW - 1, 0);
            MoreApp.showMoreAppLate(mActivity, FIRST_SHOW + 2, NEXT_SHOW + 2, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows UpdateApp when the installed versionCode is below the stored VER_CODE (default 1). If
     * PKG_NAME is this app, the prompt always shows; if it names another package, the prompt shows
     * only while that package is not installed.
     */
    public static void checkUpdate(Activity mActivity) {
        PackageInfo pInfo;
        try {
            pInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            int verCode;
            verCode = pInfo.versionCode;
            if (verCode < SharedPreferencesApp.getInt(mActivity,
                    "VER_CODE",
                    1)) {
                String PKG_NAME = SharedPreferencesApp.getString(mActivity,
                        "PKG_NAME",
                        "");
                // No prompt is shown unless a target package name has been stored.
                if (!PKG_NAME.equals("")) {
                    if (!mActivity.getPackageName().equals(PKG_NAME)) {
                        if (!UtilityApp.isInstalled(PKG_NAME, mActivity)) {
                            new UpdateApp(mActivity).show();
                        } else {
                            Log.e(ConstantsApp.TAG, "AppUpdate is Installed");
                        }
                    } else {
                        new UpdateApp(mActivity).show();
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a non-cancellable loading dialog with a progress bar and "Loading..." text. An
     * existing dialog is kept only when it is showing and the caller is the activity recorded by
     * initSDK; otherwise it is cancelled and rebuilt for the calling activity.
     */
    public static void showDialog(final Activity activity) {
        try {
            Log.d(ConstantsApp.TAG, "Show Dialog");
            if (activity == null || activity.isFinishing())
                return;
            if (mDialog != null) {
                if (mDialog.isShowing() && activity.equals(mCurrentActivity))
                    return;
                else {
                    mDialog.cancel();
                    mDialog.dismiss();
                    mDialog = null;

                    Log.d(ConstantsApp.TAG, "Remove Dialog");
                }

            }
            // The dialog is sized to 99% of the screen; for example, 1080x1920 pixels gives
            // 1069x1900 after truncation.
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            mDialog = new Dialog(activity);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            final RelativeLayout rltContent = new RelativeLayout(activity);
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.parseColor("#EFF0F1"));
            gd.setCornerRadius(10);
            gd.setStroke(2, Color.WHITE);
            rltContent.setBackground(gd);
            mDialog.setContentView(rltContent);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(mDialog.getWindow().getAttributes());
            lp.width = (int) (metrics.widthPixels * 0.99);
            lp.height = (int) (metrics.heightPixels * 0.99);
            mDialog.getWindow().setAttributes(lp);
            // A transparent window background lets only the rounded GradientDrawable show at the
            // corners.
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.getWindow().setLayout(
                    (int) (metrics.widthPixels * 0.99),
                    (int) (metrics.heightPixels * 0.99));

            // The progress bar is 150x150 pixels and centred in the dialog content.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(150, 150);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            ProgressBar progressBar = new ProgressBar(activity);
            // The progress bar needs an id so the text can use the BELOW rule further down.
            // View.generateViewId exists from API 17; ViewCompat covers earlier versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                progressBar.setId(View.generateViewId());
            } else {
                progressBar.setId(ViewCompat.generateViewId());
            }
            progressBar.setLayoutParams(params);
            rltContent.addView(progressBar);

            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.BELOW, progressBar.getId());
            TextView txtDes = new TextView(activity);
            txtDes.setText("Loading...");
            txtDes.setTextColor(Color.BLACK);
            txtDes.setLayoutParams(params);
            rltContent.addView(txtDes);

            // Neither a touch outside nor the back key closes the dialog, so dismissDialog is the
            // way to close it.
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(false);
            // Shows the dialog on the UI thread; runOnUiThread runs it at once when the caller is
            // already on that thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(ConstantsApp.TAG, "Showing Dialog");
                    mDialog.show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the dialog is showing. It cancels any earlier DismissTask and starts a
     * new one, so the dialog closes after this method returns, on the main thread.
     */
    public static void dismissDialog() {
        try {
            if (mDialog != null && mDialog.isShowing()) {
                if (mDismissTask != null) {
                    if (!mDismissTask.isCancelled()) {
                        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the
                        // older task will not also dismiss.
                        mDismissTask.cancel(true);
                    }
                    mDismissTask = null;
                }
                mDismissTask = new DismissTask();
                mDismissTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The background work is empty; the task exists so that onPostExecute closes the dialog on the
     * main thread. It reads the static mDialog when it runs, so it closes whichever dialog is
     * current then, and only if that dialog is showing.
     */
    private static class DismissTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (mDialog != null && mDialog.isShowing()) {
                    Log.d(ConstantsApp.TAG, "DissmissDialog");
                    mDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void[] objects) {
            return null;
        }
    }


}
