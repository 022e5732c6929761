/*
 * Exercises the edge screen overlay and the floating circle player against a filled media library
 * and a running SongService. setUp fills the library, grants storage and overlay permission and
 * turns the edge screen setting on. It then creates SongService and starts playing the second
 * song, Beta; deliver passes the requests that are sent to that service on to it. Views are found
 * across every window held by the WindowManager shadow, because the overlays belong to no
 * activity. Static state such as SongService.currentSong, mediaPlayer and
 * EdgeScreenService.messageHandler is shared by the services, the panel and the test, so tearDown
 * destroys both services after each test.
 */
package com.pelnotra.xiaomi.edge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.playback.PlaybackHelper;
import app.util.MediaLibrary;
import app.util.SettingsStore;
import app.util.SongPreferences;

import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.bean.Song;
import com.pelnotra.xiaomi.service.EdgeScreenService;
import com.pelnotra.xiaomi.service.SongService;
import com.pelnotra.xiaomi.ui.activity.MainActivity;
import com.pelnotra.xiaomi.ui.activity.SplashScreenActivity;
import com.pelnotra.xiaomi.ui.view.BackButtonAwareLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testing.Library;

/** Jobs 1-4 of the edge screen and the floating circle, with a song playing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EdgeScreenTest {
    private Application app;
    private List<Song> songs;
    /**
     * Service controllers keep each lifecycle in the test's hands.
     */
    private ServiceController<SongService> player;
    /**
     * Stays null until a test starts the edge screen; tests that destroy it themselves reset it to
     * null so that tearDown skips it.
     */
    private ServiceController<EdgeScreenService> edge;

    @Before
    public void setUp() throws Exception {
        Library.fill();
        app = Library.app();
        songs = MediaLibrary.getAllSongs(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        SettingsStore.setEdgeScreen(app, true);
        player = Robolectric.buildService(SongService.class).create();
        // A song screen's tap: the list becomes the queue and Beta plays.
        SongService.currentSong = songs.get(1);
        // Song, list and position 1 are saved together, so the stored queue and the current song
        // agree before playNow.
        PlaybackHelper.saveCurrentSong(app, SongService.currentSong);
        PlaybackHelper.saveSongList(app, songs);
        SongPreferences.setSongPosition(app, 1);
        PlaybackHelper.playNow(app);
        // Every playback request below is followed by deliver before its effect is checked, and
        // the same holds here.
        deliver();
    }

    @After
    public void tearDown() {
        if (edge != null)
            edge.destroy();
        player.destroy();
    }

    private void deliver() {
        Library.deliver(player.get());
    }

    private static List<View> windows() {
        WindowManager manager = (WindowManager) Library.app().getSystemService(Context.WINDOW_SERVICE);
        // The shadow records each view added as a window, in the order it was added.
        return ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews();
    }

    private static <T extends View> T find(int id) {
        for (View window : windows()) {
            // A window without the id gives null, so the first window holding the id wins; null
            // comes back if none has it.
            T view = window.findViewById(id);
            if (view != null)
                return view;
        }
        return null;
    }

    private static BackButtonAwareLayout panel() {
        // The panel is the pager's parent; this returns null once the edge windows are gone.
        return find(R.id.viewpagerEdge) == null ? null : (BackButtonAwareLayout) find(R.id.viewpagerEdge).getParent();
    }

    private static String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private static int icon(int id) {
        // Compares icons by the resource id their drawable was created from, such as ic_play or
        // ic_pause.
        return shadowOf(((ImageView) find(id)).getDrawable()).getCreatedFromResId();
    }

    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for work on Glide's and the circle's own threads. */
    private static void settle() throws InterruptedException {
        // 24 rounds of idling plus a 50 ms sleep, about 1.2 seconds of real time.
        for (int i = 0; i < 24; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private void startEdge() {
        edge = Robolectric.buildService(EdgeScreenService.class).create();
    }

    /** A finger on the edge handle. */
    private static void touchHandle() {
        long now = SystemClock.uptimeMillis();
        // One ACTION_DOWN at 1,1 on the handle opens the panel; the 400 ms idle lets its animation
        // finish.
        find(R.id.ivEdgeIconImage).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(400);
    }

    private static void png(View view, String name) throws Exception {
        // The view must already be laid out, or a zero width or height makes createBitmap fail.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A light grey background makes the transparent parts visible in the PNG written under
        // target.
        canvas.drawColor(0xFFE0E0E0);
        view.draw(canvas);
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private int themeColor() {
        // The current theme's accent colour, resolved to an int so it can be compared with icon
        // tints.
        return ContextCompat.getColor(app, PlaybackHelper.getCurrentTheme(app).getAccentColor());
    }

    private static PorterDuffColorFilter tint(int color) {
        // Tints are compared as filters that hold the same colour and the SRC_IN mode.
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    @Test
    public void handleOpensThePanelWhoseControlsSeekAndQueueDriveThePlayer() throws Exception {
        // The splash starts the edge screen when overlays are allowed and the setting is on.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent started = null;
        // Drains every service the splash started and keeps the last one aimed at
        // EdgeScreenService.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (EdgeScreenService.class.getName().equals(i.getComponent().getClassName()))
                started = i;
        assertNotNull(started);
        // Building the service from the splash's intent tests it as launched; the panel stays
        // hidden until the handle is touched.
        edge = Robolectric.buildService(EdgeScreenService.class, started).create();
        assertEquals(View.GONE, panel().getVisibility());

        touchHandle();
        assertEquals(View.VISIBLE, panel().getVisibility());
        assertEquals("Beta", text(R.id.tvTitleEdge1));
        settle();
        png(panel(), "edge_panel_page1");

        find(R.id.ivNextEdge1).performClick();
        deliver();
        assertEquals("Gamma", text(R.id.tvTitleEdge1));
        find(R.id.ivPreEdge1).performClick();
        deliver();
        assertEquals("Beta", SongService.currentSong.getTitle());
        find(R.id.ivPlayEdge1).performClick();
        deliver();
        assertFalse(SongService.isPlaying);
        find(R.id.ivFavoriteEdge1).performClick();
        assertTrue(PlaybackHelper.isFavorite(app, SongService.currentSong));
        find(R.id.ivRepeatEdge1).performClick();
        find(R.id.ivShuffleEdge1).performClick();
        deliver();
        // One click on repeat leaves mode 2, and one click on shuffle turns shuffle on.
        assertEquals(2, PlaybackHelper.getRepeatMode(app));
        assertTrue(PlaybackHelper.isShuffle(app));

        // Page 2: the seek bar in percent writes where the service seeks to.
        ViewPager pager = find(R.id.viewpagerEdge);
        pager.setCurrentItem(1);
        SeekBar seekBar = find(R.id.seekBarEdge);
        // 50 percent of a two-second song gives a seek position of 1000 ms, which the service
        // applies after deliver.
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(1000, SongService.seekPosition);
        deliver();
        assertEquals(1000, SongService.mediaPlayer.getCurrentPosition());
        idle(200);
        // After 200 ms of polling, the labels show 0:01 elapsed and 0:02 in total.
        assertEquals("0:01", text(R.id.tvSeekbarEdgeStart));
        assertEquals("0:02", text(R.id.tvSeekbarEdgeEnd));

        find(R.id.ivVolumeEdge).performClick();
        assertTrue(find(R.id.seekBarChangeVolume).isShown());
        ((SeekBar) find(R.id.seekBarChangeVolume)).setProgress(4);
        // The volume bar's progress is written straight to the music stream volume.
        assertEquals(4, app.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
        find(R.id.layoutHideVolume).performClick();
        assertFalse(find(R.id.seekBarChangeVolume).isShown());

        // The queue: a row plays the list from there.
        RecyclerView queue = find(R.id.rvEdge);
        // One row per queued song; tapping the row at index 2 plays from there and moves the
        // stored position.
        assertEquals(4, queue.getChildCount());
        queue.getChildAt(2).performClick();
        deliver();
        assertEquals("Gamma", SongService.currentSong.getTitle());
        assertEquals(2, PlaybackHelper.getSongPosition(app));
        assertEquals("Gamma", text(R.id.tvTitleEdge2));
        settle();
        png(panel(), "edge_panel_page2");

        // Both the down and the up events are sent; the panel hides and the pager goes back to
        // page 0.
        panel().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        panel().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, panel().getVisibility());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void messagesFromTheServiceAndScreensKeepThePanelInStep() {
        startEdge();
        touchHandle();
        PlaybackHelper.togglePlayPause(app);
        deliver();
        // The icons on both pages follow the playing state: ic_pause while playing, ic_play after
        // pausing.
        assertEquals(R.drawable.ic_pause, icon(R.id.ivPlayEdge1));
        PlaybackHelper.togglePlayPause(app);
        deliver();
        assertEquals(R.drawable.ic_play, icon(R.id.ivPlayEdge2));

        // The last song ends without repeat: stopped, back at 0:00.
        PlaybackHelper.playNext(app);
        // Two steps forward from Beta reach the last song, titled "Song Unknown"; calling
        // onCompletion directly ends it.
        PlaybackHelper.playNext(app);
        deliver();
        assertEquals("Song Unknown", text(R.id.tvTitleEdge2));
        player.get().onCompletion(SongService.mediaPlayer);
        // idle(0) runs only the messages that are already due.
        idle(0);
        assertEquals(R.drawable.ic_pause, icon(R.id.ivPlayEdge1));
        assertEquals("0:00", text(R.id.tvSeekbarEdgeStart));
        assertEquals(0, ((SeekBar) find(R.id.seekBarEdge)).getProgress());

        PlaybackHelper.repeat(app);
        PlaybackHelper.shuffle(app);
        deliver();
        // Repeat shows the repeat-all icon, and shuffle tints its icon in the accent colour.
        assertEquals(R.drawable.ic_repeat_all, icon(R.id.ivRepeatEdge1));
        assertEquals(tint(themeColor()), ((ImageView) find(R.id.ivShuffleEdge2)).getColorFilter());

        // What the song screens send after a favourite or a queue change, and the theme screen.
        MediaLibrary.addFavorite(app, SongService.currentSong);
        // The same static handler that song screens post to; idle(0) lets it refresh the panel.
        EdgeScreenService.messageHandler.sendEmptyMessage(EdgeScreenService.MSG_FAVORITE_CHANGED);
        idle(0);
        assertEquals(tint(themeColor()), ((ImageView) find(R.id.ivFavoriteEdge1)).getColorFilter());
        PlaybackHelper.saveSongList(app, songs.subList(0, 2));
        EdgeScreenService.messageHandler.sendEmptyMessage(EdgeScreenService.MSG_SONG_LIST_CHANGED);
        idle(0);
        // After the list is cut to two songs, the queue adapter follows the stored list.
        assertEquals(2, ((RecyclerView) find(R.id.rvEdge)).getAdapter().getItemCount());
        int before = themeColor();
        SettingsStore.setThemePosition(app, 2);
        EdgeScreenService.messageHandler.sendEmptyMessage(EdgeScreenService.MSG_THEME_CHANGED);
        idle(0);
        // Theme position 2 changes the accent colour; both the handle and the repeat icon pick up
        // the new tint.
        assertNotEquals(before, themeColor());
        assertEquals(tint(themeColor()), ((ImageView) find(R.id.ivEdgeIconImage)).getColorFilter());
        assertEquals(tint(themeColor()), ((ImageView) find(R.id.ivRepeatEdge2)).getColorFilter());
    }

    @Test
    public void aStoppedEdgeScreenStopsPollingThePlayer() {
        startEdge();
        touchHandle();
        ((ViewPager) find(R.id.viewpagerEdge)).setCurrentItem(1);
        SongService.mediaPlayer.pause();
        // Pausing and seeking to 0 make the next poll show 0:00.
        SongService.mediaPlayer.seekTo(0);
        idle(200);
        TextView position = find(R.id.tvSeekbarEdgeStart);
        assertEquals("0:00", position.getText().toString());

        edge.destroy();
        edge = null;
        // After destroy, a seek to 1.5 seconds must not reach the label; 300 ms is more than the
        // 200 ms that was enough to update it before.
        SongService.mediaPlayer.seekTo(1500);
        idle(300);
        assertEquals("0:00", position.getText().toString());
    }

    @Test
    public void favouriteTogglesOffAndATapBesideTheStripSlidesThePanelAwayUntilTheHandle() {
        startEdge();
        touchHandle();
        find(R.id.ivFavoriteEdge2).performClick();
        // Two clicks turn the favourite on and then off, so its icon returns to the text_primary
        // tint.
        find(R.id.ivFavoriteEdge2).performClick();
        assertFalse(PlaybackHelper.isFavorite(app, SongService.currentSong));
        assertEquals(tint(ContextCompat.getColor(app, R.color.text_primary)),
                ((ImageView) find(R.id.ivFavoriteEdge1)).getColorFilter());

        // A tap beside the strip slides the panel away within 400 ms; the handle reopens it with
        // the strip visible, opaque and not shifted.
        find(R.id.parentEdgePager1).performClick();
        idle(400);
        assertEquals(View.GONE, panel().getVisibility());
        touchHandle();
        assertEquals(View.VISIBLE, panel().getVisibility());
        View strip = find(R.id.layoutEdge1);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(1f, strip.getAlpha(), 0f);
        assertEquals(0f, strip.getTranslationX(), 0f);
    }

    private static void press(View circle, String button) {
        ArrayList<View> found = new ArrayList<>();
        // Circle buttons are found by content description, and the first match is clicked.
        circle.findViewsWithText(found, button, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
    }

    @Test
    public void circlePlayerShowsTheSongDrivesTheServiceAndHides() throws Exception {
        SettingsStore.setCircleMusic(app, true);
        PlaybackHelper.playNow(app);
        deliver();
        // With the circle setting on, playNow shows the circle as the first window, placed at x 0
        // and y 300.
        View circle = windows().get(0);
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) circle.getLayoutParams();
        assertEquals(0, at.x);
        assertEquals(300, at.y);
        // The player moves on 1 s; the circle's own timer reads it each second.
        idle(1000);
        // The circle's timer runs on real time, so a real sleep of more than a second follows the
        // looper advance.
        Thread.sleep(1100);
        settle();
        ArrayList<View> found = new ArrayList<>();
        circle.findViewsWithText(found, " / ", View.FIND_VIEWS_WITH_TEXT);
        assertEquals("0:01 / 0:02", ((TextView) found.get(0)).getText().toString());
        png(circle, "circle_player");
        // findViewsWithText appends to found, so index 0 is still the time label and index 1 is
        // the first view described as "Cover".
        circle.findViewsWithText(found, "Cover", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View cover = found.get(1);
        Bitmap drawn = Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), Bitmap.Config.ARGB_8888);
        cover.draw(new Canvas(drawn));
        // The centre pixel of the drawn cover must equal the colour of Beta's art.
        assertEquals("Beta's art", 0xFF3366CC, drawn.getPixel(cover.getWidth() / 2, cover.getHeight() / 2));

        press(circle, "Pause");
        deliver();
        assertFalse(SongService.isPlaying);
        press(circle, "Next");
        deliver();
        assertEquals("Gamma", SongService.currentSong.getTitle());
        press(circle, "Previous");
        deliver();
        assertEquals("Beta", SongService.currentSong.getTitle());

        // Hiding and then showing through service actions removes the same circle view and adds it
        // back.
        app.startService(new Intent(app, SongService.class).setAction(SongService.ACTION_HIDE_CIRCLE_MUSSIC));
        deliver();
        assertFalse(windows().contains(circle));
        app.startService(new Intent(app, SongService.class).setAction(SongService.ACTION_SHOW_CIRCLE_MUSSIC));
        deliver();
        assertTrue(windows().contains(circle));

        // Overlays no longer allowed: the next start turns the circle off and hides it.
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        deliver();
        assertFalse(SettingsStore.isCircleMusic(app));
        assertFalse(windows().contains(circle));
    }

    @Test
    public void notificationOpensTheAppAndTheSettingSwitchStopsTheEdgeScreen() {
        startEdge();
        Notification notification = shadowOf(edge.get()).getLastForegroundNotification();
        // The edge service runs in the foreground with id 180 on the "EdgeMusicPlayer" channel.
        assertEquals(180, shadowOf(edge.get()).getLastForegroundNotificationId());
        assertEquals("EdgeMusicPlayer", notification.getChannelId());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("ACTION_EDGE_MUSIC", open.getAction());

        // Opening MainActivity from the notification intent and switching the setting off in its
        // settings page stops EdgeScreenService.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        main.findViewById(R.id.navSettings).performClick();
        idle(500);
        main.findViewById(R.id.layoutEdgeMusic).performClick();
        assertFalse(SettingsStore.isEdgeScreen(app));
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(EdgeScreenService.class.getName(), stopped.getComponent().getClassName());
        edge.destroy();
        edge = null;
        // Once destroyed, the service has removed its windows and cleared the static handler.
        assertNull(find(R.id.ivEdgeIconImage));
        assertNull(panel());
        assertNull(EdgeScreenService.messageHandler);
    }
}
