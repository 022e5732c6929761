/*
 * Splash screen that asks for storage permission, then starts the playback services and checks
 * saved state before passing MainActivity's class name to MainHandler. initViews sets up helpers
 * and starts the permission request. A grant leads to startServices; a denial shows a dialog whose
 * result, returning through onActivityResult, asks again. Overlay permission decides whether the
 * edge-screen service runs or its settings are switched off. showAdsThenMain is reached from
 * onAdFinished or from SplashAdListener on a failed ad load.
 */
package com.pelnotra.xiaomi.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import app.playback.PlaybackHelper;
import app.util.AppUtils;
import app.util.Logger;
import app.util.SettingsStore;
import app.permissions.request.PermissionHelper;

import com.nordelor.mi.music.player.R;
import com.nordelor.mi.music.player.antibug.AntiBugClass;
import com.nordelor.mi.music.player.mainfactory.MainHandler;
import com.mi.core.PermissionDialogs;
import com.mi.core.StartActivity;
import com.pelnotra.xiaomi.bean.Song;
import com.pelnotra.xiaomi.service.EdgeScreenService;
import com.pelnotra.xiaomi.service.SongService;

import java.io.File;

public class SplashScreenActivity extends StartActivity {
    /**
     * Shared by the denial dialog and onActivityResult, which asks again when a result with this
     * code comes back.
     */
    private static final int PERMISSION_REQUEST_CODE = 743;
    private PermissionHelper permissionHelper;

    @SuppressLint("CheckResult")
    private void requestPermissions() {
        // The returned stream is subscribed without keeping the subscription, hence the
        // CheckResult suppression.
        permissionHelper.request(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(per -> {
                    if (per.granted) {
                        Logger.debug("faihfaihfaoi");

                        startServices();
                    } else {
                        // The listener passed with the dialog finishes the activity; the other
                        // path returns through onActivityResult.
                        PermissionDialogs.showPermissionDenied(this, PERMISSION_REQUEST_CODE,
                                (dialog, which) -> finish());
                    }
                });
    }

    @Override
    protected String getAdUnitId() {
        return getString(R.string.full_admob_id);
    }

    @Override
    protected void initViews() {
        AntiBugClass.install(this);
        MainHandler.initSDK(this);
        // Must be created before requestPermissions, which uses it at once.
        permissionHelper = new PermissionHelper(this);
        requestPermissions();
    }

    private void startServices() {
        onPermissionGranted();
        logStartup();
        // The service is started and the saved song restored only when SongService is not already
        // running, so a running service keeps its current song.
        if (!AppUtils.isServiceRunning(this, SongService.class)) {
            startService(new Intent(this, SongService.class));
            SongService.currentSong = PlaybackHelper.getSavedSong(this);
        }

        // Before Android M, the overlay check is skipped, so the edge-screen and circle settings
        // stay as stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                //start edgeScreen
                if (!AppUtils.isServiceRunning(this, EdgeScreenService.class) && SettingsStore.isEdgeScreen(this)) {
                    Intent intent = new Intent(this, EdgeScreenService.class);
                    // On O and later the service is started as a foreground service, which obliges
                    // it to call startForeground soon after.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else startService(intent);
                }
            } else {
                //set not circle
                SettingsStore.setCircleMusic(this, false);
                // Without overlay permission, the edge-screen setting is cleared along with circle
                // music, so the check above will not start the service on a later launch.
                SettingsStore.setEdgeScreen(this, false);
                //stop edge screen service
                if (AppUtils.isServiceRunning(this, EdgeScreenService.class)) {
                    Intent intent = new Intent(this, EdgeScreenService.class);
                    stopService(intent);
                }
                // Sent whenever overlay permission is missing, whether or not EdgeScreenService
                // was running.
                Intent intent = new Intent(this, SongService.class);
                intent.setAction("ACTION_HIDE_CIRCLE_MUSSIC");
                startService(intent);
            }
        }
        // The song is either the one just restored or the one the running service already holds;
        // if its file is gone, SongService gets ACTION_CHECK_SONG_ERROR.
        Song song = SongService.currentSong;
        if (song != null) {
            String path = song.getPath();
            File file = new File(path);
            if (!file.exists()) {
                startService(new Intent(this, SongService.class).setAction("ACTION_CHECK_SONG_ERROR"));
            }
        }
    }

    @Override
    protected boolean shouldShowAds() {
        return false;
    }

    private boolean finishedAds = false;

    @Override
    protected void onAdFinished() {
        finishedAds = true;
        showAdsThenMain();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with this code, from the flow the denial dialog starts, re-runs the permission
        // request and its grant check.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            requestPermissions();
        }
    }

    private void logStartup() {
        Log.d("TAG::", "N()");
    }

    /**
     * Back presses are consumed without effect, so the splash stays until it moves on or finishes
     * itself.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Ad progress marker; it is package-private so SplashAdListener can set it to AD_DONE_STATE
     * after a load failure.
     */
    int adState = 0;
    static final int AD_DONE_STATE = 3;

    final void showAdsThenMain() {
        Log.d("TAG::", "O()");
        // The target activity is passed as a class-name string, so renaming MainActivity would not
        // be caught by the compiler.
        MainHandler.showFullAdsAndNext(this, "MiMusic_Full_Start", "com.pelnotra.xiaomi.ui.activity.MainActivity", 1);
        loadFullAd();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash_screen;
    }

}
