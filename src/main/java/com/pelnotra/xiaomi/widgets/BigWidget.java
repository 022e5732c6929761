/*
 * Drives a home-screen music widget. buildRemoteViews builds the whole layout from the static
 * playback state in SongService and the settings read through PlaybackHelper, and onUpdate pushes
 * that layout to every placed copy. Button taps come back to this same receiver as broadcasts.
 * onReceive first loads a saved song into the shared SongService.currentSong if none is set, then
 * passes the five control actions to SongService, starting the service if it is not running.
 * Within this class the views are redrawn only through onUpdate, never from the control path.
 */
package com.pelnotra.xiaomi.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import app.playback.PlaybackHelper;
import app.util.AppUtils;
import app.util.MediaLibrary;

import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.bean.Song;
import com.pelnotra.xiaomi.service.SongService;
import com.pelnotra.xiaomi.ui.activity.MainActivity;

/**
 * Implementation of App Widget functionality.
 */

public class BigWidget extends AppWidgetProvider {

    /**
     * Every control PendingIntent uses request code 0, but they stay separate because Intent
     * matching includes the action. Each button therefore gets its own broadcast, which carries
     * its action string back to onReceive.
     */
    public static PendingIntent createActionPendingIntent(final Context context,
                                                          final String action) {

        Intent intent = new Intent(context, BigWidget.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * Builds a complete view set on each call rather than patching an existing one. Views it
     * leaves unset keep what widget_big defines: the art when an exception occurs, both texts when
     * there is no song, and the repeat icon for an unlisted mode.
     */
    public static RemoteViews buildRemoteViews(final Context context) {
        RemoteViews rvs = new RemoteViews(context.getPackageName(),
                R.layout.widget_big);

        rvs.setOnClickPendingIntent(R.id.ivPlayWidget,
                createActionPendingIntent(context, "ACTION_TOGGLE_PLAY_PAUSE"));

        rvs.setOnClickPendingIntent(R.id.ivPreviousWidget,
                createActionPendingIntent(context, "ACTION_PREVIOUS_SONG"));

        rvs.setOnClickPendingIntent(R.id.ivNextWidget,
                createActionPendingIntent(context, "ACTION_NEXT_SONG"));

        rvs.setOnClickPendingIntent(R.id.ivShuffleWidget,
                createActionPendingIntent(context, "ACTION_SHUFFLE"));

        rvs.setOnClickPendingIntent(R.id.ivRepeatWidget,
                createActionPendingIntent(context, "ACTION_REPEAT"));

        // This action string is distinct from the one StandardWidget sets, so launches from the
        // two widgets can be told apart. FLAG_ACTIVITY_NEW_TASK is needed because the start comes
        // from outside an activity.
        Intent mainIntent = new Intent(context, MainActivity.class)
                .setAction("ACTION_WIDGET_BIG");

        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        rvs.setOnClickPendingIntent(R.id.imgWidgets, pendingIntent);

        Song song = SongService.currentSong;

        //Update album art
        if (song != null) {
            try {

                // With album id 0 the art is read from the audio file at song.getPath(); any
                // nonzero id is looked up as album art through the context.
                Bitmap bm = song.getAlbumId() == 0
                        ? MediaLibrary.getEmbeddedArt(song.getPath())
                        : MediaLibrary.getAlbumArt(context, song.getAlbumId());

                if (bm != null) {
                    rvs.setImageViewBitmap(R.id.imgWidgets, bm);
                } else {
                    rvs.setImageViewResource(R.id.imgWidgets,
                            R.drawable.ic_songs_default);
                }

            } catch (IndexOutOfBoundsException e) {
                // An index error from the art lookup is only logged. The image keeps the layout's
                // default, and the icons and texts below are still set.
                e.printStackTrace();
            }
        }

        //Update play pause button
        if (SongService.isPlaying) {
            rvs.setImageViewResource(R.id.ivPlayWidget, R.drawable.ic_play);
        } else {
            rvs.setImageViewResource(R.id.ivPlayWidget, R.drawable.ic_pause);
        }

        //Update repeat icon
        switch (PlaybackHelper.getRepeatMode(context)) {
            // Only modes 0, 1 and 2 are mapped; any other value matches no case and leaves the
            // layout's repeat icon.
            case 0:
                rvs.setImageViewResource(R.id.ivRepeatWidget, R.drawable.ic_repeat_none);
                break;
            case 1:
                rvs.setImageViewResource(R.id.ivRepeatWidget, R.drawable.ic_repeat_one);
                break;
            case 2:
                rvs.setImageViewResource(R.id.ivRepeatWidget, R.drawable.ic_repeat_all);
                break;
        }

        //Update shuffle icon
        if (PlaybackHelper.isShuffle(context)) {
            rvs.setImageViewResource(R.id.ivShuffleWidget, R.drawable.ic_shuffle);
        } else {
            rvs.setImageViewResource(R.id.ivShuffleWidget, R.drawable.ic_shuffle_none);
        }

        if (song != null) {
            String title = song.getTitle();
            // TextUtils.isEmpty is true for both null and "", so a missing or blank title shows
            // "Song Unknown".
            rvs.setTextViewText(R.id.tvTitleWidget, TextUtils.isEmpty(title) ? "Song Unknown" : title);

            String artist = song.getArtist();
            rvs.setTextViewText(R.id.tvArtistWidget, TextUtils.isEmpty(artist) ? "Unknown" : artist);
        }

        return rvs;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (context == null) {
            return;
        }

        String action = intent.getAction();

        // Fills the shared static from saved state when nothing is loaded, so the check below sees
        // a song whenever one has been saved.
        if (SongService.currentSong == null) {
            SongService.currentSong = PlaybackHelper.getSavedSong(context);
        }

        // With no current or saved song, the control actions are dropped; the framework's update
        // broadcasts still reach onUpdate.
        if (action != null) {
            if (SongService.currentSong != null && (action.equals("ACTION_TOGGLE_PLAY_PAUSE") ||
                    action.equals("ACTION_NEXT_SONG") ||
                    action.equals("ACTION_PREVIOUS_SONG") ||
                    action.equals("ACTION_SHUFFLE") ||
                    action.equals("ACTION_REPEAT"))) {

                Intent serviceIntent = new Intent(context, SongService.class);
                serviceIntent.setAction(action);

                // On API 26 and later a stopped service can't be started from the background with
                // startService. startForegroundService is used instead, which requires SongService
                // to call startForeground shortly afterwards. A service that is already running
                // just receives the action.
                if (!AppUtils.isServiceRunning(context, SongService.class)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(serviceIntent);
                    } else {
                        context.startService(serviceIntent);
                    }
                } else {
                    context.startService(serviceIntent);
                }

            } else {
                // Any other action, such as the framework's widget update, goes to
                // AppWidgetProvider's dispatcher, which calls onUpdate and the other lifecycle
                // hooks.
                super.onReceive(context, intent);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // appWidgetIds goes unused here, since updateWidget replaces the views of all instances of
        // this provider at once.
        updateWidget(context);
    }

    private void updateWidget(Context context) {

        try {
            RemoteViews rvs = buildRemoteViews(context);

            ComponentName className = new ComponentName(context, BigWidget.class);

            // Updating by ComponentName applies one RemoteViews to every placed copy of this
            // widget.
            AppWidgetManager.getInstance(context).updateAppWidget(className, rvs);
        } catch (Exception e) {
            // A failure while building or publishing is logged and swallowed, so the broadcast
            // finishes and the widget keeps its earlier views.
            e.printStackTrace();
        }
    }

}
