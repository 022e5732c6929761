/*
 * Robolectric tests that drive SongService through PlaybackHelper requests, system broadcasts,
 * receivers and widgets, then check its static fields currentSong, isPlaying and mediaPlayer
 * together with the saved preferences. setUp fills the test library, creates the service and plays
 * the song at index 1, "Beta", so every test starts from that state. Each request is followed by
 * Library.deliver(service) before anything is asserted. The queue order the tests rely on is
 * Alpha, Beta, Gamma, Song Unknown, at indexes 0 to 3. State carries between calls through
 * SongService's static fields and the app's stored settings.
 */
package com.pelnotra.xiaomi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.widget.TextView;

import app.playback.PlaybackHelper;
import app.util.MediaLibrary;
import app.util.SettingsStore;
import app.util.SongPreferences;

import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.bean.Song;
import com.pelnotra.xiaomi.receiver.AlarmReceiver;
import com.pelnotra.xiaomi.receiver.MediaButtonIntentReceiver;
import com.pelnotra.xiaomi.widgets.BigWidget;
import com.pelnotra.xiaomi.widgets.StandardWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import testing.Library;

@RunWith(RobolectricTestRunner.class)
public class SongServiceTest {
    private Application app;
    private List<Song> songs;
    private ServiceController<SongService> controller;
    private SongService service;

    @Before
    public void setUp() throws Exception {
        // The library must be filled before getAllSongs reads it and before the service is
        // created.
        Library.fill();
        app = Library.app();
        songs = MediaLibrary.getAllSongs(app);
        // create() runs the service's onCreate, so the service exists before any request is
        // delivered to it.
        controller = Robolectric.buildService(SongService.class).create();
        service = controller.get();
        // Starting at index 1 leaves one song before the current one and two after it, which the
        // wrap-around checks below depend on.
        playAt(1);
    }

