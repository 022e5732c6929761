/*
 * Covers start-up configuration and the daily notification. initSDK ends up fetching the config
 * from the local ConfigServer, storing it through SharedPreferencesApp and scheduling the alarm.
 * Later AppConfigHandler runs against bad URLs must leave those stored values unchanged. AlarmNoti
 * schedules a daily repeating alarm from the stored HOUR and MINUTE, and its broadcast makes
 * AlarmReceiver post a notification built from the stored TITLE and CONTENT. waitFor and
 * registerLauncher are shared with the other tests in this package.
 */
package com.nordelor.mi.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.nordelor.mi.music.player.datahandler.AppConfigHandler;
import com.nordelor.mi.music.player.mainfactory.MainHandler;
import com.nordelor.mi.music.player.notification.AlarmNoti;
import com.nordelor.mi.music.player.notification.AlarmReceiver;
import com.nordelor.mi.music.player.utility.SharedPreferencesApp;

import configserver.ConfigServer;

import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Jobs 1 and 2: SDK start with the remote config, and the daily notification. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    /** Waits for work on other threads; the clock moves on so their delayed messages run too. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs up to 400 rounds of 50 ms, about 20 seconds, each advancing the main looper's clock
        // and sleeping the real thread. The final assert fails if the condition never held.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Registers AppCompatActivity as the launcher activity, which UtilityApp looks up. */
    static ComponentName registerLauncher(Context context) {
        ComponentName launcher = new ComponentName(context, AppCompatActivity.class);
        // The activity must exist in the package manager before an intent filter can be attached
        // to it.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        return launcher;
    }

    @Test
    public void initSdkStoresTheServersConfigAndBrokenAnswersLeaveIt() throws Exception {
        try (ConfigServer server = ConfigServer.start()) {
            AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            MainHandler.initSDK(activity);
            // Flurry cannot reach its servers, so its fetch error loads the default config URL.
            waitFor(() -> SharedPreferencesApp.getInt(activity, "VER_CODE", 0) == 2);
            // The alarm is scheduled after the config is stored, so it is waited for on its own.
            waitFor(() -> shadowOf(activity.getSystemService(AlarmManager.class)).peekNextScheduledAlarm() != null);
            // These values come from the served config: ads disabled, the notification title and
            // the ad unit stored under the exit key.
            assertEquals(0, SharedPreferencesApp.getInt(activity, "ADS_ENABLE", 1));
            assertEquals("New music today", SharedPreferencesApp.getString(activity, "TITLE", ""));
            assertEquals("unit-exit", SharedPreferencesApp.getString(activity, "MiMusic_Full_Exit", ""));
            // The first entry is this app, installed, so the second is kept.
            assertEquals("org.example.radio", SharedPreferencesApp.getString(activity, "APPMORE_PKG_NAME", ""));
            assertEquals(server.url("/icon.png"), SharedPreferencesApp.getString(activity, "URL_ICON", ""));

            // Runs an image that is not JSON and a path that does not exist. Each run must leave
            // VER_CODE 2 and APPMORE_NAME "Radio" from the first fetch.
            for (String path : new String[]{"/icon.png", "/missing.json"}) {
                AppConfigHandler handler = new AppConfigHandler(activity, server.url(path));
                // get blocks until the background part finishes; idling then runs whatever it
                // posted to the main thread, before the values are checked.
                handler.execute().get();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(2, SharedPreferencesApp.getInt(activity, "VER_CODE", 0));
                assertEquals("Radio", SharedPreferencesApp.getString(activity, "APPMORE_NAME", ""));
            }
        }
    }

    @Test
    public void dailyAlarmPostsTheStoredNotificationThatOpensTheLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName launcher = registerLauncher(app);
        SharedPreferencesApp.setString(app, "HOUR", "9");
        SharedPreferencesApp.setString(app, "MINUTE", "30");
        SharedPreferencesApp.setString(app, "TITLE", "New music today");
        SharedPreferencesApp.setString(app, "CONTENT", "Open the player");

        AlarmNoti.setAlarmNotification(app);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm repeats every day; the checks on hour, minute and a future trigger together
        // mean 9:30 is the next occurrence, whether today or tomorrow.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        // The pending intent's saved intent must target AlarmReceiver.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());

        // Sending the pending intent fires the broadcast, and idling delivers it to the receiver,
        // which posts the notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification posted = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("New music today", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Open the player", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("test_channel_03", posted.getChannelId());
        // Tapping the notification must open the launcher registered at the start of the test.
        assertEquals(launcher, shadowOf(posted.contentIntent).getSavedIntent().getComponent());
    }
}
