/*
 * Runs music playback as a started Android service. onStartCommand maps intent actions to private
 * methods that pick a song from the PlaybackHelper playlist, load it into one shared static
 * MediaPlayer, and start, pause or skip it. After each change the service rebuilds the foreground
 * notification, posts numbered messages to the MainActivity and EdgeScreenService handlers when
 * they exist, refreshes both home-screen widgets and updates circleView. Player state such as
 * currentSong, isPlaying and shuffleQueue lives in public static fields, and audio focus changes,
 * headset taps and track completion call the same private methods. onCreate must run first,
 * because it prepares the saved song and sets audioManager, which requestAudioFocus needs.
 */
package com.pelnotra.xiaomi.service;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.playback.PlaybackHelper;
import app.util.Logger;
import app.util.MediaLibrary;
import app.util.SettingsStore;
import app.util.SongPreferences;
import c.b.a.a_2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pelnotra.xiaomi.bean.Song;
import com.pelnotra.xiaomi.receiver.HeadsetReceiver;
import com.pelnotra.xiaomi.receiver.MediaButtonIntentReceiver;
import com.pelnotra.xiaomi.receiver.NoisyAudioStreamReceiver;
import com.pelnotra.xiaomi.ui.activity.MainActivity;
import com.pelnotra.xiaomi.visualizer.VisualizerManager;
import com.pelnotra.xiaomi.widgets.BigWidget;
import com.pelnotra.xiaomi.widgets.StandardWidget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("Registered")
public class SongService extends Service implements a_2.j, a_2.l, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    /**
     * Id of the notification channel that showNotification creates on Android O and later.
     */
    public static final String CHANNEL_ID = "Music_Player_V2";
    /**
     * Each ACTION_ value is matched in the onStartCommand switch; intents with any other action
     * fall through the switch and do nothing.
     */
    public final static String ACTION_TOGGLE_PLAY_PAUSE = "ACTION_TOGGLE_PLAY_PAUSE";
    public final static String ACTION_NOW_PLAY = "ACTION_NOW_PLAY";
    public final static String ACTION_NEXT_SONG = "ACTION_NEXT_SONG";
    public final static String ACTION_PREVIOUS_SONG = "ACTION_PREVIOUS_SONG";
    public static final String ACTION_SHUFFLE = "ACTION_SHUFFLE";
    public static final String ACTION_REPEAT = "ACTION_REPEAT";
    public static final String ACTION_STOP_NOTIFICATION = "ACTION_STOP_NOTIFICATION";
    public static final String ACTION_UPDATE_TIME_TASK = "ACTION_UPDATE_TIME_TASK";
    public static final String ACTION_REFRESH_MEDIA_PLAYER = "ACTION_REFRESH_MEDIA_PLAYER";
    public static final String ACTION_SHOW_CIRCLE_MUSSIC = "ACTION_SHOW_CIRCLE_MUSSIC";
    public static final String ACTION_HIDE_CIRCLE_MUSSIC = "ACTION_HIDE_CIRCLE_MUSSIC";
    public static final String ACTION_REFRESH_VISUALIZER = "ACTION_REFRESH_VISUALIZER";
    public static final String ACTION_CHECK_SONG_ERROR = "ACTION_CHECK_SONG_ERROR";
    public static final String ACTION_CHANGE_ALBUM_ART = "ACTION_CHANGE_ALBUM_ART";
    public static final String ACTION_UPDATE_WIDGET = "ACTION_UPDATE_WIDGET";
    public static final String ACTION_REFRESH_EQUALIZER = "ACTION_REFRESH_EQUALIZER";
    /**
     * Static, so it outlives a single service instance. onError and onDestroy set it to null, so
     * every use checks for null, and playCurrent creates a new player when it finds none.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * startForeground always gets this same id, so each call replaces the existing notification
     * instead of adding another.
     */
    private static final int NOTIFICATION_ID = 12345;
    private static final String LOG_TAG = SongService.class.getSimpleName();
    /**
     * These effects are bound to the player's audio session in setupAudioEffects, which runs again
     * each time the player is replaced.
     */
    public static Equalizer equalizer;
    public static BassBoost bassBoost;
    public static PresetReverb presetReverb;
    /**
     * Stays null until a saved song or a playlist entry is loaded; playCurrent, updateCircleView
     * and the circle callbacks do nothing for a null song.
     */
    public static Song currentSong = null;
    /**
     * Kept by the service, not read back from MediaPlayer. playCurrent sets it before prepare and
     * clears it again if loading fails.
     */
    public static boolean isPlaying = false;
    // Position to seek to on ACTION_UPDATE_TIME_TASK
    public static int seekPosition = 0;
    /**
     * Playlist indexes that are taken from the front. remove(0) uses the index overload, so it
     * returns the removed Integer. When the queue is empty, callers call
     * PlaybackHelper.shuffleQueue and check the queue again.
     */
    public static List<Integer> shuffleQueue = new ArrayList<>();
    /**
     * Set to true on AUDIOFOCUS_GAIN and to false on a transient loss; a permanent loss leaves it
     * as it was.
     */
    public static boolean hasAudioFocus = true;
    // Set when a headset unplug paused playback, so plugging it back in resumes.
    public static boolean resumeOnHeadsetPlug = false;
    private NoisyAudioStreamReceiver noisyReceiver = new NoisyAudioStreamReceiver();
    private HeadsetReceiver headsetReceiver;
    /**
     * A gain resumes playback only when a transient loss paused it earlier. A permanent loss
     * pauses without marking playback for resume, so the next gain leaves it paused.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = focusChange -> {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (!isPlaying && this.resumeOnFocus) {
                    togglePlayPause();
                }
                hasAudioFocus = true;
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                if (isPlaying) {
                    togglePlayPause();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (isPlaying) {
                    togglePlayPause();
                    // togglePlayPause has already shown the paused notification and left the
                    // foreground state; this call also removes that notification while focus is
                    // gone.
                    stopForeground(true);
                    // Must come after togglePlayPause, because its pause branch resets
                    // resumeOnFocus to false.
                    this.resumeOnFocus = true;
                }
                hasAudioFocus = false;
                break;
        }
    };
    /**
     * Count ACTION_DOWN presses of the headset hook. clickCount only decides when the delayed
     * runnable is scheduled; that runnable resets both counts to zero.
     */
    private int clickCount;
    private int tapCount;
    private MediaSessionCompat mediaSession;
    private AudioManager audioManager;
    /**
     * Set when loading fails, on a player error or by ACTION_CHECK_SONG_ERROR. While it is set,
     * togglePlayPause shows an error toast instead of resuming. Only a successful prepare clears
     * it.
     */
    private boolean isError = false;
    /**
     * There is at most one live timer, because updateCircleView stops the old timer before it
     * starts a new one.
     */
    private Timer positionTimer;
    /**
     * When false, playCurrent attaches this service as the error and completion listener of the
     * player.
     */
    private boolean listenersAttached = false;
    /**
     * Set only by a transient focus loss that paused playback. togglePlayPause clears it on every
     * pause.
     */
    private boolean resumeOnFocus = false;
    /**
     * Set to false by onError so that the onCompletion call that follows does nothing. Reset to
     * true after the next successful prepare.
     */
    private boolean playbackOk = true;
    /**
     * Set by a single headset tap so the next onPlay or onPause session callback is consumed
     * without toggling again.
     */
    private boolean ignoreNextPause = false;
    private a_2 circleView;
    private CircleCrop circleCrop;
    private MediaButtonIntentReceiver mediaButtonReceiver;

    /**
     * Returns early when there is no circleView or when the circle-music setting is off. Otherwise
     * it syncs start or pause with isPlaying, passes 0 and the song duration, restarts the
     * position timer and loads the album art.
     */
    private void updateCircleView() {
        if (circleView == null) {

            return;
        }
        if (!SettingsStore.isCircleMusic(this)) return;
        if (isPlaying)
            circleView.b().start();
        else
            circleView.b().pause();
        // Zero is passed before the duration; after that the position timer supplies the player
        // position once a second.
        circleView.b().b(0);
        if (currentSong != null)
            circleView.b().a((int) currentSong.getDuration());
        // Stop comes before start so repeated calls never leave two timers running.
        stopPositionTimer();
        startPositionTimer();
        int mWidth, mHeight;
        // Width and height both come from the same dimension, so the image is square before
        // CircleCrop is applied.
        mWidth = mHeight = getResources().getDimensionPixelSize(com.nordelor.mi.music.player.R.dimen.circle_cover_size);
        if (currentSong != null) {
            // The disk cache is off and the memory cache is skipped, so each call fetches the
            // image again and a changed picture for the same album id shows up.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(com.nordelor.mi.music.player.R.drawable.ic_songs_default)
                    .override(mWidth, mHeight)
                    .transform(circleCrop)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .priority(Priority.HIGH);
            // The Glide callbacks can arrive after onDestroy has set circleView to null, so each
            // callback checks for null first.
            Glide.with(this)
                    .load(MediaLibrary.getAlbumArtUri(currentSong.getAlbumId()))
                    .apply(options)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            if (circleView == null) return;
                            circleView.b().a(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            super.onLoadCleared(placeholder);
                            if (circleView == null) return;
                            circleView.b().b(null);
                        }
                    });
        }
    }

    /**
     * Builds fresh RemoteViews from StandardWidget and BigWidget and pushes them through
     * updateAppWidget(ComponentName, ...), which updates every placed instance of that provider.
     */
    private void updateWidgets() {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            ComponentName widgetComponent = new ComponentName(this, StandardWidget.class);
            int[] widgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);
            Intent update = new Intent(this, StandardWidget.class);
            update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
            appWidgetManager.updateAppWidget(widgetComponent, StandardWidget.buildRemoteViews(this));

            widgetComponent = new ComponentName(this, BigWidget.class);
            widgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);
            update = new Intent(this, StandardWidget.class);
            update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
            appWidgetManager.updateAppWidget(widgetComponent, BigWidget.buildRemoteViews(this));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * On O and later the channel is created again on every call. Creating a channel that already
     * exists does not add a second one. startForeground with the fixed id then replaces the
     * notification; callers follow with stopForeground(false) to keep it visible while paused, or
     * stopForeground(true) to remove it.
     */
    private void showNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID, "MusicPlayer", NotificationManager.IMPORTANCE_LOW
            );
            serviceChannel.enableVibration(false);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(serviceChannel);
            }
        }
        // Any runtime exception from building or posting the notification is logged and swallowed,
        // so playback state changes still go through.
        try {
            startForeground(NOTIFICATION_ID, MusicNotificationBuilder.buildNotification(this, mediaSession, isPlaying, currentSong));
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    /**
     * Without shuffle the index advances and wraps around: with 5 songs, index 2 becomes 3 and
     * index 4 becomes 0. With shuffle the next index comes from shuffleQueue. An empty playlist
     * does nothing.
     */
    private void playNext() {
        List<Song> playlist = PlaybackHelper.getPlaylist(this);
        if (playlist == null || playlist.size() <= 0) {
            return;
        }
        int pos = PlaybackHelper.getSongPosition(this);
        if (!PlaybackHelper.isShuffle(this)) {
            if (pos < playlist.size() - 1) {
                pos++;
            } else {
                pos = 0;
            }
        } else {
            // If the queue is still empty after PlaybackHelper.shuffleQueue, pos keeps the current
            // index and the current song starts again.
            if (shuffleQueue != null && shuffleQueue.size() > 0) {
                pos = shuffleQueue.remove(0);
            } else {
                PlaybackHelper.shuffleQueue(this);
                if (shuffleQueue != null && shuffleQueue.size() > 0) {
                    pos = shuffleQueue.remove(0);
                }
            }
        }
        playSongAt(playlist, pos);
        playCurrent();
    }

    /**
     * Loads currentSong into the player and starts it, then refreshes the recent list, the
     * handlers, the widgets and the circle view. The refresh steps also run when loading failed.
     */
    private void playCurrent() {
        if (currentSong == null) {
            return;
        }
        // onError leaves the player null. A new player gets fresh audio effects on its new
        // session, and the flag is reset so the listeners are attached below.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            setupAudioEffects();
            listenersAttached = false;
        }
        try {
            // Focus is requested before start, so the focus listener can pause or resume this
            // playback.
            requestAudioFocus();
            isPlaying = true;
            // setDataSource is only valid in the idle state, and the player may be prepared or
            // started with the previous song, so it is reset first.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(currentSong.getPath());
            // Only mode 1 makes the player loop; modes 0 and 2 rely on onCompletion to choose what
            // plays next.
            int repeat_mode = PlaybackHelper.getRepeatMode(this);
            if (repeat_mode == 1) {
                mediaPlayer.setLooping(true);
            } else if (repeat_mode == 2) {
                mediaPlayer.setLooping(false);
            } else {
                mediaPlayer.setLooping(false);
            }

            if (!this.listenersAttached) {
                mediaPlayer.setOnErrorListener(this);
            }
            // prepare is synchronous: it blocks until the file is ready and throws IOException for
            // an unreadable path, which lands in the catch below.
            mediaPlayer.prepare();
            if (!this.listenersAttached) {
                mediaPlayer.setOnCompletionListener(this);
            }
            mediaPlayer.start();
            showNotification();
            // Uses the same check and the same circleView.a(0, 300) call as
            // ACTION_SHOW_CIRCLE_MUSSIC.
            if (circleView != null && SettingsStore.isCircleMusic(this) && !circleView.e()) {
                circleView.a(0, 300);
            }
            playbackOk = true;
            isError = false;
            Logger.debug("fajfoafaff====11111");
        } catch (IOException e) {
            e.printStackTrace();
            isError = true;
            isPlaying = false;
            showNotification();
            stopForeground(true);
            Toast.makeText(this, getString(com.nordelor.mi.music.player.R.string.cannot_play_this_song), Toast.LENGTH_SHORT).show();
        }

        // Runs whether or not the song loaded.
        MediaLibrary.addRecentSong(this, currentSong);

        if (MainActivity.mainHandler != null) {
            MainActivity.mainHandler.sendEmptyMessage(1);
        }
        if (EdgeScreenService.messageHandler != null) {
            EdgeScreenService.messageHandler.sendEmptyMessage(EdgeScreenService.MSG_REFRESH_PLAYER);
        }
        updateWidgets();
        updateCircleView();
    }

    /**
     * Cycles the stored mode 0 → 2 → 1 → 0, for example 2 becomes 1. The running player's looping
     * flag is only ever set to false here; playCurrent sets looping from the stored mode the next
     * time it starts a song.
     */
    private void toggleRepeat() {
        int repeatOption = PlaybackHelper.getRepeatMode(this);
        final List<Song> playlist = PlaybackHelper.getPlaylist(this);
        if (repeatOption == 0) {
            if (mediaPlayer != null && playlist.size() != 1) {
                mediaPlayer.setLooping(false);
            }
            repeatOption = 2;
        } else if (repeatOption == 1) {
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(false);
            }
            repeatOption = 0;
        } else if (repeatOption == 2) {
            repeatOption = 1;
        }
        // Save this settings
        SongPreferences.setRepeat(this, repeatOption);

        if (MainActivity.mainHandler != null) {
            MainActivity.mainHandler.sendEmptyMessage(4);
        }
        if (EdgeScreenService.messageHandler != null) {
            EdgeScreenService.messageHandler.sendEmptyMessage(EdgeScreenService.MSG_REPEAT_CHANGED);
        }

        updateWidgets();
    }

    /**
     * When shuffle is turned on, the queue is built before the setting is saved, so the next skip
     * or completion already has indexes to take.
     */
    private void toggleShuffle() {
        boolean enable;
        if (PlaybackHelper.isShuffle(this)) {
            enable = false;
        } else {
            enable = true;
            PlaybackHelper.shuffleQueue(this);
        }

        SongPreferences.setShuffle(getApplicationContext(), enable);

        if (MainActivity.mainHandler != null) {
            MainActivity.mainHandler.sendEmptyMessage(5);
        }
        if (EdgeScreenService.messageHandler != null) {
            EdgeScreenService.messageHandler.sendEmptyMessage(EdgeScreenService.MSG_SHUFFLE_CHANGED);
        }

        updateWidgets();
    }

    /**
     * Without shuffle the index moves back and wraps: with 5 songs, index 0 becomes 5 and then 4.
     * With shuffle it takes the next queued index, the same one playNext would take, so it does
     * not go back through history.
     */
    private void playPrevious() {
        List<Song> playlist = PlaybackHelper.getPlaylist(this);
        if (playlist == null || playlist.size() <= 0) {
            return;
        }
        int pos = PlaybackHelper.getSongPosition(this);
        if (!PlaybackHelper.isShuffle(this)) {
            if (pos <= 0) {
                pos = playlist.size();
            }
            pos--;
        } else {
            if (shuffleQueue != null && shuffleQueue.size() > 0) {
                pos = shuffleQueue.remove(0);
            } else {
                PlaybackHelper.shuffleQueue(this);
                if (shuffleQueue != null && shuffleQueue.size() > 0) {
                    pos = shuffleQueue.remove(0);
                }
            }
        }
        playSongAt(playlist, pos);
        playCurrent();
    }

    /**
     * Replaces the player with a new one that holds the saved song, prepared but not started;
     * isPlaying is not changed. If no song is saved, it returns before touching the existing
     * player.
     */
    private void reloadPlayer() {
        // Reload current song
        currentSong = PlaybackHelper.getSavedSong(getApplicationContext());
        if (currentSong == null) {
            return;
        }

        // The old player is stopped and released before the static field is reused, so its native
        // resources are freed.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(currentSong.getPath());
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(this);
            isError = false;
            listenersAttached = true;
            playbackOk = true;

            // Effects are rebuilt after prepare because the new player has a new audio session id.
            setupAudioEffects();
        } catch (IOException e) {
            e.printStackTrace();
            isError = true;
            listenersAttached = false;
        }

        if (MainActivity.mainHandler != null) {
            MainActivity.mainHandler.sendEmptyMessage(1);
        }
        if (EdgeScreenService.messageHandler != null) {
            EdgeScreenService.messageHandler.sendEmptyMessage(EdgeScreenService.MSG_REFRESH_PLAYER);
        }

        updateWidgets();
    }

    /**
     * Both paths request AUDIOFOCUS_GAIN_TRANSIENT with audioFocusListener. On O and later,
     * delayed gain lets a request that cannot be granted now be granted later, and that later
     * grant reaches the listener as AUDIOFOCUS_GAIN.
     */
    private void requestAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(attributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(audioFocusListener)
                    .build();
            audioManager.requestAudioFocus(focusRequest);
        } else {
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    /**
     * Builds circleView with colors and icons from resources and registers this service through
     * both listener setters; onDestroy passes null to the same setters.
     */
    private void initCircleView() {
        circleView = new a_2.g_2(SongService.this)
                .j(ContextCompat.getColor(this, com.nordelor.mi.music.player.R.color.icon_active))
                .d(ContextCompat.getColor(this, com.nordelor.mi.music.player.R.color.icon_active))
                .b(ContextCompat.getColor(this, com.nordelor.mi.music.player.R.color.icon_active))
                .i(ContextCompat.getColor(this, com.nordelor.mi.music.player.R.color.icon_active))
                .k(ContextCompat.getColor(this, com.nordelor.mi.music.player.R.color.circle_progress))
                .l(ContextCompat.getColor(this, com.nordelor.mi.music.player.R.color.text_primary))
                .e(getResources().getDrawable(com.nordelor.mi.music.player.R.drawable.ic_circle_play))
                .c(getResources().getDrawable(com.nordelor.mi.music.player.R.drawable.ic_circle_pause))
                .d(getResources().getDrawable(com.nordelor.mi.music.player.R.drawable.ic_circle_previous))
                .b(getResources().getDrawable(com.nordelor.mi.music.player.R.drawable.ic_circle_next))
                .f(getResources().getDrawable(com.nordelor.mi.music.player.R.drawable.ic_circle_playlist))
                .a();
        circleView.b().a((a_2.j) this);
        circleView.b().a((a_2.l) this);
    }

    /**
     * Attaches equalizer, bass boost and reverb to the current player's session and loads their
     * levels and on/off state from stored preferences. It does nothing when there is no player.
     */
    private void setupAudioEffects() {
        if (mediaPlayer == null) {
            return;
        }
        // The previous reverb and bass boost are released before new ones are created for the
        // current session.
        if (presetReverb != null)
            presetReverb.release();
        if (bassBoost != null)
            bassBoost.release();
        try {
            equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
            bassBoost = new BassBoost(0, mediaPlayer.getAudioSessionId());
            BassBoost.Settings properties = bassBoost.getProperties();
            // These settings are built from the current properties with strength 52; setStrength
            // below then replaces that strength with the stored level.
            BassBoost.Settings settings = new BassBoost.Settings(properties.toString());
            settings.strength = 52;
            bassBoost.setProperties(settings);
            presetReverb = new PresetReverb(0, mediaPlayer.getAudioSessionId());
            presetReverb.setPreset(PresetReverb.PRESET_NONE);
            // The stored bass value is scaled by 52.63158 and truncated. For example, 10 becomes
            // (short) 526.3158 = 526.
            short bassStrength = (short) (SongPreferences.getEqBassStrength(getApplicationContext()) * 52.63158F);
            // Integer division: a stored 19 gives 19 * 6 / 19 = 6, and 10 gives 60 / 19 = 3. The
            // result is passed as the preset number.
            short reverbRoomSize = (short) (SongPreferences.getEqReverbPreset(getApplicationContext()) * 6 / 19);
            bassBoost.setStrength(bassStrength);
            presetReverb.setPreset(reverbRoomSize);

            int equalizerPresetNumber = SongPreferences.getEqPreset(getApplicationContext());
            // Values of 8 and above use five stored band levels instead of a built-in preset. Each
            // level is a string parsed with Short.parseShort; a value that does not parse throws
            // into the catch below.
            if (equalizerPresetNumber >= 8) { // user preset
                short sb_50_Hz = Short.parseShort(SongPreferences.getEqSeekbar60Hz(getApplicationContext()));
                short sb_170_Hz = Short.parseShort(SongPreferences.getEqSeekbar230Hz(getApplicationContext()));
                short sb_480_Hz = Short.parseShort(SongPreferences.getEqSeekbar910Hz(getApplicationContext()));
                short sb_1310_Hz = Short.parseShort(SongPreferences.getEqSeekbar3600Hz(getApplicationContext()));
                short sb_4500_Hz = Short.parseShort(SongPreferences.getEqSeekbar14000Hz(getApplicationContext()));

                equalizer.setBandLevel((short) 0, sb_50_Hz);
                equalizer.setBandLevel((short) 1, sb_170_Hz);
                equalizer.setBandLevel((short) 2, sb_480_Hz);
                equalizer.setBandLevel((short) 3, sb_1310_Hz);
                equalizer.setBandLevel((short) 4, sb_4500_Hz);

            } else {
                equalizer.usePreset((short) equalizerPresetNumber);
            }

            // The saved switch turns all three effects on or off together.
            if (SettingsStore.isEqualizerSwitchOn(this)) {
                bassBoost.setEnabled(true);
                presetReverb.setEnabled(true);
                equalizer.setEnabled(true);
            } else {
                bassBoost.setEnabled(false);
                presetReverb.setEnabled(false);
                equalizer.setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            SettingsStore.setEqualizerSwitch(getApplicationContext(), false);
        }
    }

    /**
     * Creates an active media session whose callbacks route hardware and transport controls to the
     * same private methods that the intent actions use. A failure here is only logged.
     */
    private void setupMediaSession() {
        try {
            mediaSession = new MediaSessionCompat(this, "MediaNotification");
            mediaSession.setActive(true);
            mediaSession.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                    KeyEvent mediaKey = (KeyEvent) mediaButtonEvent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                    if (mediaKey == null) {
                        return false;
                    }
                    int action = mediaKey.getAction();
                    final Handler handler = new Handler();
                    // Only ACTION_DOWN of the headset hook is counted; all other keys and actions
                    // go straight to return false.
                    if (mediaKey.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK && action == KeyEvent.ACTION_DOWN) {
                        clickCount++;
                        tapCount += 1;
                        // Single tap toggles play/pause, two or more taps skip to the next song
                        Runnable action2 = () -> {
                            if (tapCount == 1) {
                                ignoreNextPause = true;
                                togglePlayPause();
                            }
                            if (tapCount >= 2) {
                                playNext();
                            }
                            clickCount = 0;
                            tapCount = 0;
                        };
                        // Only the first press schedules the runnable. Later presses within the
                        // 500 ms only raise tapCount, which the runnable reads when it fires.
                        if (clickCount == 1) {
                            handler.postDelayed(action2, 500);
                        }
                    }
                    // Returns false, so the event is not reported as handled here.
                    return false;
                }

                @Override
                public void onPlay() {
                    // Consumes the one callback that ignoreNextPause marks, so a single tap that
                    // already toggled is not toggled a second time.
                    if (ignoreNextPause) {
                        ignoreNextPause = false;
                    } else if (!isPlaying) {
                        togglePlayPause();
                    }
                }

                @Override
                public void onPause() {
                    if (ignoreNextPause) {
                        ignoreNextPause = false;
                    } else if (isPlaying) {
                        togglePlayPause();
                    }
                }

                @Override
                public void onSkipToNext() {
                    playNext();
                }

                @Override
                public void onSkipToPrevious() {
                    playPrevious();
                }

                @Override
                public void onStop() {
                    // Stop only pauses; the player and the session stay alive.
                    if (isPlaying) {
                        togglePlayPause();
                    }
                }
            });
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the Timer's own thread, named LOG_TAG: after 1000 ms and then every 1000 ms it
     * passes the player position in milliseconds to circleView.
     */
    private void startPositionTimer() {
        positionTimer = new Timer(LOG_TAG);
        positionTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (circleView != null && mediaPlayer != null)
                    try {
                        circleView.b().b(mediaPlayer.getCurrentPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }, 1000, 1000);
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is set to null and
     * startPositionTimer always creates a new one.
     */
    private void stopPositionTimer() {
        if (positionTimer == null) {
            return;
        }
        positionTimer.cancel();
        positionTimer.purge();
        positionTimer = null;
    }

    // TOGGLE PLAY/PAUSE
    private void togglePlayPause() {
        // Pausing needs a player; without one nothing changes except the widget and circle refresh
        // at the end.
        if (isPlaying) {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                isPlaying = false;
                // A pause chosen by the user clears resumeOnFocus, so a later focus gain does not
                // restart playback. The transient-loss path sets it again after this call.
                resumeOnFocus = false;
                showNotification();
                // false keeps the paused notification visible while leaving the foreground state.
                stopForeground(false);

                if (MainActivity.mainHandler != null) {
                    MainActivity.mainHandler.sendEmptyMessage(3);
                }
                if (EdgeScreenService.messageHandler != null) {
                    EdgeScreenService.messageHandler.sendEmptyMessage(EdgeScreenService.MSG_SHOW_PAUSE_ICONS);
                }
            }
        } else { // RESUME PLAY
            // Resuming needs a prepared player; after a failed load or an error, the else branch
            // only shows a toast.
            if (mediaPlayer != null && !isError) {
                requestAudioFocus();
                mediaPlayer.start();
                isPlaying = true;
                showNotification();
                if (MainActivity.mainHandler != null) {
                    MainActivity.mainHandler.sendEmptyMessage(2);
                }
                if (EdgeScreenService.messageHandler != null) {
                    EdgeScreenService.messageHandler.sendEmptyMessage(EdgeScreenService.MSG_SHOW_PLAY_ICONS);
                }
                // One-time step: when the stored flag is set, the current song is added to the
                // recent list, message 15 is sent, and the flag is cleared so later resumes skip
                // this block.
                if (SettingsStore.isUpdateRecentInstallApp(getApplicationContext())) {
                    if (currentSong != null) {
                        MediaLibrary.addRecentSong(getApplicationContext(), currentSong);
                        if (MainActivity.mainHandler != null) {
                            MainActivity.mainHandler.sendEmptyMessage(15);
                        }
                    }
                    SettingsStore.setUpdateRecentInstallApp(getApplicationContext(), false);
                }
            } else {
                Toast.makeText(this, getString(com.nordelor.mi.music.player.R.string.error), Toast.LENGTH_SHORT).show();
            }
        }
        updateWidgets();
        updateCircleView();
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, so failures
     * are logged and skipped.
     */
    private void unregisterNoisyReceiver() {
        try {
            if (noisyReceiver != null) {
                unregisterReceiver(noisyReceiver);
            }
            if (headsetReceiver != null) {
                unregisterReceiver(headsetReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only acts when a song is loaded, and routes through PlaybackHelper.playNext rather than
     * calling playNext directly.
     */
    @Override
    public void j() {
        if (currentSong != null)
            PlaybackHelper.playNext(this);
    }

    /**
     * Routes through PlaybackHelper.togglePlayPause when a song is loaded and always returns
     * false.
     */
    @Override
    public boolean e() {
        if (currentSong != null)
            PlaybackHelper.togglePlayPause(this);
        return false;
    }

    /**
     * The remaining a_2 callbacks are empty, and c() always returns false.
     */
    @Override
    public void f() {

    }

    @Override
    public void g() {

    }

    @Override
    public void h() {

    }

    @Override
    public boolean c() {
        return false;
    }

    /**
     * Routes through PlaybackHelper.playPrevious when a song is loaded.
     */
    @Override
    public void b() {
        if (currentSong != null)
            PlaybackHelper.playPrevious(this);
    }

    @Override
    public void i() {

    }

    @Override
    public void a() {

    }

    @Override
    public void a(int i, int i2) {
    }

    @Override
    public void d() {

    }

    @Override
    public void a(@NonNull a_2.n nVar) {

    }

    /**
     * The service is only started with intents; binding returns null, so no client can bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Registers new receivers at runtime for the audio-becoming-noisy and headset-plug broadcasts,
     * replacing the previous references.
     */
    public void registerNoisyReceiver() {
        noisyReceiver = new NoisyAudioStreamReceiver();
        final IntentFilter noiseFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(noisyReceiver, noiseFilter);
        headsetReceiver = new HeadsetReceiver();
        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    /**
     * Chooses what plays after a track ends from the shuffle setting, the repeat mode and the
     * saved index, then refreshes the widgets and the circle view.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        boolean shuffle = PlaybackHelper.isShuffle(this);
        int repeat_mode = PlaybackHelper.getRepeatMode(this);
        int pos = PlaybackHelper.getSongPosition(this);
        List<Song> playlist = PlaybackHelper.getPlaylist(this);
        // A single-song playlist that failed to load is not retried.
        if (playlist.size() == 1 && isError)
            return;
        // onError returns false, so MediaPlayer calls onCompletion right after an error;
        // playbackOk is false at that point, so this returns without touching the released player.
        if (!playbackOk) return;
        if (shuffle) {
            // Mode 1 replays the same song unless it is in error.
            if (repeat_mode == 1) {
                if (!isError)
                    playCurrent();
            } else if (repeat_mode == 2) {
                // Mode 2 never stops: an empty queue is rebuilt first. A one-song playlist simply
                // replays.
                if (shuffleQueue.size() == 0) {
                    PlaybackHelper.shuffleQueue(this);
                }
                if (playlist.size() == 1) {
                    playCurrent();
                } else {
                    playSongAt(playlist, shuffleQueue.remove(0));
                    playCurrent();
                }
            } else {
                // Mode 0 with an exhausted queue rewinds and stops. It also rebuilds the queue so
                // the next round has indexes, and sends message 6.
                if (shuffleQueue == null || shuffleQueue.size() <= 0) {
                    mediaPlayer.seekTo(0);
                    isPlaying = false;
                    PlaybackHelper.shuffleQueue(this);
                    showNotification();
                    stopForeground(false);

                    if (MainActivity.mainHandler != null) {
                        MainActivity.mainHandler.sendEmptyMessage(6);
                    }
                    if (EdgeScreenService.messageHandler != null) {
                        EdgeScreenService.messageHandler.sendEmptyMessage(EdgeScreenService.MSG_PLAYBACK_STOPPED);
                    }
                } else {
                    playSongAt(playlist, shuffleQueue.remove(0));
                    playCurrent();
                }
            }
        } else {
            // Mode 0 without shuffle plays through once: with 5 songs, index 4 rewinds to the
            // start and stops instead of advancing.
            if (repeat_mode == 0) {
                if (pos < playlist.size() - 1) {
                    playSongAt(playlist, pos + 1);
                    playCurrent();
                } else {
                    mediaPlayer.seekTo(0);
                    isPlaying = false;
                    showNotification();
                    stopForeground(false);

                    if (MainActivity.mainHandler != null) {
                        MainActivity.mainHandler.sendEmptyMessage(6);
                    }
                    if (EdgeScreenService.messageHandler != null) {
                        EdgeScreenService.messageHandler.sendEmptyMessage(EdgeScreenService.MSG_PLAYBACK_STOPPED);
                    }
                }
            } else if (repeat_mode == 2) {
                // Mode 2 wraps: with 5 songs, index 4 moves on to index 0.
                if (pos < playlist.size() - 1) {
                    playSongAt(playlist, pos + 1);
                    playCurrent();
                } else {
                    playSongAt(playlist, 0);
                    playCurrent();
                }
            } else {
                if (!isError)
                    playCurrent();
            }
        }
        updateWidgets();
        updateCircleView();
    }

    /**
     * Sets up the player, receivers, visualizer, media session, audio manager and circle view.
     * onStartCommand depends on all of them, and requestAudioFocus in particular needs
     * audioManager.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        SettingsStore.setFirstHeadset(this, false);
        registerNoisyReceiver();
        currentSong = PlaybackHelper.getSavedSong(this);
        // The static player can survive from an earlier instance in the same process, so it is
        // stopped and released before a new one is made.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        try {
            mediaPlayer = new MediaPlayer();
            setupAudioEffects();
            // The saved song is prepared but not started, so the first toggle from a widget or the
            // notification can resume it.
            if (currentSong != null) {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(currentSong.getPath());
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(this);
                listenersAttached = true;
                isError = false;
                playbackOk = true;
            } else {
                listenersAttached = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            isError = true;
            listenersAttached = false;
        }

        // Uses the new player's session id even when preparing the song failed, since the player
        // object still exists.
        VisualizerManager.getInstance().init((AudioManager) getSystemService(Context.AUDIO_SERVICE), mediaPlayer.getAudioSessionId());
        VisualizerManager.getInstance().setAudioSessionId(mediaPlayer.getAudioSessionId());

        setupMediaSession();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        initCircleView();
        // Created after initCircleView but before any call to updateCircleView, which passes it to
        // Glide.
        circleCrop = new CircleCrop();
        // Before Lollipop, media buttons are received through a broadcast receiver with priority
        // 1000; onDestroy unregisters it on the same versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (mediaButtonReceiver == null) {
                final IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonReceiver = new MediaButtonIntentReceiver();
                filter.setPriority(1000);
                registerReceiver(mediaButtonReceiver, filter);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Gives up audio focus using the same audioFocusListener that requestAudioFocus
        // registered.
        if (audioManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setOnAudioFocusChangeListener(audioFocusListener)
                        .build();
                audioManager.abandonAudioFocusRequest(focusRequest);
            } else {
                audioManager.abandonAudioFocus(audioFocusListener);
            }
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        mediaSession.release();
        VisualizerManager.getInstance().release();
        unregisterNoisyReceiver();
        // Detaches this service from circleView before dropping it, so the view no longer calls
        // back into a destroyed service.
        if (circleView != null) {
            circleView.b().stop();
            circleView.b().a((a_2.j) null);
            circleView.b().a((a_2.l) null);
            circleView.d();
            circleView = null;
        }
        // The timer is stopped after the player is gone; its task checks for null, so a last tick
        // in between does nothing.
        stopPositionTimer();
        circleCrop = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            if (mediaButtonReceiver != null) {
                unregisterReceiver(mediaButtonReceiver);
            }
        super.onDestroy();
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        // Set before the guard, so onCompletion is blocked even when an error repeats.
        playbackOk = false;
        // Only the first error since the last successful prepare tears down the player and
        // notifies the UI.
        if (!isError) {
            isError = true;
            isPlaying = false;
            showNotification();
            stopForeground(true);

            if (mediaPlayer != null) {
                // stop() is refused in the error state; reset() is allowed in every state.
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (MainActivity.mainHandler != null) {
                MainActivity.mainHandler.sendEmptyMessage(17);
                // Message 17 is sent first, then message 3, the same code togglePlayPause sends on
                // pause.
                MainActivity.mainHandler.sendEmptyMessage(3);
            }
            if (EdgeScreenService.messageHandler != null) {
                EdgeScreenService.messageHandler.sendEmptyMessage(EdgeScreenService.MSG_REFRESH_PLAYER);
            }

            updateWidgets();
            updateCircleView();
        }
        // false means the error is not marked as handled, so MediaPlayer goes on to call
        // onCompletion.
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String action = intent.getAction();

        if (action != null) {
            switch (action) {
                case ACTION_NOW_PLAY:
                    playCurrent();
                    break;
                case ACTION_TOGGLE_PLAY_PAUSE:
                    togglePlayPause();
                    break;
                case ACTION_NEXT_SONG:
                    playNext();
                    break;
                case ACTION_PREVIOUS_SONG:
                    playPrevious();
                    break;
                case ACTION_SHUFFLE:
                    toggleShuffle();
                    break;
                case ACTION_REPEAT:
                    toggleRepeat();
                    break;
                // Seeks to the static seekPosition, so a caller must write that field before
                // sending this action.
                case ACTION_UPDATE_TIME_TASK:
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(seekPosition);
                    }
                    break;
                case ACTION_STOP_NOTIFICATION:
                    if (isPlaying) {
                        togglePlayPause();
                    }
                    stopForeground(true);
                    break;
                case ACTION_REFRESH_MEDIA_PLAYER:
                    reloadPlayer();
                    break;
                case ACTION_SHOW_CIRCLE_MUSSIC:
                    if (circleView != null && currentSong != null) {
                        if (!circleView.e() && SettingsStore.isCircleMusic(this))
                            circleView.a(0, 300);
                        updateCircleView();
                    }
                    break;
                case ACTION_HIDE_CIRCLE_MUSSIC:
                    if (circleView != null && circleView.e())
                        circleView.d();
                    break;
                case ACTION_REFRESH_VISUALIZER:
                    // A playback error leaves no player until the next song is loaded.
                    if (mediaPlayer != null) {
                        VisualizerManager.getInstance().init((AudioManager) getSystemService(Context.AUDIO_SERVICE), mediaPlayer.getAudioSessionId());
                        VisualizerManager.getInstance().setAudioSessionId(mediaPlayer.getAudioSessionId());
                    }
                    break;
                // Only sets the flag; togglePlayPause then refuses to resume until playCurrent or
                // reloadPlayer succeeds.
                case ACTION_CHECK_SONG_ERROR:
                    isError = true;
                    break;
                case ACTION_CHANGE_ALBUM_ART:
                    showNotification();
                    updateWidgets();
                    updateCircleView();
                    break;
                // reloadPlayer also stops and rebuilds the player from the saved song.
                case ACTION_UPDATE_WIDGET:
                    updateWidgets();
                    updateCircleView();
                    reloadPlayer();
                    break;
                case ACTION_REFRESH_EQUALIZER:
                    setupAudioEffects();
                    break;
            }
        }
        // START_NOT_STICKY: if the process is killed, the service is not recreated until the next
        // start request.
        return START_NOT_STICKY;
    }

    /**
     * Makes the song at pos current and saves both the song and its index. An index at or past the
     * end is ignored and leaves currentSong unchanged, so the following playCurrent plays the same
     * song again.
     */
    private void playSongAt(List<Song> playlist, int pos) {
        if (pos >= playlist.size()) {
            return;
        }
        currentSong = playlist.get(pos);
        PlaybackHelper.saveCurrentSong(this, currentSong);
        SongPreferences.setSongPosition(this, pos);
    }

}
