/*
 * Shows a crash screen built from the launching intent. It reads the stack trace and activity log,
 * writes them to the log and sends them to Flurry. It then wires its single button to restart or
 * close the app, as the intent's config allows. Without a config the screen finishes at once.
 */
package com.nordelor.mi.music.player.antibug.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.nordelor.mi.music.player.antibug.AntiBugClass;
import com.nordelor.mi.music.player.antibug.config.AntiBugConfig;
import com.nordelor.mi.music.player.utility.ConstantsApp;
import com.nordelor.mi.music.player.utility.UtilityApp;
import com.flurry.android.FlurryAgent;

public final class AntiBugActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is looked up by resource name at run time through UtilityApp, not through a
        // generated R id.
        this.setContentView(UtilityApp.getIdLayout(this,"_anti_bug_activity"));

        String stackTrace = AntiBugClass.getStackTraceFromIntent(getIntent());

        Log.e(ConstantsApp.TAG, "CatchError: " + stackTrace);
        // Reporting runs before the config check, so the error is sent even when the activity then
        // finishes with no config.
        FlurryAgent.onError(ConstantsApp.ID_FLURRY, stackTrace, AntiBugClass.getActivityLogFromIntent(getIntent()));

        Button restartButton = (Button) findViewById(UtilityApp.getIdView(this,"restart_button"));

        final AntiBugConfig config = AntiBugClass.getConfigFromIntent(getIntent());
        if (config == null) {
            finish();
            return;
        }

        Log.e("TAG::", "Detail Error: : "+ AntiBugClass.getAllErrorDetailsFromIntent(this, getIntent()));

        // Restart needs both the flag and a target class. If either is missing, the same button
        // closes the app and keeps the layout's own label.
        if (config.isShowRestartButton() && config.getRestartActivityClass() != null) {
            restartButton.setText("Restart app");
            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AntiBugClass.restartApplication(AntiBugActivity.this, config);
                }
            });
        } else {
            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AntiBugClass.closeApplication(AntiBugActivity.this, config);
                }
            });
        }

        config.getErrorDrawable();
        ImageView imageView = findViewById(UtilityApp.getIdView(this,"error_activity_image"));
    }
}
