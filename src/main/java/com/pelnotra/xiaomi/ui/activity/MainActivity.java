/*
 * Hosts the library in R.id.myLayout, the player bar with a three-page pager, the drawer, and
 * screens stacked over containers with a back stack. The player is refreshed in two ways. A
 * one-second loop on progressHandler reads SongService.mediaPlayer into the seek bar. Numbered
 * messages on the static mainHandler run onMainMessage, which redraws the bar and then hands the
 * code to each attached fragment through dispatch. The sleep timer is an AlarmManager broadcast to
 * AlarmReceiver, and its minutes and switch are stored in SettingsStore.
 */
package com.pelnotra.xiaomi.ui.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.playback.PlaybackHelper;
import app.ui.fragment.AlbumArtFragment;
import app.ui.fragment.ArtistSongsFragment;
import app.ui.fragment.FavoritesFragment;
import app.ui.fragment.FolderSongsFragment;
import app.ui.fragment.HomeFragment;
import app.ui.fragment.LyricsFragment;
import app.ui.fragment.NowPlayingFragment;
import app.ui.fragment.SearchFragment;
import app.ui.fragment.SettingsFragment;
import app.ui.fragment.SongOfAlbumFragment;
import app.ui.fragment.SongOfGenresFragment;
import app.ui.fragment.SongOfPlaylistFragment;
import app.ui.fragment.ThemeFragment;
import app.ui.fragment.VisualizerFragment;
import app.util.DurationFormat;
import app.util.MediaLibrary;
import app.util.SettingsStore;
import app.util.ThemeTinter;
import app.util.ToastHelper;

import com.bumptech.glide.Glide;
import com.nordelor.mi.music.player.R;
import com.nordelor.mi.music.player.mainfactory.MainHandler;
import com.pelnotra.xiaomi.bean.Song;
import com.pelnotra.xiaomi.equalizer.EqualizerFragment;
import com.pelnotra.xiaomi.receiver.AlarmReceiver;
import com.pelnotra.xiaomi.service.SongService;

