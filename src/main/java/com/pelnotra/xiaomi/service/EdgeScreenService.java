/*
 * Shows a floating music-player panel over other apps from a foreground service. onCreate posts an
 * ongoing notification and then adds two overlay windows: a small edge icon that opens the panel
 * when touched, and a full-screen panel that starts hidden and holds a two-page ViewPager. The
 * inner pager adapter builds both pages and reads playback state from SongService's static fields
 * and from PlaybackHelper. It sends user actions back through PlaybackHelper, or as intents to
 * SongService. Other code pushes state changes in through the static messageHandler using the MSG_
 * codes, while page two polls the player position every 100 ms to move its seek bar. onDestroy
 * removes both windows, stops the poller and clears the handler.
 */
package com.pelnotra.xiaomi.service;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.playback.PlaybackHelper;
import app.ui.adapter.EdgeSongAdapter;
import app.util.DurationFormat;
import app.util.Logger;
import app.util.MediaLibrary;
import app.util.SettingsStore;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.bean.DisplayConfig;
import com.pelnotra.xiaomi.bean.Song;
import com.pelnotra.xiaomi.ui.activity.MainActivity;
import com.pelnotra.xiaomi.ui.view.BackButtonAwareLayout;
import com.pelnotra.xiaomi.ui.view.VerticalTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Clients cannot bind to this service. It exists to own the overlay windows, which are built once
 * in onCreate and torn down in onDestroy, so repeated start requests never add duplicate windows.
 */
@SuppressLint("Registered")
public class EdgeScreenService extends Service {
    /**
     * Set in createOverlayViews and used again by removeOverlayViews, which checks it for null in
     * case overlay creation never ran.
     */
    private WindowManager windowManager;
    /**
     * Root view of the small edge-icon window. It is inflated without a parent because the window
     * manager, not a view group, hosts it.
     */
    private View iconLayout;
    private ImageView edgeIconImage;
    /**
     * Root of the full-screen panel window. Its visibility alone decides whether the player is on
     * screen, and it starts as GONE.
     */
    private BackButtonAwareLayout panelLayout;
    private ViewPager viewPager;
    private EdgePagerAdapter pagerAdapter;
    /**
     * Window parameters for the icon and panel windows. Both are built in createOverlayViews
     * before either view is added.
     */
    private WindowManager.LayoutParams iconLayoutParams, panelLayoutParams;

    /**
     * Static so that playback code elsewhere can post MSG_ codes here. It is replaced each time an
     * EdgePagerAdapter is constructed and set to null in onDestroy, so senders have to check it
     * for null before use.
     */
    public static Handler messageHandler;
    /**
     * Values of Message.what that messageHandler understands. Any other value falls through its
     * switch and is ignored.
     */
    public static final int MSG_REFRESH_PLAYER = 1;
    public static final int MSG_SHOW_PLAY_ICONS = 2;
    public static final int MSG_SHOW_PAUSE_ICONS = 3;
    public static final int MSG_REPEAT_CHANGED = 4;
    public static final int MSG_SHUFFLE_CHANGED = 5;
    public static final int MSG_PLAYBACK_STOPPED = 6;
    public static final int MSG_FAVORITE_CHANGED = 7;
    public static final int MSG_SONG_LIST_CHANGED = 8;
    public static final int MSG_THEME_CHANGED = 9;

    /**
     * Builds and drives the two pager pages and handles every click on both of them. Page one
     * (position 0) is a compact player with title, art and control buttons. Page two (position 1)
     * adds blurred art, a seek bar with time labels, a volume panel and the playlist. A page's
     * view fields stay null until that page is inflated, which is why nearly every update method
     * checks them before use.
     */
    private class EdgePagerAdapter extends PagerAdapter implements View.OnClickListener {
        private VerticalTextView titleText1;
        private TextView titleText2;
        private View edgeLayout1;
        private View pageRoot1;
        private View pageRoot2;
        private View volumeDialog;
        private View volumePanel;
        private View hideVolumeLayout;
        private ViewGroup pageView1;
        private ViewGroup pageView2;
        private CircleImageView songArt1;
        private CircleImageView songArt2;
        private ImageView favoriteButton1;
        private ImageView favoriteButton2;
        private ImageView repeatButton1;
        private ImageView repeatButton2;

        private ImageView volumeIcon1;
        private ImageView volumeIcon2;

        private TextView slidingTipText;
        private ImageView shuffleButton1;
        private ImageView shuffleButton2;
        private ImageView playButton1;
        private ImageView playButton2;
        private ImageView nextButton1;
        private ImageView nextButton2;
        private ImageView prevButton1;
        private ImageView prevButton2;
        private ImageView blurredArt;
        private RecyclerView songList;
        private SeekBar volumeSeekBar;
        private ImageView volumeButton;
        private TextView seekEndText;
        private SeekBar seekBar;
        private TextView seekStartText;
        private ImageView alarmIcon;
        /**
         * Starts empty and is replaced in setupPage2 by the list from PlaybackHelper. After that,
         * reloadSongList changes this same object in place.
         */
        private List<Song> songs = new ArrayList<>();
        private EdgeSongAdapter songListAdapter;
        /**
         * A Handler created without a Looper argument uses the Looper of the thread that creates
         * the adapter, here the main thread from onCreate. The poller therefore runs there and may
         * update views.
         */
        private Handler progressHandler = new Handler();
        /**
         * Built at the end of setupPage2, so it is null until page two exists. Every place that
         * posts it checks for this.
         */
        private Runnable progressUpdater;

