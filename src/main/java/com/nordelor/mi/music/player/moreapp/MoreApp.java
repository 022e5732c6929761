/*
 * Shows a dialog that promotes another app, using the package name, title, description, rating,
 * download count, size and image addresses stored in SharedPreferencesApp. The two static entry
 * points show it only when a package name is stored and that package is not installed.
 * showMoreAppLate also counts calls so the dialog appears only on chosen calls. onCreate loads the
 * layout and views, then setupMoreApps fills them and wires the clicks. Each way out of the dialog
 * can also finish the host activity when exit is 1.
 */
package com.nordelor.mi.music.player.moreapp;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelor.mi.music.player.utility.ConstantsApp;
import com.nordelor.mi.music.player.utility.SharedPreferencesApp;
import com.nordelor.mi.music.player.utility.UtilityApp;
import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.flurry.android.FlurryAgent;
import com.squareup.picasso.Picasso;

public class MoreApp extends Dialog {

    /**
     * Host activity that supplies resource lookups, preferences and the store launch; it is
     * finished on close when exit is 1.
     */
    private Activity mActivity;
    /**
     * When 1, every way of leaving the dialog (install click, close button, back press, setup
     * failure) also finishes the host activity; any other value leaves the host open.
     */
    private int exit = 0;
    /**
     * Call counter for showMoreAppLate; it is static, so all callers share it and it lasts for the
     * whole process.
     */
    private static int count = 0;

    private TextView txt_app_name,txt_shortdes,txt_rating,txt_download,txt_size;
    private ImageView img_icon,img_cover,img_close_ads;
    private ShimmerFrameLayout btn_download;


    /**
     * Layout and view ids are resolved by name at runtime through UtilityApp, so these strings
     * must match the resource names. setupMoreApps runs last because it writes into the views
     * found here and sets their listeners.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(UtilityApp.getIdLayout(mActivity,"_dialog_moreapp"));
        // Full width and only as tall as the content; the transparent background leaves only the
        // layout's own drawing visible.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        txt_app_name = findViewById(UtilityApp.getIdView(mActivity,"txt_app_name"));
        txt_shortdes = findViewById(UtilityApp.getIdView(mActivity,"txt_shortdes"));
        txt_rating = findViewById(UtilityApp.getIdView(mActivity,"txt_rating"));
        txt_download = findViewById(UtilityApp.getIdView(mActivity,"txt_download"));
        txt_size = findViewById(UtilityApp.getIdView(mActivity,"txt_size"));
        img_icon = findViewById(UtilityApp.getIdView(mActivity,"img_icon"));
        img_cover = findViewById(UtilityApp.getIdView(mActivity,"img_cover"));
        img_close_ads = findViewById(UtilityApp.getIdView(mActivity,"img_close_ads"));
        btn_download = findViewById(UtilityApp.getIdView(mActivity,"btn_download"));

        // Full opacity outside the highlight and 0.1 inside it, so a faded band sweeps across the
        // download button.
        Shimmer shimmer = new Shimmer.AlphaHighlightBuilder()
                .setBaseAlpha(1)
                .setDropoff(0.3f)
                .setHighlightAlpha(0.1f)
                .build();

        btn_download.setShimmer(shimmer);
        setupMoreApps();

    }


    /**
     * Only stores the arguments; the views are built in onCreate, which runs on the first show().
     */
    public MoreApp(Activity activity, int exit) {
        super(activity);
        this.mActivity = activity;
        this.exit = exit;
    }


