/*
 * Shows an update prompt whose layout and views are looked up by resource name through UtilityApp,
 * with its texts read from the app's shared preferences. onCreate inflates the layout, binds the
 * views, reads the package name stored under PKG_NAME and passes it to showDialog, which fills the
 * texts through setupView and wires the button. A button press hands that package name to
 * UtilityApp.gotoMarket, dismisses the dialog and, when COMPULSORY is 1, also finishes the host
 * activity.
 */
package com.nordelor.mi.music.player.updateapp;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.nordelor.mi.music.player.utility.ConstantsApp;
import com.nordelor.mi.music.player.utility.SharedPreferencesApp;
import com.nordelor.mi.music.player.utility.UtilityApp;
import com.flurry.android.FlurryAgent;

public class UpdateApp extends Dialog {
    public Activity mActivity;

    public Button btn_update;
    public TextView txt_app_name, txt_version, text_about1, text_about2, text_about3;

    public UpdateApp(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    /**
     * The view fields stay null until this runs, so setupView and showDialog only work after it;
     * that is why showDialog is called last.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(UtilityApp.getIdLayout(mActivity, "_dialog_update"));

        btn_update = findViewById(UtilityApp.getIdView(mActivity, "btn_update"));

        txt_app_name = findViewById(UtilityApp.getIdView(mActivity, "txt_app_name"));
        txt_version = findViewById(UtilityApp.getIdView(mActivity, "txt_version"));

        text_about1 = findViewById(UtilityApp.getIdView(mActivity, "txt_about1"));
        text_about2 = findViewById(UtilityApp.getIdView(mActivity, "txt_about2"));
        text_about3 = findViewById(UtilityApp.getIdView(mActivity, "txt_about3"));

        String PKG_NAME = SharedPreferencesApp.getString(mActivity,"PKG_NAME", "");
        showDialog(PKG_NAME);
    }
    /**
     * Returns without dismissing when the host activity is already destroyed (checked on API 17
     * and up, where isDestroyed exists) or is finishing on older versions, because its window may
     * be gone.
     */
    public void mDismissDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (mActivity.isDestroyed()) {
                return;
            }
        } else {
            if (mActivity.isFinishing()) {
                return;
            }
        }
        if (isShowing()) {
            dismiss();
        } else {
            dismiss();
        }
    }
    public void setupView() {
        txt_app_name.setText(SharedPreferencesApp.getString(mActivity,"APP_NAME", ConstantsApp.APP_NAME));
        txt_version.setText(SharedPreferencesApp.getString(mActivity,"VER_NAME", ""));
        text_about1.setText(SharedPreferencesApp.getString(mActivity,"ABOUT1", ""));
        text_about2.setText(SharedPreferencesApp.getString(mActivity,"ABOUT2", ""));
        text_about3.setText(SharedPreferencesApp.getString(mActivity,"ABOUT3", ""));
        // COMPULSORY 1 stops back presses and outside touches from closing the dialog; any other
        // value, including the default 0, leaves it cancelable.
        int COMPULSORY = SharedPreferencesApp.getInt(mActivity,"COMPULSORY", 0);
        if (COMPULSORY == 1) {
            setCancelable(false);
        } else {
            setCancelable(true);
        }
    }

    public void showDialog(final String pkg_name){
        FlurryAgent.logEvent("ShowDialogUpdateApp");
        setupView();
        btn_update.setText("Update Now");
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UtilityApp.gotoMarket(mActivity, pkg_name);
                mDismissDialog();
                // The flag is read again at click time, so a value stored after the dialog opened
                // still decides whether the activity is finished.
                int COMPULSORY = SharedPreferencesApp.getInt(mActivity,"COMPULSORY", 0);
                if (COMPULSORY == 1) {
                    mActivity.finish();
                }
            }
        });
    }
}
