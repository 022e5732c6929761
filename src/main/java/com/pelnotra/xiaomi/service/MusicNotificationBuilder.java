/*
 * Builds the ongoing media notification for a song. It also pushes matching metadata and playback
 * state into the media session. Title, artist and album art get fallbacks, then a MediaStyle
 * notification is assembled whose previous, play/pause, next and cancel actions send intents back
 * to SongService. Each PendingIntent takes a fresh request code from a counter that is loaded from
 * SettingsStore at the start and saved back at the end.
 */
package com.pelnotra.xiaomi.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import app.util.MediaLibrary;
import app.util.SettingsStore;

import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.bean.Song;
import com.pelnotra.xiaomi.ui.activity.MainActivity;

public class MusicNotificationBuilder {
    /**
     * The initial 10 is replaced by the stored value on each build; createActionIntent advances
     * the same counter.
     */
    private static int nextRequestCode = 10;

    public static Notification buildNotification(Context context, MediaSessionCompat mediaSession,
                                                 boolean isPlaying, Song song) {
        // One build uses five codes (click, previous, play/pause, next, cancel); for example,
        // stored 10 uses 10 to 14 and saves 15. Distinct codes keep FLAG_UPDATE_CURRENT from
        // overwriting PendingIntents held by an earlier notification.
        nextRequestCode = SettingsStore.getNotifyRequest(context);
        int playbackState = isPlaying ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        String name = song.getTitle();
        if (TextUtils.isEmpty(name)) {
            name = "Song Unknown";
        }
        Bitmap albumArt[] = new Bitmap[1];

        // Album id 0 means no album lookup, so art comes from getEmbeddedArt using the song's file
        // path.
        if (song.getAlbumId() == 0) {
            albumArt[0] = MediaLibrary.getEmbeddedArt(song.getPath());
        } else {
            albumArt[0] = MediaLibrary.getAlbumArt(context, song.getAlbumId());
        }
        // Falls back to the bundled default drawable when no art was found; decodeResource may
        // still yield null, which the next check handles.
        if(albumArt[0] == null) {
            albumArt[0] = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_songs_default);
        }
        String singerName = song.getArtist();
        if (TextUtils.isEmpty(singerName)) {
            singerName = "Unknown";
        }
        // Session art is halved (600x600 becomes 300x300), while the notification's large icon
        // below uses the full-size bitmap.
        if (albumArt[0] != null) {
            mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, scaleBitmap(albumArt[0]))
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, name)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, singerName)
                    .build());
        } else {
            mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, name)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, singerName)
                    .build());
        }
        // Position is reported as unknown at speed 1; the action mask lists what media controllers
        // may send: previous, play, pause, play/pause and next, with no stop or seek.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(playbackState, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1)
                .setActions(
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                                PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_PAUSE |
                                PlaybackStateCompat.ACTION_PAUSE |
                                PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
                .build());

        //NOTIFICATION CLICK
        Intent openMainIntent = new Intent(context, MainActivity.class);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // Post-increment hands out the current code and moves the counter on for the action
        // intents built next.
        PendingIntent clickIntent = PendingIntent.getActivity(context, nextRequestCode++, openMainIntent, flags);

        NotificationCompat.Builder notificationBuilder;

        // From Android O, a channel id is required, and a notification posted to a channel that
        // does not exist is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(context, "Music_Player_V2");
        } else {
            notificationBuilder = new NotificationCompat.Builder(context);
        }
        notificationBuilder
                .setContentTitle(name)
                .setContentText(singerName)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(clickIntent)
                .addAction(R.drawable.ic_previous,
                        "",
                        createActionIntent(context, "ACTION_PREVIOUS_SONG"));
        notificationBuilder.setLargeIcon(albumArt[0]);
        // Both branches send the same toggle action; only the icon follows isPlaying, showing
        // pause while playing.
        if (isPlaying) {
            notificationBuilder.addAction(R.drawable.ic_pause_notification,
                    "",
                    createActionIntent(context,
                            "ACTION_TOGGLE_PLAY_PAUSE"));
        } else {
            notificationBuilder.addAction(R.drawable.ic_play_notification,
                    "",
                    createActionIntent(context,
                            "ACTION_TOGGLE_PLAY_PAUSE"));
        }
        // Actions are indexed in the order they are added (0 previous, 1 play/pause, 2 next), so
        // the compact view's {1, 2} shows play/pause and next.
        notificationBuilder.addAction(R.drawable.ic_next,
                "",
                createActionIntent(context, "ACTION_NEXT_SONG"))
                .setShowWhen(false)
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken())
                        .setShowActionsInCompactView(new int[]{1, 2})
                        .setShowCancelButton(true)
                .setCancelButtonIntent(createActionIntent(context, "ACTION_STOP_NOTIFICATION")));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.ic_songs_notifi);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.ic_notification);
        }
        // An ongoing notification cannot be swiped away by the user.
        notificationBuilder.setOngoing(true);

        // Saved after all five codes are taken, so the next build continues from here.
        SettingsStore.setNotifyRequest(context, nextRequestCode);
        return notificationBuilder.build();
    }

    //Scale Bitmap
    private static Bitmap scaleBitmap(Bitmap myBitmap) {
        // Halves each side with truncation, e.g. 301 becomes 150; filter false uses
        // nearest-neighbour sampling. A 1-pixel side becomes 0, which createScaledBitmap does not
        // accept.
        return Bitmap.createScaledBitmap(
                myBitmap,
                (int) (myBitmap.getWidth() * 0.5),
                (int) (myBitmap.getHeight() * 0.5),
                false);
    }


    private static PendingIntent createActionIntent(Context context, String action) {
        Intent intent = new Intent(context, SongService.class);
        intent.setAction(action);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // A service PendingIntent delivers the action string to SongService's start command; the
        // request code comes from the shared counter, which is then advanced.
        return PendingIntent.getService(context, nextRequestCode++, intent, flags);
    }
}