        /**
         * Constructing the adapter also installs the static messageHandler, so messages can arrive
         * as soon as the pager exists.
         */
        private EdgePagerAdapter() {
            initMessageHandler();
        }

        /**
         * Runs on a theme change and reapplies every theme-dependent tint on both pages. The seek
         * bar and the first play button take the accent colour directly, because none of the
         * update helpers tints them.
         */
        private void refreshAllTints() {
            updateFavoriteTint2();
            updateFavoriteTint1();
            updateRepeatIcon2();
            updateRepeatIcon1();
            updateShuffleTint2();
            updateShuffleTint1();
            updateVolumeTints();

            DisplayConfig theme = PlaybackHelper.getCurrentTheme(getApplicationContext());
            int color = ContextCompat.getColor(EdgeScreenService.this, theme.getAccentColor());
            if (seekBar != null) {
                seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
            if (playButton1 != null) {
                playButton1.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }

        /**
         * For position 0 or 1, inflates that page, wires its views, fills them from the current
         * song, applies the tints and adds the page to the container. The page view itself is
         * returned as the page key, which isViewFromObject depends on. getCount limits positions
         * to 0 and 1, so the null return is never reached through the pager.
         */
        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(EdgeScreenService.this);
            List<DisplayConfig> themeList = PlaybackHelper.getThemes();
            // Reads the theme by its stored index instead of through getCurrentTheme. The index
            // has to be valid for the list from getThemes, or get throws.
            int themePosition = SettingsStore.getThemePosition(EdgeScreenService.this);
            DisplayConfig theme = themeList.get(themePosition);
            int color = ContextCompat.getColor(EdgeScreenService.this, theme.getAccentColor());
            if (position == 0) {
                pageView1 = (ViewGroup) inflater.inflate(R.layout.layout_edge_pager_1, container, false);
                setupPage1(pageView1);
                updatePage1();
                updateShuffleTint1();
                updateRepeatIcon1();
                updateFavoriteTint1();
                container.addView(pageView1);
                if (playButton1 != null) {
                    playButton1.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
                return pageView1;
            } else if (position == 1) {
                pageView2 = (ViewGroup) inflater.inflate(R.layout.layout_edge_pager_2, container, false);
                setupPage2(pageView2);
                updatePage2();
                updateShuffleTint2();
                updateRepeatIcon2();
                updateFavoriteTint2();
                // The position poller starts only when a song is loaded. progressUpdater was
                // created by setupPage2 just above, so it is not null here.
                if (SongService.currentSong != null) {
                    if (progressHandler != null && progressUpdater != null) {
                        progressHandler.postDelayed(progressUpdater, 100);
                    }
                }
                container.addView(pageView2);
                return pageView2;
            }
            return null;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Matches by identity because instantiateItem returns the page view as its own key.
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object obj) {
            // Detaches the page view from the pager. Its view fields keep pointing at the old
            // views until the page is inflated again.
            container.removeView((View) obj);
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two positions instantiateItem handles.
            return 2;
        }

        /**
         * Stores page one's views in the fields shared with the update methods, starts the
         * animated hint, attaches the swipe-fade listener to the pager and sends every click on
         * the page to this adapter's onClick.
         */
        private void setupPage1(ViewGroup view) {
            pageRoot1 = view.findViewById(R.id.parentEdgePager1);
            edgeLayout1 = view.findViewById(R.id.layoutEdge1);
            slidingTipText = view.findViewById(R.id.sliding_tip_edge);
            songArt1 = view.findViewById(R.id.ivSongEdge1);
            nextButton1 = view.findViewById(R.id.ivNextEdge1);
            playButton1 = view.findViewById(R.id.ivPlayEdge1);
            prevButton1 = view.findViewById(R.id.ivPreEdge1);
            favoriteButton1 = view.findViewById(R.id.ivFavoriteEdge1);
            repeatButton1 = view.findViewById(R.id.ivRepeatEdge1);
            shuffleButton1 = view.findViewById(R.id.ivShuffleEdge1);
            titleText1 = view.findViewById(R.id.tvTitleEdge1);
            // The left compound drawable (index 0) of the hint text has to be an AnimationDrawable
            // for this cast to work. If there is no left drawable the value is null and the
            // animation is simply not started.
            AnimationDrawable animationDrawable = (AnimationDrawable) slidingTipText.getCompoundDrawables()[0];
            if (animationDrawable != null) {
                animationDrawable.start();
            }
            viewPager.addOnPageChangeListener(new PageChangeListener1());
            // Tapping the background of page one slides the panel away (see onClick).
            pageRoot1.setOnClickListener(this);
            edgeLayout1.setOnClickListener(this);
            nextButton1.setOnClickListener(this);
            playButton1.setOnClickListener(this);
            prevButton1.setOnClickListener(this);
            favoriteButton1.setOnClickListener(this);
            repeatButton1.setOnClickListener(this);
            shuffleButton1.setOnClickListener(this);
        }

        /**
         * Stores page two's views in the shared fields, fills the playlist, sends clicks to
         * onClick, then wires the volume bar, the seek bar and the position poller, and finally
         * applies the accent tints.
         */
        private void setupPage2(ViewGroup view) {
            pageRoot2 = view.findViewById(R.id.parentEdgePager2);
            volumeDialog = view.findViewById(R.id.parentDialogVolume);
            volumePanel = view.findViewById(R.id.layoutEdgeVolume);
            hideVolumeLayout = view.findViewById(R.id.layoutHideVolume);
            volumeSeekBar = view.findViewById(R.id.seekBarChangeVolume);
            blurredArt = view.findViewById(R.id.album_art_blurred);
            songArt2 = view.findViewById(R.id.ivSongEdge2);
            titleText2 = view.findViewById(R.id.tvTitleEdge2);
            seekStartText = view.findViewById(R.id.tvSeekbarEdgeStart);
            seekEndText = view.findViewById(R.id.tvSeekbarEdgeEnd);
            seekBar = view.findViewById(R.id.seekBarEdge);
            alarmIcon = view.findViewById(R.id.ivAlarmEdge);
            repeatButton2 = view.findViewById(R.id.ivRepeatEdge2);
            shuffleButton2 = view.findViewById(R.id.ivShuffleEdge2);
            prevButton2 = view.findViewById(R.id.ivPreEdge2);
            playButton2 = view.findViewById(R.id.ivPlayEdge2);
            nextButton2 = view.findViewById(R.id.ivNextEdge2);
            volumeButton = view.findViewById(R.id.ivVolumeEdge);
            volumeIcon1 = view.findViewById(R.id.imgVolume1);
            volumeIcon2 = view.findViewById(R.id.imgVolume2);
            favoriteButton2 = view.findViewById(R.id.ivFavoriteEdge2);
            songList = view.findViewById(R.id.rvEdge);
            // The adapter receives this exact list object. reloadSongList later changes its
            // contents in place, so the adapter keeps seeing current data.
            songs = PlaybackHelper.getPlaylist(EdgeScreenService.this);
            songListAdapter = new EdgeSongAdapter(EdgeScreenService.this, songs);
            songList.setLayoutManager(new LinearLayoutManager(EdgeScreenService.this));
            songList.setAdapter(songListAdapter);
            pageRoot2.setOnClickListener(this);
            volumeDialog.setOnClickListener(this);
            hideVolumeLayout.setOnClickListener(this);
            alarmIcon.setOnClickListener(this);
            repeatButton2.setOnClickListener(this);
            shuffleButton2.setOnClickListener(this);
            prevButton2.setOnClickListener(this);
            playButton2.setOnClickListener(this);
            nextButton2.setOnClickListener(this);
            volumeButton.setOnClickListener(this);
            favoriteButton2.setOnClickListener(this);
            // If anything in the volume setup throws, for example a null AudioManager, the
            // exception is logged and the volume bar stays unwired. The rest of the page setup
            // still runs.
            try {
                final AudioManager audioManager = (AudioManager) EdgeScreenService.this.getSystemService(Context.AUDIO_SERVICE);
                // The bar's range equals the music stream's number of volume steps, so progress
                // maps one-to-one to the volume index. For example, with a maximum of 15, dragging
                // the bar to 7 sets the stream volume to 7.
                volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                volumeSeekBar.setProgress(current);
                volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // This also runs when code calls setProgress (fromUser is false) and
                        // writes back the value that was just read. A flags value of 0 means the
                        // system volume UI is not shown.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Drives the playback position bar, which both the user and the poller move.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Any change to the bar cancels a pending poll, whether it comes from a user
                    // drag or from the poller's own setProgress. The poller posts itself again
                    // after calling setProgress, so it keeps running, while a drag stops the
                    // updates until the finger is released.
                    progressHandler.removeCallbacks(progressUpdater);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    try {
                        // Stops polling so the bar is not moved back to the old playback position
                        // while the release is being handled.
                        progressHandler.removeCallbacks(progressUpdater);
                        // The song value is read through getDuration() and used as the track
                        // length in milliseconds; with no current song it falls back to 0, which
                        // the percent conversion below then receives.
                        long duration = SongService.currentSong != null ? SongService.currentSong.getDuration() : 0;
                        // The seek bar works in percent of the track, so the released position is
                        // turned back into milliseconds before being handed to SongService through
                        // the static seekPosition field.
                        int seekingTo = DurationFormat.getPercentOfMillis(seekBar.getProgress(), (int) duration);
                        SongService.seekPosition = seekingTo;
                        // The service reads seekPosition when it receives this action, so seekPosition
                        // must be assigned before the intent is sent.
                        startService(new Intent(EdgeScreenService.this, SongService.class)
                                .setAction("ACTION_UPDATE_TIME_TASK"));
                        // Polling starts again 100 ms later and follows the player from its new
                        // position.
                        progressHandler.postDelayed(progressUpdater, 100L);
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();
                    }
                }
            });
            // Reads the song length and the player position, clamps the position, updates both
            // time labels and the bar, then schedules itself again in 100 ms. This repeats until
            // its callbacks are removed.
            progressUpdater = new Runnable() {
                @Override
                public void run() {
                    try {
                        // With no song or no player, each value falls back to 0.
                        final long duration = SongService.currentSong != null ? SongService.currentSong.getDuration() : 0L;
                        long current = SongService.mediaPlayer != null ? SongService.mediaPlayer.getCurrentPosition() : 0L;
                        // Avoid scrolling beyond the maximum!
                        if (current > duration) {
                            // For example, a position of 125000 ms against a length of 120000 ms
                            // is lowered to 120000, so both labels show the full length and the
                            // bar sits at its end.
                            current = duration;
                        }
                        if (seekEndText != null)
                            seekEndText.setText(DurationFormat.formatDuration(duration));
                        if (seekStartText != null)
                            seekStartText.setText(DurationFormat.formatDuration(current));
                        int progress = DurationFormat.getPercentOfDuration(current, duration);
                        if (seekBar != null)
                            seekBar.setProgress(progress);
                        if (progressHandler != null) {
                            // This post has to come after setProgress. onProgressChanged removes
                            // pending callbacks, so a post made before setProgress would be
                            // cancelled at once.
                            progressHandler.postDelayed(this, 100);
                        }
                    } catch (NullPointerException e) {
                        // A null pointer exception skips the post above, so the polling chain
                        // stops here.
                        e.printStackTrace();
                    }

                }
            };
            // Gives the position bar's track and thumb the theme accent colour.
            DisplayConfig theme = PlaybackHelper.getCurrentTheme(getApplicationContext());
            int color = ContextCompat.getColor(EdgeScreenService.this, theme.getAccentColor());
            if (seekBar != null) {
                seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
            updateVolumeTints();
        }

        /**
         * Refreshes page one's title, art and play icon from SongService's static state. It does
         * nothing until both a song and page one exist.
         */
        @SuppressLint("SetTextI18n")
        private void updatePage1() {
            Song song = SongService.currentSong;
            // Nothing to show before the page is inflated.
            if (song == null || titleText1 == null) {
                return;
            }
            titleText1.setText(song.getTitle());

            // Every load skips Glide's disk and memory caches, so the art is read again on each
            // refresh. The default album image is shown while the load runs.
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.ic_art_album_default)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .priority(Priority.HIGH);

            // A zero value from getAlbumId() selects art embedded in the file at the song path;
            // any other value is used to build the album art URI.
            if (song.getAlbumId() == 0) {
                if (songArt1 != null) {
                    Glide.with(EdgeScreenService.this)
                            .load(MediaLibrary.getEmbeddedArt(song.getPath()))
                            .apply(requestOptions)
                            .into(songArt1);
                }
            } else {
                if (songArt1 != null) {
                    Glide.with(EdgeScreenService.this)
                            .load(MediaLibrary.getAlbumArtUri(song.getAlbumId()))
                            .apply(requestOptions)
                            .into(songArt1);
                }
            }
            // Uses the same icon mapping as showPlayIcons and showPauseIcons (ic_play while
            // playing, ic_pause otherwise), so every path shows the same icon for the same state.
            if (SongService.isPlaying) {
                playButton1.setImageResource(R.drawable.ic_play);
            } else {
                playButton1.setImageResource(R.drawable.ic_pause);
            }
        }