    /**
     * Shows the dialog at once when a package name is stored and that package is not installed;
     * otherwise it only logs. Any exception is printed and swallowed.
     */
    public static void showMoreApp(Activity activity,int exit) {

        try{
            String APPMORE_PKG_NAME = SharedPreferencesApp.getString(activity, "APPMORE_PKG_NAME","");
            if((APPMORE_PKG_NAME != null) & (!APPMORE_PKG_NAME.equals(""))) {
                if (! (UtilityApp.isInstalled(APPMORE_PKG_NAME,activity)))
                {
                    MoreApp myStore = new MoreApp(activity,exit);
                    myStore.show();
                    FlurryAgent.logEvent("Show More App");
                }else {
                    Log.d(ConstantsApp.TAG,"App More is installed");
                }

            }else{
                Log.d(ConstantsApp.TAG,"App More Null");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows on call number firstShow and then every nextshow minus firstShow calls. For example,
     * with firstShow 2 and nextshow 5, it shows on calls 2 and 5, after which count is reset to 2.
     * It then shows again on calls 8, 11, and so on.
     */
    public static void showMoreAppLate(Activity activity, int firstShow, int nextshow, int exit) {

        try {
            String APPMORE_PKG_NAME = SharedPreferencesApp.getString(activity, "APPMORE_PKG_NAME","");
            if ((APPMORE_PKG_NAME != null) & (!APPMORE_PKG_NAME.equals(""))) {

                // The dialog is built before the install check and the count test, so one is
                // created on every call even when it is not shown.
                MoreApp myStore = new MoreApp(activity, exit);
                if (!(UtilityApp.isInstalled(APPMORE_PKG_NAME, activity))) {
                    Log.d(ConstantsApp.TAG,"First & Show MoreApp: " +firstShow +"  "+ nextshow);
                    // Only calls that reach this point are counted; with no package name or with
                    // the app already installed, the count stays the same.
                    count += 1;
                    Log.d(ConstantsApp.TAG,"Count Show More: " + count);
                    if (count == firstShow) {
                        myStore.show();
                        FlurryAgent.logEvent("Show More App");
                    }
                    if (count == nextshow) {
                        myStore.show();
                        count = firstShow;
                        FlurryAgent.logEvent("Show More App");
                    }

                } else {
                    Log.d(ConstantsApp.TAG,"App More is installed");
                }

            } else {
                Log.d(ConstantsApp.TAG,"App More Null");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dismisses only while the host activity is still alive. On API 17 and above it checks
     * isDestroyed, which does not exist on older versions, so those check isFinishing instead.
     */
    public void mDismissDialog(Activity activity){
        boolean isGone;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isGone = activity.isDestroyed(); // Android >= 4.2 (API 17)
        }else {
            isGone = activity.isFinishing();
        }

        if(!isGone) {
            if (isShowing()) {
                dismiss();
            }
        }
    }


    /**
     * Text fields fall back to empty strings, while icon and cover fall back to fixed image
     * addresses.
     */
    public void setupMoreApps(){

        final String APPMORE_PKG_NAME = SharedPreferencesApp.getString(mActivity, "APPMORE_PKG_NAME","");
        String APPMORE_NAME = SharedPreferencesApp.getString(mActivity, "APPMORE_NAME","");
        String URL_ICON = SharedPreferencesApp.getString(mActivity, "URL_ICON","https://play-lh.googleusercontent.com/yQLrnjyw7txCswTQBMn2x7FeUCvrXi7CuHdmKcMK-6ug_kACo9_ttLXdQGOxR3UM8F0=s180-rw");
        String URL_COVER = SharedPreferencesApp.getString(mActivity, "URL_COVER","https://play-lh.googleusercontent.com/RbMIapcFHWCtLuGCVgpLeiGNlGzBxO0gIj1y5nbz6mg2ekRQ80vc_GSO65JiWgA0CA");
        String SHORT_DES = SharedPreferencesApp.getString(mActivity, "SHORT_DES","");
        String DOWNLOAD = SharedPreferencesApp.getString(mActivity, "DOWNLOAD","");
        String RATING = SharedPreferencesApp.getString(mActivity, "RATING","");
        String SIZE = SharedPreferencesApp.getString(mActivity, "SIZE","");


        try {
            // With an empty package name nothing is filled in and no listeners are set, so only
            // the back press can close the dialog.
            if((!APPMORE_PKG_NAME.equals(""))){
                // Checked again here because the package may have been installed between the
                // static check and the creation of the dialog.
                if (!(UtilityApp.isInstalled(APPMORE_PKG_NAME,mActivity))) {
                    txt_app_name.setText(APPMORE_NAME);
                    txt_shortdes.setText(SHORT_DES);
                    txt_rating.setText(RATING);
                    txt_download.setText(DOWNLOAD);
                    txt_size.setText(SIZE);

                    // Picasso loads both images in the background and puts them into the views
                    // when they arrive.
                    Picasso.with(mActivity).load(URL_ICON).into(img_icon);
                    Picasso.with(mActivity).load(URL_COVER).into(img_cover);

                    // The download button, cover and icon all do the same thing: log the click,
                    // open the store page, dismiss, and finish the host when exit is 1.
                    btn_download.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FlurryAgent.logEvent("Click Install");
                            UtilityApp.gotoMarket(mActivity, APPMORE_PKG_NAME);
                            MoreApp.this.dismiss();
                            if (exit == 1) {
                                mActivity.finish();
                            }
                        }
                    });
                    img_cover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FlurryAgent.logEvent("Click Install");
                            UtilityApp.gotoMarket(mActivity, APPMORE_PKG_NAME);
                            MoreApp.this.dismiss();
                            if (exit == 1) {
                                mActivity.finish();
                            }
                        }
                    });
                    img_icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FlurryAgent.logEvent("Click Install");
                            UtilityApp.gotoMarket(mActivity, APPMORE_PKG_NAME);
                            MoreApp.this.dismiss();
                            if (exit == 1) {
                                mActivity.finish();
                            }
                        }
                    });
                    // Unlike the install actions, closing goes through mDismissDialog, so the
                    // dialog is left alone once the host activity is gone.
                    img_close_ads.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mDismissDialog(mActivity);
                            if (exit == 1) {
                                mActivity.finish();
                            }
                        }
                    });
                }else{

                    // The package was installed after the static check, so the dialog closes
                    // itself instead of showing stale content.
                    mDismissDialog(mActivity);
                    if (exit == 1) {
                        mActivity.finish();
                    }
                }

            }
        } catch (Exception e) {

            // Any failure while binding, such as a view not found, closes the dialog the same way
            // the close button does.
            e.printStackTrace();
            mDismissDialog(mActivity);
            if (exit == 1) {
                mActivity.finish();
            }
        }

    }

    /**
     * Replaces the default cancel, so back acts like the close button, including finishing the
     * host when exit is 1.
     */
    @Override
    public void onBackPressed() {
        mDismissDialog(mActivity);
        if (exit == 1) {
            mActivity.finish();
        }
    }
}
