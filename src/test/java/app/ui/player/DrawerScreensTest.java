/*
 * Covers screens opened from the player's navigation drawer: the theme picker, the settings
 * switches, the add-widget flow and the sleep timer. Every test starts with Beta playing, works
 * through the main activity, and reads results from SettingsStore, started activities and
 * services, shown dialogs and scheduled alarms. The static EdgeScreenService.messageHandler is
 * cleared after each test. The settings test depends on its steps running in order, since each
 * toggle starts from the state the previous one left.
 */
package app.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.util.MediaLibrary;
import app.util.SettingsStore;

import com.google.gson.Gson;
import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.bean.Song;
import com.pelnotra.xiaomi.receiver.AlarmReceiver;
import com.pelnotra.xiaomi.service.EdgeScreenService;
import com.pelnotra.xiaomi.service.SongService;
import com.pelnotra.xiaomi.widgets.BigWidget;
import com.pelnotra.xiaomi.widgets.StandardWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

/** Issue 5 jobs 6 to 9: theme, settings, add-widget and the sleep timer from the drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrawerScreensTest {
    private Player p;

    @Before
    public void setUp() throws Exception {
        // The tests expect Beta to be playing from here on; the sleep timer test checks that
        // playback then stops.
        p = new Player(true);
        p.play("Beta");
    }

    @After
    public void tearDown() {
        // The handler is static; clearing it keeps one test's recording handler from getting
        // another test's messages.
        EdgeScreenService.messageHandler = null;
        p.close();
    }

    private String text(int id) {
        return ((TextView) p.main.findViewById(id)).getText().toString();
    }

    /**
     * Takes started-for-result intents off the queue until one has this action, dropping the
     * others; it returns null when none is left, which the assertNotNull below relies on.
     */
    private ShadowActivity.IntentForResult asked(String action) {
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(p.main).getNextStartedActivityForResult();
        } while (next != null && !action.equals(next.intent.getAction()));
        return next;
    }

    /**
     * Counts every dialog shown so far in the test that holds the audio tutorial's got-it view.
     */
    private int tutorials() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            count += dialog.findViewById(R.id.tvGotItWidgetAudio) != null ? 1 : 0;
        }
        return count;
    }

    @Test
    public void pickedThemeIsSavedAndSentToTheMainAndEdgeScreens() {
        List<Integer> edge = new ArrayList<>();
        // Records the what value of each message sent to the edge screen.
        EdgeScreenService.messageHandler = new Handler(Looper.getMainLooper(), m -> edge.add(m.what));
        p.click(R.id.navTheme);
        RecyclerView themes = p.main.findViewById(R.id.rvTheme);
        // Eight themes, so positions run from 0 to 7.
        assertEquals(8, themes.getAdapter().getItemCount());
        themes.findViewHolderForAdapterPosition(3).itemView.performClick();
        p.idle();
        assertEquals(3, SettingsStore.getThemePosition(p.app));
        // Only the picked row shows the check mark.
        assertEquals(View.VISIBLE, themes.findViewHolderForAdapterPosition(3).itemView
                .findViewById(R.id.iconChecked).getVisibility());
        assertEquals(View.GONE, themes.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.iconChecked).getVisibility());
        // The player title is recoloured to the picked theme's accent at once.
        assertEquals(ContextCompat.getColor(p.app, R.color.theme_accent_3),
                ((TextView) p.main.findViewById(R.id.tvTitlePlayer)).getCurrentTextColor());
        // Exactly one message, with what 9, reaches the edge screen.
        assertEquals(List.of(9), edge);
    }

    @Test
    public void aThemeCanBePickedWhenTheStoredOneIsPastTheList() {
        // Position 8 is one past the last of the eight themes; picking another theme must still
        // work and replace it.
        SettingsStore.setThemePosition(p.app, 8);
        p.click(R.id.navTheme);
        RecyclerView themes = p.main.findViewById(R.id.rvTheme);
        themes.findViewHolderForAdapterPosition(2).itemView.performClick();
        p.idle();
        assertEquals(2, SettingsStore.getThemePosition(p.app));
    }

    @Test
    public void settingsSwitchesAskForTheOverlayOnceAndTrimTheRecentList() {
        p.click(R.id.navSettings);
        boolean headset = SettingsStore.isHeadsetEnabled(p.app);
        p.click(R.id.layoutHeadsetSetting);
        // The headset switch flips whatever its stored value was.
        assertEquals(!headset, SettingsStore.isHeadsetEnabled(p.app));

        // The circle asks for the overlay: refused, the switch goes off and the next toggle asks again.
        ShadowSettings.setCanDrawOverlays(false);
        p.click(R.id.layoutCircleSetting);
        ShadowActivity.IntentForResult ask = asked(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        shadowOf(p.main).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        p.idle();
        assertFalse(((SwitchCompat) p.main.findViewById(R.id.swCircleSetting)).isChecked());
        assertFalse(SettingsStore.isCircleMusic(p.app));
        p.click(R.id.layoutCircleSetting);
        ask = asked(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        assertNotNull(ask);
        // Allowed, the circle shows once, with one tutorial.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(p.main).receiveResult(ask.intent, Activity.RESULT_OK, null);
        // After RESULT_OK the flag is stored and the show-circle service start is issued; the null
        // check proves there is no second start.
        assertTrue(SettingsStore.isCircleMusic(p.app));
        assertEquals(SongService.ACTION_SHOW_CIRCLE_MUSSIC, shadowOf(p.app).getNextStartedService().getAction());
        assertNull(shadowOf(p.app).getNextStartedService());
        // Only one tutorial dialog is shown, though the overlay was asked for twice.
        assertEquals(1, tutorials());

        // The edge toggle starts EdgeScreenService on the first click and stops it on the second.
        p.main.findViewById(R.id.layoutEdgeMusic).performClick();
        assertTrue(SettingsStore.isEdgeScreen(p.app));
        assertEquals(EdgeScreenService.class.getName(),
                shadowOf(p.app).getNextStartedService().getComponent().getClassName());
        p.main.findViewById(R.id.layoutEdgeMusic).performClick();
        assertEquals(EdgeScreenService.class.getName(),
                shadowOf(p.app).getNextStoppedService().getComponent().getClassName());

        // Three copies of the whole library; the assertion below proves the stored list ends up at
        // exactly 10, trimmed to the new count.
        List<Song> recent = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            recent.addAll(MediaLibrary.getAllSongs(p.app));
        }
        SettingsStore.setRecentlyList(p.app, new Gson().toJson(recent));
        p.click(R.id.layoutNumSongSetting);
        // Picking rb10 saves 10 as the count, trims the saved recent JSON and updates the label.
        ShadowDialog.getLatestDialog().findViewById(R.id.rb10).performClick();
        p.idle();
        assertEquals(10, SettingsStore.getRecentSongCount(p.app));
        assertEquals(10, new Gson().fromJson(SettingsStore.getRecentlyList(p.app), Song[].class).length);
        assertEquals("10 songs", text(R.id.tvNumSongRecently));
    }

    @Test
    public void addWidgetPinsOrGuides() {
        p.click(R.id.navSettings);
        p.click(R.id.layoutAddWidgetSetting);
        AppWidgetManager widgets = AppWidgetManager.getInstance(p.app);
        // Pinning is reported as supported only from here on, after the add-widget screen opened;
        // each tap then pins one widget of its size.
        shadowOf(widgets).setRequestPinAppWidgetSupported(true);
        p.click(R.id.imgWidgetSmall);
        p.click(R.id.imgWidgetBig);
        assertEquals(1, widgets.getAppWidgetIds(new ComponentName(p.app, StandardWidget.class)).length);
        assertEquals(1, widgets.getAppWidgetIds(new ComponentName(p.app, BigWidget.class)).length);

        // Without pin support the tap shows a guide pager instead of pinning.
        shadowOf(widgets).setRequestPinAppWidgetSupported(false);
        p.click(R.id.imgWidgetSmall);
        View guide = p.main.findViewById(R.id.layoutViewPager);
        assertEquals(View.VISIBLE, guide.getVisibility());
        ViewPager pages = p.main.findViewById(R.id.viewpagerWidget);
        // Three taps of Next take the pager from page 0 to 3; got-it stays hidden until the last
        // page, where Next is hidden.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, p.main.findViewById(R.id.tvGotItWidget).getVisibility());
            p.click(R.id.tvNextWidget);
        }
        assertEquals(3, pages.getCurrentItem());
        assertEquals(View.GONE, p.main.findViewById(R.id.tvNextWidget).getVisibility());
        p.click(R.id.tvGotItWidget);
        assertEquals(View.GONE, guide.getVisibility());
    }

    @Test
    public void sleepTimerPausesThePlayerAndResetsItsState() {
        p.click(R.id.navSleepTimer);
        // The minutes dialog is an AlertDialog list whose item 0 is 15 minutes.
        ListView minutes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        minutes.performItemClick(minutes.getChildAt(0), 0, 0);
        p.idle();
        assertEquals("15 min", text(R.id.tvSleepTimer));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) p.app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm is due 15 × 60000 = 900000 ms from now, with 5000 ms of slack for the time the
        // steps took.
        assertEquals(15 * 60_000L, alarm.triggerAtTime - System.currentTimeMillis(), 5_000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());

        assertTrue(SongService.isPlaying);
        // Broadcasting the alarm's saved intent runs the receiver as if the alarm had fired:
        // playback pauses, the switch is stored off and the label reads Off.
        p.app.sendBroadcast(fired);
        p.idle();
        assertFalse(SongService.isPlaying);
        assertFalse(SettingsStore.isAlarmSwitchOn(p.app));
        assertEquals("Off", text(R.id.tvSleepTimer));
    }
}