    /** What a song screen does when a row is tapped: the list becomes the queue, then play. */
    private void playAt(int position) {
        // The song, the queue and the position are all stored before playNow, in that order, so
        // the service finds them when the request arrives.
        SongService.currentSong = songs.get(position);
        PlaybackHelper.saveCurrentSong(app, SongService.currentSong);
        PlaybackHelper.saveSongList(app, songs);
        SongPreferences.setSongPosition(app, position);
        PlaybackHelper.playNow(app);
        Library.deliver(service);
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * Moves the player to the song's full duration and then calls onCompletion directly, so the
     * service handles the track as finished.
     */
    private void complete() {
        ShadowMediaPlayer player = shadowOf(SongService.mediaPlayer);
        player.setCurrentPosition((int) SongService.currentSong.getDuration());
        service.onCompletion(SongService.mediaPlayer);
    }

    @Test
    public void playsPausesAndMovesThroughTheQueue() {
        assertTrue(SongService.isPlaying);
        assertEquals("Beta", SongService.currentSong.getTitle());
        assertTrue(SongService.mediaPlayer.isPlaying());

        // The first toggle pauses and the second resumes, each taking effect only after the
        // delivery that follows it.
        PlaybackHelper.togglePlayPause(app);
        Library.deliver(service);
        assertFalse(SongService.mediaPlayer.isPlaying());
        PlaybackHelper.togglePlayPause(app);
        Library.deliver(service);
        assertTrue(SongService.mediaPlayer.isPlaying());

        // seekPosition is a static field that the update-time action reads, so it is set before
        // the intent is sent and the player then reports 700.
        SongService.seekPosition = 700;
        service.onStartCommand(new Intent(app, SongService.class).setAction(SongService.ACTION_UPDATE_TIME_TASK), 0, 1);
        Library.deliver(service);
        assertEquals(700, SongService.mediaPlayer.getCurrentPosition());

        // Both requests are queued before a single delivery: from Beta at index 1, the first goes
        // to Alpha at 0 and the second wraps to Song Unknown at 3.
        PlaybackHelper.playPrevious(app);
        PlaybackHelper.playPrevious(app);
        Library.deliver(service);
        assertEquals("Song Unknown", SongService.currentSong.getTitle());
        // Going forward from index 3 wraps to index 0, and the stored position follows.
        PlaybackHelper.playNext(app);
        Library.deliver(service);
        assertEquals("Alpha", SongService.currentSong.getTitle());
        assertEquals(0, PlaybackHelper.getSongPosition(app));
    }

    @Test
    public void anUnplayableFileStopsThePlayerAndTheServiceGoesOn() {
        ShadowMediaPlayer player = shadowOf(SongService.mediaPlayer);
        // As on a phone, a call that the player's state refuses throws.
        player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // After the error the service has released its player, so mediaPlayer is null.
        player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(SongService.isPlaying);
        assertNull(SongService.mediaPlayer);
        // The visualizer screen asks for the player's session while there is none.
        service.onStartCommand(new Intent(app, SongService.class).setAction(SongService.ACTION_REFRESH_VISUALIZER), 0, 1);
        // Going forward from Beta gives Gamma and creates a new player.
        PlaybackHelper.playNext(app);
        Library.deliver(service);
        assertEquals("Gamma", SongService.currentSong.getTitle());
        assertNotNull(SongService.mediaPlayer);
    }

    @Test
    public void repeatModesDecideWhatFollowsTheEnd() {
        // Song Unknown is the last song, so the first completion tests what happens at the end of
        // the queue.
        playAt(3);
        complete();
        assertEquals("none stops at the end", "Song Unknown", SongService.currentSong.getTitle());
        assertFalse(SongService.isPlaying);

        // One repeat request moves the mode from none to 2, which wraps at the end; a second moves
        // it to 1, which loops the single song.
        PlaybackHelper.repeat(app);
        Library.deliver(service);
        assertEquals(2, PlaybackHelper.getRepeatMode(app));
        // playNow restarts the current song, so the next completion starts again from the last
        // song.
        PlaybackHelper.playNow(app);
        Library.deliver(service);
        complete();
        assertEquals("all wraps", "Alpha", SongService.currentSong.getTitle());

        PlaybackHelper.repeat(app);
        Library.deliver(service);
        assertEquals(1, PlaybackHelper.getRepeatMode(app));
        PlaybackHelper.playNow(app);
        Library.deliver(service);
        assertTrue("one loops the song", SongService.mediaPlayer.isLooping());
    }

    @Test
    public void shuffleVisitsEveryOtherSong() {
        PlaybackHelper.shuffle(app);
        Library.deliver(service);
        assertTrue(PlaybackHelper.isShuffle(app));
        // Three forward steps from Beta should give three different titles, none of them Beta, so
        // each of the other three songs is played once.
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (int i = 0; i < 3; i++) {
            PlaybackHelper.playNext(app);
            Library.deliver(service);
            seen.add(SongService.currentSong.getTitle());
        }
        assertEquals(3, seen.size());
        assertFalse(seen.contains("Beta"));
    }

    @Test
    public void newStartRestoresTheSavedQueueAndSong() {
        PlaybackHelper.playNext(app);
        Library.deliver(service);
        // currentSong is cleared after the service is destroyed, so the Gamma seen afterwards must
        // come from what onCreate restores from the saved queue and position 2.
        controller.destroy();
        SongService.currentSong = null;
        controller = Robolectric.buildService(SongService.class).create();
        assertEquals("Gamma", SongService.currentSong.getTitle());
        assertEquals(4, PlaybackHelper.getPlaylist(app).size());
        assertEquals(2, PlaybackHelper.getSongPosition(app));
    }

    @Test
    public void notificationCarriesTheSongAndThreeActions() {
        // The notification read is the last one passed to startForeground: its title, its artist
        // text "Ann" and its three actions.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals("Beta", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ann", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, notification.actions.length);
    }

    @Test
    public void headsetNoisyMediaButtonAndSleepTimerDriveThePlayer() {
        // The system's sticky headset state arrives first on registration and is only noted.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        Library.deliver(service);
        // The noisy broadcast stands for unplugging the headset; the plug broadcast after it is
        // the one that resumes playback.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Library.deliver(service);
        assertFalse("unplugging pauses", SongService.isPlaying);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        Library.deliver(service);
        assertTrue("plugging back in resumes", SongService.isPlaying);

        // A media key for next, sent through the receiver, moves from Beta to Gamma.
        new MediaButtonIntentReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        Library.deliver(service);
        assertEquals("Gamma", SongService.currentSong.getTitle());

        // With the alarm switch on, the sleep-timer receiver stops playback and turns the switch
        // off.
        SettingsStore.setAlarmSwitch(app, true);
        new AlarmReceiver().onReceive(app, new Intent());
        Library.deliver(service);
        assertFalse(SongService.isPlaying);
        assertFalse(SettingsStore.isAlarmSwitchOn(app));
    }

    @Test
    public void widgetsShowTheSongAndDriveTheService() {
        // Both widget layouts are built from the current song and inflated here so that their
        // title text can be read.
        android.widget.RemoteViews views = StandardWidget.buildRemoteViews(app);
        TextView title = views.apply(app, null).findViewById(R.id.tvTitleWidget);
        assertEquals("Beta", title.getText().toString());
        TextView bigTitle = BigWidget.buildRemoteViews(app).apply(app, null).findViewById(R.id.tvTitleWidget);
        assertEquals("Beta", bigTitle.getText().toString());

        // Sending the widget's next-song action advances the service, just as
        // PlaybackHelper.playNext does.
        new BigWidget().onReceive(app, new Intent("ACTION_NEXT_SONG"));
        Library.deliver(service);
        assertEquals("Gamma", SongService.currentSong.getTitle());
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        assertNotNull(manager);
        assertNotNull(new ComponentName(app, StandardWidget.class));
    }
}