        /**
         * Page two's version of updatePage1. It also loads the same art into the blurred
         * background and restarts the position poller.
         */
        private void updatePage2() {
            Song song = SongService.currentSong;
            if (song == null || titleText2 == null) {
                return;
            }
            titleText2.setText(song.getTitle());
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.ic_art_album_default)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .priority(Priority.HIGH);
            // Same art-source rule as page one, applied to both the round art and the blurred
            // background.
            if (song.getAlbumId() == 0) {
                if (songArt2 != null) {
                    Glide.with(EdgeScreenService.this)
                            .load(MediaLibrary.getEmbeddedArt(song.getPath()))
                            .apply(requestOptions)
                            .into(songArt2);
                }
                if (blurredArt != null) {
                    Glide.with(EdgeScreenService.this)
                            .load(MediaLibrary.getEmbeddedArt(song.getPath()))
                            .apply(requestOptions).into(blurredArt);
                }
            } else {
                if (songArt2 != null) {
                    Glide.with(EdgeScreenService.this)
                            .load(MediaLibrary.getAlbumArtUri(song.getAlbumId()))
                            .apply(requestOptions)
                            .into(songArt2);
                }
                if (blurredArt != null) {
                    Glide.with(EdgeScreenService.this)
                            .load(MediaLibrary.getAlbumArtUri(song.getAlbumId()))
                            .apply(requestOptions)
                            .into(blurredArt);
                }
            }
            if (SongService.isPlaying) {
                playButton2.setImageResource(R.drawable.ic_play);
            } else {
                playButton2.setImageResource(R.drawable.ic_pause);
            }
            if (SongService.currentSong != null) {
                if (progressHandler != null && progressUpdater != null) {
                    // Posts the poller so the labels and bar follow the song just shown.
                    progressHandler.postDelayed(progressUpdater, 100);
                }
            }
        }

