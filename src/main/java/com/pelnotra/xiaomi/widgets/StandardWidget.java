/*
 * Runs the standard-size music widget in the same way as BigWidget, but with the widget_standard
 * layout, its own launch action and widget-specific play icons. buildRemoteViews reads the shared
 * SongService statics and PlaybackHelper settings into a fresh RemoteViews. onUpdate publishes
 * that result to all instances. onReceive restores a saved song if needed and routes the control
 * broadcasts to SongService.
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

public class StandardWidget extends AppWidgetProvider {

    /**
     * The broadcast targets this class, so taps on the standard layout return to this provider and
     * not to BigWidget. Only the action differs between buttons, which keeps the five
     * PendingIntents distinct despite the shared request code 0.
     */
    public static PendingIntent createActionPendingIntent(final Context context,
                                                          final String action) {

        Intent intent = new Intent(context, StandardWidget.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * Rebuilt from scratch on every call. Anything not set here, such as the art after a caught
     * exception or the texts with no song, shows widget_standard's defaults.
     */
    public static RemoteViews buildRemoteViews(final Context context) {
        RemoteViews rvs = new RemoteViews(context.getPackageName(),
                R.layout.widget_standard);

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

        // This action string marks the launch as coming from this widget. The new-task flag is
        // required because the activity starts from a non-activity context.
        Intent mainIntent = new Intent(context, MainActivity.class)
                .setAction("ACTION_WIDGET_STANDARD");

        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        rvs.setOnClickPendingIntent(R.id.imgWidgets, pendingIntent);

        Song song = SongService.currentSong;

        //Update album art
        if (song != null) {
            try {

                // An album id of 0 reads embedded art from the file path; other ids use the album
                // art lookup.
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
                // Only index errors are caught here. The image then keeps its layout default while
                // the remaining views are still configured.
                e.printStackTrace();
            }
        }

        //Update play pause button
        if (SongService.isPlaying) {
            // These drawables are specific to this widget, unlike the plain ic_play and ic_pause
            // used by BigWidget.
            rvs.setImageViewResource(R.id.ivPlayWidget, R.drawable.ic_play_widget);
        } else {
            rvs.setImageViewResource(R.id.ivPlayWidget, R.drawable.ic_pause_widget);
        }

        //Update repeat icon
        switch (PlaybackHelper.getRepeatMode(context)) {
            // Repeat modes other than 0, 1 and 2 set nothing, so the layout's icon remains.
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
            // Both null and empty fields fall back to placeholder text: "Song Unknown" for the
            // title and "Unknown" for the artist.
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

        // Loading the saved song before the action check lets controls work even when SongService
        // has not yet set currentSong.
        if (SongService.currentSong == null) {
            SongService.currentSong = PlaybackHelper.getSavedSong(context);
        }

        String action = intent.getAction();

        // The control actions are dropped while no current or saved song exists; the framework's
        // widget updates are still handled.
        if (action != null) {
            if (SongService.currentSong != null && (action.equals("ACTION_TOGGLE_PLAY_PAUSE") ||
                    action.equals("ACTION_NEXT_SONG") ||
                    action.equals("ACTION_PREVIOUS_SONG") ||
                    action.equals("ACTION_SHUFFLE") ||
                    action.equals("ACTION_REPEAT"))) {

                Intent serviceIntent = new Intent(context, SongService.class);
                serviceIntent.setAction(action);

                // A stopped service is started in the foreground from API 26 onwards, because
                // background startService is refused there. That start commits SongService to
                // calling startForeground. When the service is already running, a plain
                // startService delivers the action.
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
                // Framework broadcasts such as widget updates are dispatched by AppWidgetProvider,
                // which ends up in onUpdate.
                super.onReceive(context, intent);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // The ids passed in are ignored; all instances of this provider are refreshed together.
        updateWidget(context);
    }

    private void updateWidget(Context context) {

        try {
            RemoteViews rvs = buildRemoteViews(context);

            ComponentName className = new ComponentName(context, StandardWidget.class);

            // One call pushes the same views to every placed copy found through the ComponentName.
            AppWidgetManager.getInstance(context).updateAppWidget(className, rvs);
        } catch (Exception e) {
            // Any error is logged and swallowed, leaving the previous widget views on screen.
            e.printStackTrace();
        }
    }
}
