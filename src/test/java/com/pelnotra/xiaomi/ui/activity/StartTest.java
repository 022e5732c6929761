/*
 * Robolectric tests of the app's start: the splash screen asks for storage, then starts
 * SongService and MainActivity, and the main screen lists the songs. They also cover exiting on
 * Back, widget updates that arrive before any song has played, and the path where the user refuses
 * storage. setUp fills the library and starts a local ConfigServer, which tearDown closes.
 * answer() plays the user's reply to the permission prompt, and idle() runs the main looper's
 * queued work.
 */
package com.pelnotra.xiaomi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordelor.mi.music.player.R;
import com.nordelor.mi.music.player.updateapp.UpdateApp;
import com.nordelor.mi.music.player.utility.SharedPreferencesApp;
import com.pelnotra.xiaomi.service.SongService;
import com.pelnotra.xiaomi.widgets.BigWidget;
import com.pelnotra.xiaomi.widgets.StandardWidget;

import configserver.ConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testing.Library;

/** The app's start as the phone does it: launcher, storage prompt, services, main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Both storage permissions are granted together when the user accepts.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private ConfigServer config;

    @Before
    public void setUp() throws Exception {
        Library.fill();
        config = ConfigServer.start();
    }

    @After
    public void tearDown() {
        config.close();
    }

    private static void idle() {
        // Runs tasks posted up to 3 seconds ahead, so delayed posts from the splash screen also
        // run.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** The system's prompt, answered as the user does. */
    private static void answer(Activity splash, int... results) {
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // Only the first result decides; the permissions are granted before the callback runs so
        // that any check the activity makes after it succeeds.
        if (results[0] == PackageManager.PERMISSION_GRANTED) {
            shadowOf(splash.getApplication()).grantPermissions(STORAGE);
        }
        // The callback receives the request code and permissions the activity actually asked for,
        // so it matches its own request.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        idle();
    }

    @Test
    public void launcherStartsThePlayerAndOpensTheSongsTab() throws Exception {
        Intent launch = Library.app().getPackageManager().getLaunchIntentForPackage(Library.app().getPackageName());
        // setup() takes the splash screen through create, start and resume, which raises the
        // permission prompt.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup();
        answer(splash.get(), PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);

        Intent service = shadowOf(Library.app()).getNextStartedService();
        assertEquals(SongService.class.getName(), service.getComponent().getClassName());
        Intent main = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // The config server's answer was stored by the SDK start, on its own thread.
        for (int i = 0; i < 100 && SharedPreferencesApp.getInt(Library.app(), "VER_CODE", 0) == 0; i++)
            Thread.sleep(50);
        assertEquals(2, SharedPreferencesApp.getInt(Library.app(), "VER_CODE", 0));

        // The main screen is started from the exact intent the splash screen sent.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle();
        RecyclerView songs = activity.findViewById(R.id.rvAllSong);
        assertNotNull(songs);
        assertEquals(4, songs.getAdapter().getItemCount());
        // The list is measured and laid out at 1080 x 1920 so that it creates its row views;
        // without this, getChildAt(0) would return nothing.
        songs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        songs.layout(0, 0, 1080, 1920);
        TextView firstTitle = songs.getChildAt(0).findViewById(R.id.tvTitleSongAdapter);
        assertEquals("Alpha", firstTitle.getText().toString());
        // The stored config names the installed version: no update dialog covers the main screen.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(UpdateApp.class::isInstance));

        // Leaving the main screen shows the goodbye view and finishes 2.5 s later.
        activity.onBackPressed();
        // After Back, the exit view is shown but the activity is not yet finishing, and it only
        // finishes once 2500 ms of the looper have run.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutExit).getVisibility());
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(2500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void widgetsPlacedBeforeAnySongIsPlayedAreStillDrawn() {
        // Records which overridden onUpdate ran and in what order.
        List<String> updated = new ArrayList<>();
        // An update broadcast with one widget id is what the widget's onReceive turns into an
        // onUpdate call, here before any song has been saved.
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{1});
        new BigWidget() {
            @Override
            public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
                updated.add("big");
            }
        }.onReceive(Library.app(), update);
        new StandardWidget() {
            @Override
            public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
                updated.add("standard");
            }
        }.onReceive(Library.app(), update);
        assertEquals(Arrays.asList("big", "standard"), updated);
    }

    @Test
    public void refusedStorageShowsTheDialogThatOpensSettingsAndAsksAgain() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        answer(splash, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);
        // After a refusal the splash screen stays open and shows a dialog instead.
        assertFalse(splash.isFinishing());
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings;
        // Other activities started for a result are skipped until the one with request code 743
        // turns up.
        do {
            settings = shadowOf(splash).getNextStartedActivityForResult();
        } while (settings != null && settings.requestCode != 743);
        assertNotNull(settings);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());

        // Earlier starts are cleared first; returning from settings with RESULT_CANCELED should
        // make the splash screen ask for permission again.
        shadowOf(splash).clearNextStartedActivities();
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        idle();
        // Only the low 16 bits of the new request code are compared with 2.
        assertEquals(2, shadowOf(splash).getLastRequestedPermission().requestCode & 0xffff);
        splash.onBackPressed();
        assertFalse("Back does nothing on the splash", splash.isFinishing());
    }
}