/**
 * The main screen: the library (HomeFragment) in R.id.myLayout, the player below it, the
 * navigation drawer, and R.id.fragmentEqualizer above the player for the equalizer, the queue and
 * shared lyrics. Its one static handler runs on the main looper while the activity lives, and the
 * service, receivers and screens send it numbered messages to keep the views in step.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set in onCreate and cleared in onDestroy, so code reading it at other times finds null. Each
     * message's what value is passed to onMainMessage.
     */
    public static Handler mainHandler;
    /**
     * The dialog lists these five durations followed by one extra item that turns the timer off.
     */
    private static final int[] SLEEP_MINUTES = {15, 30, 45, 60, 90};

    private DrawerLayout drawerLayout;
    private TextView titleText;
    private TextView artistText;
    private TextView positionText;
    private TextView durationText;
    private TextView sleepText;
    private ImageView artImage;
    private ImageView playButton;
    private ImageView repeatButton;
    private ImageView shuffleButton;
    private ImageView favoriteButton;
    private SeekBar seekBar;
    private final Handler progressHandler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every 1000 ms after each update. Only onDestroy's removeCallbacks ends the
     * loop.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            progressHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // onCreate itself runs on the main looper, so any message queued while it runs is handled
        // only after it returns, when the views below are bound.
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onMainMessage(msg.what);
            }
        };
        drawerLayout = findViewById(R.id.drawerLayout);
        titleText = findViewById(R.id.tvTitlePlayer);
        artistText = findViewById(R.id.tvArtistPlayer);
        positionText = findViewById(R.id.tvPositionPlayer);
        durationText = findViewById(R.id.tvDurationPlayer);
        sleepText = findViewById(R.id.tvSleepTimer);
        artImage = findViewById(R.id.imgSongPlayer);
        playButton = findViewById(R.id.ivPlayPlayer);
        repeatButton = findViewById(R.id.ivRepeatPlayer);
        shuffleButton = findViewById(R.id.ivShufflePlayer);
        favoriteButton = findViewById(R.id.ivFavoritePlayer);
        seekBar = findViewById(R.id.seekBarPlayer);
        // One listener serves all player buttons and drawer items; onClick tells them apart by
        // view id.
        for (int id : new int[]{R.id.ivPlayPlayer, R.id.ivPreviousPlayer, R.id.ivNextPlayer, R.id.ivRepeatPlayer,
                R.id.ivShufflePlayer, R.id.ivFavoritePlayer, R.id.ivQueuePlayer, R.id.navEqualizer,
                R.id.navTheme, R.id.navSettings, R.id.navSleepTimer}) {
            findViewById(id).setOnClickListener(this);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // updateProgress also calls setProgress every second, which fires this callback
                // with fromUser false. Ignoring those calls keeps the loop from starting a seek of
                // its own.
                if (fromUser) {
                    // The value is a position in ms, because updatePlayerViews sets the bar's max
                    // to the song duration in ms. It is left in the static field, and the service
                    // is then started with the action.
                    SongService.seekPosition = progress;
                    startService(new Intent(MainActivity.this, SongService.class)
                            .setAction(SongService.ACTION_UPDATE_TIME_TASK));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        ViewPager playerPager = findViewById(R.id.viewPagerPlayer);
        // Page 0 shows album art, 1 lyrics and 2 the visualizer. Any other position also gets
        // album art.
        playerPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 1) return new LyricsFragment();
                if (position == 2) return new VisualizerFragment();
                return new AlbumArtFragment();
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        // After a recreation the fragment manager restores HomeFragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.myLayout, new HomeFragment()).commit();
        }
        // Fills the bar and the timer text once, before any message or tick arrives.
        updatePlayerViews();
        updateSleepTimerText();
        progressHandler.post(progressUpdater);
        MainHandler.checkUpdate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainHandler.showOnResume(this, "MiMusic_Full_Start");
    }

    /** Adds the fragment over the container, with back stack, so Back returns to what was there. */
    public void openFragment(int containerId, Fragment fragment) {
        // Uses add rather than replace, so the screen underneath stays alive and reappears
        // unchanged when Back pops this entry.
        getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void pushFragment(int containerId, Fragment fragment) {
        openFragment(containerId, fragment);
    }

    public void openNavigationDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer, then pops a stacked screen, and only on the bare main
        // screen goes to the exit path.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            // Leaving the main screen shows the goodbye view, then finishes.
            MainHandler.showExitAds(this, "MiMusic_Full_Exit", "layoutExit");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivPlayPlayer:
                PlaybackHelper.togglePlayPause(this);
                break;
            case R.id.ivPreviousPlayer:
                PlaybackHelper.playPrevious(this);
                break;
            case R.id.ivNextPlayer:
                PlaybackHelper.playNext(this);
                break;
            case R.id.ivRepeatPlayer:
                PlaybackHelper.repeat(this);
                break;
            case R.id.ivShufflePlayer:
                PlaybackHelper.shuffle(this);
                break;
            case R.id.ivFavoritePlayer:
                toggleFavorite();
                break;
            case R.id.ivQueuePlayer:
                openFragment(R.id.fragmentEqualizer, new NowPlayingFragment());
                break;
            case R.id.navEqualizer:
                openFromDrawer(new EqualizerFragment(), R.id.fragmentEqualizer);
                break;
            case R.id.navTheme:
                openFromDrawer(new ThemeFragment(), R.id.myLayout);
                break;
            case R.id.navSettings:
                openFromDrawer(new SettingsFragment(), R.id.myLayout);
                break;
            case R.id.navSleepTimer:
                drawerLayout.closeDrawer(GravityCompat.START);
                showSleepTimerDialog();
                break;
        }
    }

    private void openFromDrawer(Fragment fragment, int containerId) {
        drawerLayout.closeDrawer(GravityCompat.START);
        openFragment(containerId, fragment);
    }

    private void toggleFavorite() {
        // With nothing playing there is no song to mark, so the button does nothing.
        Song song = SongService.currentSong;
        if (song == null) {
            return;
        }
        if (PlaybackHelper.isFavorite(this, song)) {
            MediaLibrary.removeFavorite(this, song);
            ToastHelper.showCustomToast(this, getString(R.string.removed_from_favorite));
        } else {
            // The song menu's message for each of addFavorite's answers.
            String result = MediaLibrary.addFavorite(this, song);
            ToastHelper.showCustomToast(this, getString(result.equals("ADD_SONG_ERROR") ? R.string.error
                    : result.equals("ADD_SONG_AVAILABLE") ? R.string.song_available_favorite : R.string.added_favorites));
        }
        // Called directly instead of posted, so the bar's alpha and any open FavoritesFragment
        // update before this click returns.
        onMainMessage(8);
    }

    private void showSleepTimerDialog() {
        // Six items in all. A tap on index 0..4 sets that many minutes, and index 5 cancels.
        String[] items = new String[SLEEP_MINUTES.length + 1];
        for (int i = 0; i < SLEEP_MINUTES.length; i++) {
            items[i] = getString(R.string.sleep_minutes, SLEEP_MINUTES[i]);
        }
        items[SLEEP_MINUTES.length] = getString(R.string.sleep_off);
        new AlertDialog.Builder(this)
                .setTitle(R.string.sleep_timer)
                .setItems(items, (dialog, which) -> {
                    if (which < SLEEP_MINUTES.length) {
                        setSleepTimer(SLEEP_MINUTES[which]);
                    } else {
                        cancelSleepTimer();
                    }
                })
                .show();
    }

    private PendingIntent sleepIntent() {
        // The same request code and the same target intent give an equal PendingIntent each time.
        // So cancel finds the alarm that set made, and a new set replaces the earlier one.
        return PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void setSleepTimer(int minutes) {
        // The L suffix keeps the product in long arithmetic; 15 minutes adds 900,000 ms to the
        // wall-clock time.
        long triggerAt = System.currentTimeMillis() + minutes * 60_000L;
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device if it sleeps when the alarm is due.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, sleepIntent());
        SettingsStore.setAlarmTime(this, minutes);
        // The absolute trigger time is stored next to the chosen minutes.
        SettingsStore.setOldTimer(this, triggerAt);
        SettingsStore.setAlarmSwitch(this, true);
        updateSleepTimerText();
    }

    private void cancelSleepTimer() {
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(sleepIntent());
        SettingsStore.setAlarmSwitch(this, false);
        SettingsStore.setAlarmTime(this, 1);
        updateSleepTimerText();
    }

    private void updateSleepTimerText() {
        // Shows the chosen number of minutes, not the time left.
        sleepText.setText(SettingsStore.isAlarmSwitchOn(this)
                ? getString(R.string.sleep_minutes, SettingsStore.getAlarmTime(this))
                : getString(R.string.sleep_off));
    }

    private void updateProgress() {
        // Both static fields must be set before the player is read.
        if (SongService.mediaPlayer != null && SongService.currentSong != null) {
            try {
                // MediaPlayer throws IllegalStateException here when it is not in a playable
                // state. Catching it keeps the one-second loop running.
                int position = SongService.mediaPlayer.getCurrentPosition();
                seekBar.setProgress(position);
                positionText.setText(DurationFormat.formatDuration(position));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    private void updatePlayerViews() {
        Song song = SongService.currentSong;
        if (song == null) {
            // With no song in the service, for example right after start, the last saved song
            // fills the bar.
            song = PlaybackHelper.getSavedSong(this);
        }
        if (song != null) {
            titleText.setText(song.getTitle());
            artistText.setText(song.getArtist());
            // Durations are in ms, so a 3:25 song gives a max of 205,000, matching the positions
            // updateProgress writes.
            seekBar.setMax((int) song.getDuration());
            durationText.setText(DurationFormat.formatDuration(song.getDuration()));
            Glide.with(this).load(MediaLibrary.getAlbumArtUri(song.getAlbumId()))
                    .placeholder(R.drawable.ic_songs_default).into(artImage);
        }
        playButton.setImageResource(SongService.isPlaying ? R.drawable.ic_play : R.drawable.ic_pause);
        int repeat = PlaybackHelper.getRepeatMode(this);
        // Repeat mode 1 shows repeat one, 2 shows repeat all, and any other value shows no repeat.
        repeatButton.setImageResource(repeat == 1 ? R.drawable.ic_repeat_one
                : repeat == 2 ? R.drawable.ic_repeat_all : R.drawable.ic_repeat_none);
        shuffleButton.setImageResource(PlaybackHelper.isShuffle(this) ? R.drawable.ic_shuffle : R.drawable.ic_shuffle_none);
        // The button is dimmed to 35% when the song is not a favourite or there is no song at all.
        favoriteButton.setAlpha(song != null && PlaybackHelper.isFavorite(this, song) ? 1f : 0.35f);
        ThemeTinter.tintViews(this, titleText);
    }

    /**
     * Three codes act on this screen first: 17 shows a cannot-play toast, 14 rereads the timer
     * text, and 6 resets the position to 0. Every code then redraws the bar and reaches each
     * attached fragment.
     */
    private void onMainMessage(int what) {
        if (what == 17) {
            ToastHelper.showCustomToast(this, getString(R.string.cannot_play_this_song));
        }
        if (what == 14) {
            updateSleepTimerText();
        }
        if (what == 6) {
            seekBar.setProgress(0);
            positionText.setText(DurationFormat.formatDuration(0));
        }
        updatePlayerViews();
        // Only fragments of this activity's own manager are listed; fragments inside another
        // fragment's child manager are not reached.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                dispatch(fragment, what);
            }
        }
    }

    /** Passes a message on to one attached screen, as each sender expects. */
    private void dispatch(Fragment f, int what) {
        // Codes without a case here, such as 14 and 17, reach no fragment. A fragment that matches
        // no check for its code is left as it is.
        switch (what) {
            case 1:
                if (f instanceof AlbumArtFragment) ((AlbumArtFragment) f).refreshSongImage();
                if (f instanceof LyricsFragment) ((LyricsFragment) f).reloadLyrics();
                if (f instanceof HomeFragment) ((HomeFragment) f).onSongChanged();
                if (f instanceof NowPlayingFragment) ((NowPlayingFragment) f).onSongChanged();
                if (f instanceof FavoritesFragment) ((FavoritesFragment) f).markCurrentSongs();
                if (f instanceof SearchFragment) ((SearchFragment) f).syncPlayingSong();
                if (f instanceof ArtistSongsFragment) ((ArtistSongsFragment) f).syncPlayingSong();
                if (f instanceof FolderSongsFragment) ((FolderSongsFragment) f).syncPlayingSong();
                if (f instanceof SongOfAlbumFragment) ((SongOfAlbumFragment) f).refreshNowPlaying();
                if (f instanceof SongOfGenresFragment) ((SongOfGenresFragment) f).highlightPlayingSongs();
                if (f instanceof SongOfPlaylistFragment) ((SongOfPlaylistFragment) f).updatePlayingSongIndex();
                break;
            case 2:
                if (f instanceof NowPlayingFragment) ((NowPlayingFragment) f).showPlayingSong();
                if (f instanceof HomeFragment) ((HomeFragment) f).showPlayingSong();
                if (f instanceof ArtistSongsFragment) ((ArtistSongsFragment) f).highlightPlayingSong();
                if (f instanceof FolderSongsFragment) ((FolderSongsFragment) f).highlightPlayingSong();
                if (f instanceof SongOfAlbumFragment) ((SongOfAlbumFragment) f).markNowPlayingRows();
                if (f instanceof SongOfGenresFragment) ((SongOfGenresFragment) f).highlightPlayingSong();
                if (f instanceof SongOfPlaylistFragment) ((SongOfPlaylistFragment) f).updatePlayingSongPosition();
                if (f instanceof SearchFragment) ((SearchFragment) f).highlightPlayingSong();
                if (f instanceof FavoritesFragment) ((FavoritesFragment) f).scrollToPlayingSong();
                break;
            case 3:
                if (f instanceof NowPlayingFragment) ((NowPlayingFragment) f).showPausedSong();
                if (f instanceof HomeFragment) ((HomeFragment) f).showPausedSong();
                if (f instanceof ArtistSongsFragment) ((ArtistSongsFragment) f).scrollToPlayingSong();
                if (f instanceof FolderSongsFragment) ((FolderSongsFragment) f).scrollToPlayingSong();
                if (f instanceof SongOfAlbumFragment) ((SongOfAlbumFragment) f).scrollToNowPlaying();
                if (f instanceof SongOfGenresFragment) ((SongOfGenresFragment) f).highlightPlayingSongOnce();
                if (f instanceof SongOfPlaylistFragment) ((SongOfPlaylistFragment) f).updatePlayingSongFirst();
                if (f instanceof SearchFragment) ((SearchFragment) f).highlightPlayingSongFirst();
                if (f instanceof FavoritesFragment) ((FavoritesFragment) f).scrollToCurrentSong();
                break;
            case 4:
                if (f instanceof NowPlayingFragment) ((NowPlayingFragment) f).updateRepeatIcon();
                break;
            case 5:
                if (f instanceof NowPlayingFragment) ((NowPlayingFragment) f).updateShuffleIcon();
                break;
            case 6:
                if (f instanceof NowPlayingFragment) ((NowPlayingFragment) f).onSongStarted();
                if (f instanceof HomeFragment) ((HomeFragment) f).onSongStarted();
                break;
            case 7:
                if (f instanceof HomeFragment) ((HomeFragment) f).refreshPlaylistFragment();
                break;
            case 8:
                if (f instanceof FavoritesFragment) ((FavoritesFragment) f).reloadSongs();
                break;
            case 9:
                if (f instanceof SongOfPlaylistFragment) ((SongOfPlaylistFragment) f).reloadSongs();
                if (f instanceof HomeFragment) ((HomeFragment) f).refreshPlaylistFragment();
                break;
            case 11:
                if (f instanceof NowPlayingFragment) ((NowPlayingFragment) f).reloadSongs();
                break;
            case 12:
                if (f instanceof HomeFragment) ((HomeFragment) f).updateSongFragments();
                // Codes 12 and 13 both reload the open detail list through reloadDetail. Code 13
                // also reloads home, favourites, the queue and search.
                reloadDetail(f);
                break;
            case 13:
                if (f instanceof HomeFragment) ((HomeFragment) f).refreshAllFragments();
                if (f instanceof FavoritesFragment) ((FavoritesFragment) f).reloadSongs();
                if (f instanceof NowPlayingFragment) ((NowPlayingFragment) f).reloadSongs();
                if (f instanceof SearchFragment) ((SearchFragment) f).startSongLoad();
                reloadDetail(f);
                break;
            case 15:
                if (f instanceof HomeFragment) ((HomeFragment) f).refreshRecentlyFragment();
                break;
            case 18:
                if (f instanceof HomeFragment) ((HomeFragment) f).refreshHomeTheme();
                if (f instanceof SettingsFragment) ((SettingsFragment) f).refreshSwitches();
                if (f instanceof LyricsFragment) ((LyricsFragment) f).applyShareButtonTheme();
                if (f instanceof AlbumArtFragment) ((AlbumArtFragment) f).applyTheme();
                break;
        }
    }

    /**
     * Each open detail screen reloads its songs; fragments of any other type are passed over.
     */
    private void reloadDetail(Fragment f) {
        if (f instanceof ArtistSongsFragment) ((ArtistSongsFragment) f).reloadSongs();
        if (f instanceof FolderSongsFragment) ((FolderSongsFragment) f).loadSongs();
        if (f instanceof SongOfAlbumFragment) ((SongOfAlbumFragment) f).refreshSongs();
        if (f instanceof SongOfGenresFragment) ((SongOfGenresFragment) f).reloadSongs();
        if (f instanceof SongOfPlaylistFragment) ((SongOfPlaylistFragment) f).reloadSongs();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Stops the tick loop, which would otherwise keep this activity reachable and keep writing
        // to its views.
        progressHandler.removeCallbacks(progressUpdater);
        // Drops the static reference so the destroyed activity is not kept reachable through it.
        mainHandler = null;
        super.onDestroy();
    }
}