        /**
         * Gives the two volume icons and the volume bar the accent colour. Without a current theme
         * it returns early and leaves the old tints.
         */
        private void updateVolumeTints() {
            DisplayConfig theme = PlaybackHelper.getCurrentTheme(getApplicationContext());
            if (theme == null) {
                return;
            }

            int color = ContextCompat.getColor(EdgeScreenService.this, theme.getAccentColor());
            if (volumeIcon1 != null)
                volumeIcon1.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            if (volumeIcon2 != null)
                volumeIcon2.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            if (volumeSeekBar != null) {
                volumeSeekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                volumeSeekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }

        }

        /**
         * Creates the static handler on the adapter's thread. Each MSG_ code maps to one refresh
         * of the pages, and unknown codes are ignored.
         */
        @SuppressLint("HandlerLeak")
        private void initMessageHandler() {
            messageHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_REFRESH_PLAYER:
                            refreshPlayerViews();
                            break;
                        case MSG_SHOW_PLAY_ICONS:
                            showPlayIcons();
                            break;
                        case MSG_SHOW_PAUSE_ICONS:
                            showPauseIcons();
                            break;
                        case MSG_REPEAT_CHANGED:
                            updateRepeatIcon1();
                            updateRepeatIcon2();
                            break;
                        case MSG_SHUFFLE_CHANGED:
                            updateShuffleTint1();
                            updateShuffleTint2();
                            break;
                        case MSG_PLAYBACK_STOPPED:
                            // Playback stopped at the end: reset the time labels and seek bar to zero
                            // against the song's length.
                            updatePlayingState();
                            break;
                        case MSG_FAVORITE_CHANGED:
                            updateFavoriteTint1();
                            updateFavoriteTint2();
                            break;
                        // Song-list changes only reload the playlist on page two and leave the
                        // player views alone.
                        case MSG_SONG_LIST_CHANGED:
                            reloadSongList();
                            break;
                        // A theme change also retints the edge icon, which lives outside the
                        // adapter in the icon window.
                        case MSG_THEME_CHANGED:
                            updateIconTint();
                            refreshAllTints();
                            break;
                    }
                }
            };
        }

        /**
         * Switches both play buttons to ic_pause and resets the time labels and bar. Only the end
         * label uses the song length, which is 0 when no song is loaded.
         */
        private void updatePlayingState() {
            if (playButton1 != null)
                playButton1.setImageResource(R.drawable.ic_pause);
            if (playButton2 != null)
                playButton2.setImageResource(R.drawable.ic_pause);
            // Displaying Total Duration time
            final long duration = SongService.currentSong != null ?
                    SongService.currentSong.getDuration() : 0L;
            if (seekEndText != null)
                seekEndText.setText(DurationFormat.formatDuration(duration));
            if (seekStartText != null)
                seekStartText.setText(DurationFormat.formatDuration(0L));
            int progress = DurationFormat.getPercentOfDuration(0L, duration);
            if (seekBar != null)
                seekBar.setProgress(progress);
        }

        /**
         * Adds the current song to the favourites or removes it from them. onClick calls this only
         * when currentSong is not null. On success it notifies MainActivity's handler, if one is
         * registered, and retints both favourite buttons. On failure it shows an error toast and
         * leaves the tints as they were.
         */
        private void toggleFavorite() {
            if (PlaybackHelper.isFavorite(EdgeScreenService.this, SongService.currentSong)) {
                if (MediaLibrary.removeFavorite(EdgeScreenService.this, SongService.currentSong)) {
                    // Skipped when MainActivity has no handler registered, so toggling works
                    // without the main screen.
                    if (MainActivity.mainHandler != null) {
                        MainActivity.mainHandler.sendEmptyMessage(8);
                    }
                    updateFavoriteTint1();
                    updateFavoriteTint2();
                } else {
                    Toast.makeText(EdgeScreenService.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            } else {
                String result = MediaLibrary.addFavorite(EdgeScreenService.this, SongService.currentSong);
                // Only these two result strings count as failure. Any other string is treated as a
                // successful add.
                if (result.equals("ADD_SONG_ERROR") || result.equals("ADD_SONG_AVAILABLE")) {
                    Toast.makeText(EdgeScreenService.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                } else {
                    if (MainActivity.mainHandler != null) {
                        MainActivity.mainHandler.sendEmptyMessage(8);
                    }
                    updateFavoriteTint1();
                    updateFavoriteTint2();
                }
            }
        }

        /**
         * Sets the favourite button on page one to text_primary, or to the accent colour when the
         * current song is a favourite. With no song loaded it stays text_primary.
         */
        private void updateFavoriteTint1() {
            boolean isFavorite = false;
            if (SongService.currentSong != null) {
                isFavorite = PlaybackHelper.isFavorite(EdgeScreenService.this, SongService.currentSong);
            }
            DisplayConfig theme = PlaybackHelper.getCurrentTheme(getApplicationContext());
            int color = ContextCompat.getColor(EdgeScreenService.this, R.color.text_primary);
            if (isFavorite) {
                color = ContextCompat.getColor(EdgeScreenService.this, theme.getAccentColor());
            }
            if (favoriteButton1 != null)
                favoriteButton1.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        /**
         * Same rule as updateFavoriteTint1, applied to page two's button.
         */
        private void updateFavoriteTint2() {
            boolean isFavorite = false;
            if (SongService.currentSong != null) {
                isFavorite = PlaybackHelper.isFavorite(EdgeScreenService.this, SongService.currentSong);
            }
            DisplayConfig theme = PlaybackHelper.getCurrentTheme(getApplicationContext());
            int color = ContextCompat.getColor(EdgeScreenService.this, R.color.text_primary);
            if (isFavorite) {
                color = ContextCompat.getColor(EdgeScreenService.this, theme.getAccentColor());
            }
            if (favoriteButton2 != null)
                favoriteButton2.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        /**
         * Chooses page one's repeat icon by mode and tints it with the accent colour for any mode
         * other than 0. For example, mode 1 gives ic_repeat_one in the accent colour, and mode 0
         * gives ic_repeat_none in text_primary. A mode outside 0 to 2 keeps the current image but
         * still takes the accent colour.
         */
        private void updateRepeatIcon1() {
            int repeatPosition = PlaybackHelper.getRepeatMode(EdgeScreenService.this);
            DisplayConfig theme = PlaybackHelper.getCurrentTheme(getApplicationContext());
            int color = ContextCompat.getColor(EdgeScreenService.this, R.color.text_primary);
            // With no theme available, every mode falls back to text_primary.
            if (repeatPosition != 0 && theme != null) {
                color = ContextCompat.getColor(EdgeScreenService.this, theme.getAccentColor());
            }
            switch (repeatPosition) {
                case 0:
                    if (repeatButton1 != null)
                        repeatButton1.setImageResource(R.drawable.ic_repeat_none);
                    break;
                case 1:
                    if (repeatButton1 != null)
                        repeatButton1.setImageResource(R.drawable.ic_repeat_one);
                    break;
                case 2:
                    if (repeatButton1 != null)
                        repeatButton1.setImageResource(R.drawable.ic_repeat_all);
                    break;
            }
            if (repeatButton1 != null)
                repeatButton1.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        /**
         * Same mode-to-icon and tint rule as updateRepeatIcon1, applied to page two's button.
         */
        private void updateRepeatIcon2() {
            int repeatPosition = PlaybackHelper.getRepeatMode(EdgeScreenService.this);
            DisplayConfig theme = PlaybackHelper.getCurrentTheme(getApplicationContext());
            int color = ContextCompat.getColor(EdgeScreenService.this, R.color.text_primary);
            if (repeatPosition != 0 && theme != null) {
                color = ContextCompat.getColor(EdgeScreenService.this, theme.getAccentColor());
            }
            switch (repeatPosition) {
                case 0:
                    if (repeatButton2 != null)
                        repeatButton2.setImageResource(R.drawable.ic_repeat_none);
                    break;
                case 1:
                    if (repeatButton2 != null)
                        repeatButton2.setImageResource(R.drawable.ic_repeat_one);
                    break;
                case 2:
                    if (repeatButton2 != null)
                        repeatButton2.setImageResource(R.drawable.ic_repeat_all);
                    break;
            }
            if (repeatButton2 != null)
                repeatButton2.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        /**
         * Uses the accent colour when shuffle is on and a theme exists, and text_primary
         * otherwise.
         */
        private void updateShuffleTint1() {
            // The on/off state for this tint is taken from PlaybackHelper.isShuffle.
            boolean isShuffling = PlaybackHelper.isShuffle(EdgeScreenService.this);
            DisplayConfig theme = PlaybackHelper.getCurrentTheme(getApplicationContext());
            int color = ContextCompat.getColor(EdgeScreenService.this, R.color.text_primary);
            if (isShuffling && theme != null) {
                color = ContextCompat.getColor(EdgeScreenService.this, theme.getAccentColor());
            }
            if (shuffleButton1 != null)
                shuffleButton1.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        /**
         * Same rule as updateShuffleTint1, applied to page two's button.
         */
        private void updateShuffleTint2() {
            boolean isShuffling = PlaybackHelper.isShuffle(EdgeScreenService.this);
            DisplayConfig theme = PlaybackHelper.getCurrentTheme(getApplicationContext());
            int color = ContextCompat.getColor(EdgeScreenService.this, R.color.text_primary);
            if (isShuffling && theme != null) {
                color = ContextCompat.getColor(EdgeScreenService.this, theme.getAccentColor());
            }
            if (shuffleButton2 != null)
                shuffleButton2.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        /**
         * Reverses slideOutPage. It shows the hint again and animates page one's panel back from
         * the right edge over 300 ms. It acts only when the panel is GONE, which happens only
         * after a slide-out, so repeated touches on the icon do not restart the animation.
         */
        void slideInPage() {
            if (slidingTipText != null && slidingTipText.getVisibility() == View.GONE) {
                slidingTipText.setVisibility(View.VISIBLE);
            }
            if (edgeLayout1 != null && edgeLayout1.getVisibility() == View.GONE) {
                edgeLayout1.animate()
                        .translationX(0)
                        .alpha(1f)
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                edgeLayout1.setVisibility(View.VISIBLE);
                            }
                        });
            }
        }

        /**
         * Hides the hint and slides page one's panel right by its own width while fading it out
         * over 300 ms. When the animation ends it hides both that panel and the whole panel
         * window. Its view fields are used without null checks, so page one has to be inflated
         * first.
         */
        private void slideOutPage() {
            slidingTipText.setVisibility(View.GONE);
            edgeLayout1.animate()
                    .translationX(edgeLayout1.getWidth())
                    .alpha(0f)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            edgeLayout1.setVisibility(View.GONE);
                            panelLayout.setVisibility(View.GONE);
                        }
                    });
        }

        /**
         * A single handler serves both pages, and each pair of matching ids shares a branch. The
         * playback actions are ignored when no song is loaded. The resulting state changes come
         * back later as messages.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.parentEdgePager1:
                    slideOutPage();
                    break;
                // Opens the volume panel and syncs the bar to the current stream volume, which may
                // have changed since the panel was last shown.
                case R.id.ivVolumeEdge:
                    volumePanel.setVisibility(View.VISIBLE);
                    AudioManager audioManager = (AudioManager) EdgeScreenService.this.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager != null) {
                        int progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        volumeSeekBar.setProgress(progress);
                    }
                    break;
                // Only hides the panel. The volume itself is already set while the bar is dragged.
                case R.id.layoutHideVolume:
                    if (volumePanel != null && volumePanel.getVisibility() == View.VISIBLE)
                        volumePanel.setVisibility(View.GONE);
                    break;
                case R.id.ivPlayEdge1:
                case R.id.ivPlayEdge2:
                    if (SongService.currentSong != null) {
                        PlaybackHelper.togglePlayPause(EdgeScreenService.this);
                    }
                    break;
                case R.id.ivPreEdge1:
                case R.id.ivPreEdge2:
                    if (SongService.currentSong != null) {
                        PlaybackHelper.playPrevious(EdgeScreenService.this);
                    }
                    break;
                case R.id.ivNextEdge1:
                case R.id.ivNextEdge2:
                    if (SongService.currentSong != null) {
                        PlaybackHelper.playNext(EdgeScreenService.this);
                    }
                    break;
                case R.id.ivRepeatEdge1:
                case R.id.ivRepeatEdge2:
                    if (SongService.currentSong != null) {
                        PlaybackHelper.repeat(EdgeScreenService.this);
                    }
                    break;
                case R.id.ivShuffleEdge1:
                case R.id.ivShuffleEdge2:
                    if (SongService.currentSong != null) {
                        PlaybackHelper.shuffle(EdgeScreenService.this);
                    }
                    break;
                case R.id.ivFavoriteEdge1:
                case R.id.ivFavoriteEdge2:
                    if (SongService.currentSong != null) {
                        toggleFavorite();
                    }
                    break;
            }

        }

        /**
         * Full refresh after a song change: both pages plus both favourite tints.
         */
        private void refreshPlayerViews() {
            updatePage1();
            updatePage2();
            updateFavoriteTint1();
            updateFavoriteTint2();
        }


        /**
         * Shows the pause icon on both pages. The poller is not stopped here.
         */
        private void showPauseIcons() {
            if (playButton1 != null)
                playButton1.setImageResource(R.drawable.ic_pause);
            if (playButton2 != null)
                playButton2.setImageResource(R.drawable.ic_pause);
        }

        /**
         * Shows the play icon on both pages and restarts the position poller.
         */
        private void showPlayIcons() {
            if (playButton1 != null)
                playButton1.setImageResource(R.drawable.ic_play);
            if (playButton2 != null)
                playButton2.setImageResource(R.drawable.ic_play);
            if (progressHandler != null && progressUpdater != null) {
                progressHandler.postDelayed(progressUpdater, 100);
            }
        }

        /**
         * Refills the playlist in place from PlaybackHelper so the adapter's list reference stays
         * valid.
         */
        private void reloadSongList() {
            songs.clear();
            songs.addAll(PlaybackHelper.getPlaylist(EdgeScreenService.this));
            // Before page two exists there is no adapter; it takes this list when it is made.
            if (songListAdapter != null)
                songListAdapter.notifyDataSetChanged();
        }

        // Fades the first page's panel out while swiping to the second page
        private class PageChangeListener1 implements ViewPager.OnPageChangeListener {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The offset goes from 0 to 1 while swiping from page one to page two. Halfway
                // through the swipe, an offset of 0.5 gives an alpha of 0.5.
                edgeLayout1.setAlpha(1 - positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        }
    }

    /**
     * Builds both overlay windows in a fixed order: the parameters first, then the icon window,
     * then the hidden panel window. findViews runs only after both views are inflated, because it
     * looks up views inside them. setListeners runs last, because it needs those views and the
     * pager adapter.
     */
    @SuppressLint("InflateParams")
    private void createOverlayViews() {
        // config for edge icon
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                WindowManager.LayoutParams.TYPE_PHONE;
        // The window type depends on the platform version: TYPE_APPLICATION_OVERLAY from Android
        // O, TYPE_PHONE before it. Both need the draw-over-other-apps permission.
        iconLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                //type is kind of alert. this param is system-related
                type,
                //this param determines the comportment of the floating button (you can see the available flags in the documentation)
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                //Translucent pixel format
                PixelFormat.TRANSLUCENT);

        // initial position
        iconLayoutParams.gravity = Gravity.END | Gravity.CENTER;
        iconLayoutParams.screenOrientation = Configuration.ORIENTATION_PORTRAIT;

        // config for panel, same window type as the icon
        panelLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                //Translucent pixel format
                PixelFormat.TRANSLUCENT);
        // On KitKat and later this assignment replaces the flags passed to the constructor,
        // leaving FLAG_TRANSLUCENT_STATUS as the panel window's only flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            panelLayoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        panelLayoutParams.screenOrientation = Configuration.ORIENTATION_PORTRAIT;

        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        iconLayout = inflater.inflate(R.layout.layout_edge_screen_1, null);
        // The icon window is added first and stays visible for the whole life of the service.
        windowManager.addView(iconLayout, iconLayoutParams);
        panelLayout = (BackButtonAwareLayout) inflater.inflate(R.layout.layout_edge_screen_2, null);
        // Stays hidden until the edge icon is touched.
        panelLayout.setVisibility(View.GONE);
        windowManager.addView(panelLayout, panelLayoutParams);
        findViews();
        setListeners();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setListeners() {
        // Any touch event on the icon opens the panel, not just a completed tap. Returning true
        // consumes the event.
        edgeIconImage.setOnTouchListener((v, event) -> {
            panelLayout.setVisibility(View.VISIBLE);
            pagerAdapter.slideInPage();
            Logger.debug("afioahiuahgfioahff=== ");
            return true;
        });
        // The back key hides the panel and moves the pager back to page one, so the next open
        // starts there.
        panelLayout.setBackButtonListener(() -> {
            panelLayout.setVisibility(View.GONE);
            viewPager.setCurrentItem(0);
        });
    }

    private void findViews() {
        edgeIconImage = iconLayout.findViewById(R.id.ivEdgeIconImage);
        viewPager = panelLayout.findViewById(R.id.viewpagerEdge);
        // Creating the adapter installs messageHandler. setAdapter then lets the pager instantiate
        // the pages.
        pagerAdapter = new EdgePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        updateIconTint();
    }

    /**
     * Gives the edge icon the theme accent colour. It is called at setup and again on
     * MSG_THEME_CHANGED.
     */
    private void updateIconTint() {
        DisplayConfig theme = PlaybackHelper.getCurrentTheme(getApplicationContext());
        int color = ContextCompat.getColor(EdgeScreenService.this, theme.getAccentColor());
        if (edgeIconImage != null)
            edgeIconImage.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The foreground notification is posted before the overlay windows are created.
        startForegroundNotification();
        createOverlayViews();
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        // Removes the windows first, then cancels the poller, which would otherwise keep posting
        // itself on the main thread.
        removeOverlayViews();
        // Page two's poller re-posts itself; it stops with the service.
        if (pagerAdapter != null)
            pagerAdapter.progressHandler.removeCallbacksAndMessages(null);
        // Clearing the static handler tells senders that no panel is left to update.
        if (messageHandler != null)
            messageHandler = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start commands add nothing, because all setup happens in onCreate. START_NOT_STICKY
        // means the system does not recreate the service after killing it until it is started
        // again.
        return START_NOT_STICKY;
    }

    /**
     * Creates the low-importance channel on Android O and later, then posts an ongoing
     * notification whose tap opens MainActivity with the ACTION_EDGE_MUSIC action. The service
     * runs in the foreground under id 180.
     */
    private void startForegroundNotification() {
        final int pendingFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        final int notificationId = 180;
        // The stored request code is used and then increased by one, so each start gets a new
        // PendingIntent request code. For example, a stored value of 5 is used for this
        // notification and 6 is saved for the next one.
        int notifyRequest = SettingsStore.getNotifyRequest(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The builder below uses the same id string. Before Android O the channel id is
            // ignored.
            String CHANNEL_ID = "EdgeMusicPlayer";
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_ID,
                    NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
        PendingIntent activity = PendingIntent.getActivity(
                this, notifyRequest, new Intent(this, MainActivity.class)
                        .setAction("ACTION_EDGE_MUSIC"), pendingFlag);
        Notification notification = new NotificationCompat.Builder(this, "EdgeMusicPlayer")
                .setSmallIcon(R.drawable.ic_songs_notifi)
                .setContentTitle(getString(R.string.edge_music_player))
                .setOngoing(true)
                .setContentIntent(activity)
                .build();
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        startForeground(notificationId, notification);
        SettingsStore.setNotifyRequest(this, notifyRequest + 1);
    }

    /**
     * Removes both overlay windows if they were created. Any exception is logged rather than
     * thrown, but a failure while removing the icon skips removal of the panel.
     */
    public void removeOverlayViews() {
        try {
            if (windowManager != null) {
                if (iconLayout != null) {
                    windowManager.removeView(iconLayout);
                }
                if (panelLayout != null) {
                    windowManager.removeView(panelLayout);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
