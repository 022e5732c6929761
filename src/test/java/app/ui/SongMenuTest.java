/*
 * Exercises each action of a song row's menu on the Songs tab: details, favourites, queueing, new
 * playlist, delete, ringtone, rename, share and cut. Actions are reached through menu, which opens
 * a row's more dialog and taps one action, or through shown, which reads whether an action is
 * visible. Results are checked where they land: toasts, files on disk, list rows, the favourites
 * list and saved queue, the playlist database, started intents and media store rows. songs is read
 * once per test and supplies the paths and ids the checks compare with.
 */
package app.ui;

import static app.ui.Screens.queue;
import static app.ui.Screens.rows;
import static app.ui.Screens.tapInDialog;
import static app.ui.Screens.tapInRow;
import static app.ui.Screens.tapRow;
import static app.ui.Screens.toast;
import static app.ui.Screens.typeInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import app.database.PlaylistDao;
import app.playback.PlaybackHelper;
import app.util.MediaLibrary;

import com.mi.ringdroid.RingdroidEditActivity;
import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.bean.Song;
import com.pelnotra.xiaomi.service.SongService;
import com.pelnotra.xiaomi.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import testing.Library;

/** The menu of a song row (here on the Songs tab: Alpha, Beta, Gamma, Song Unknown). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SongMenuTest {
    private MainActivity activity;
    private SongService service;
    /**
     * The tests pair row n of the list with songs.get(n).
     */
    private List<Song> songs;

    @Before
    public void setUp() throws Exception {
        activity = Screens.start();
        service = Robolectric.buildService(SongService.class).create().get();
        songs = MediaLibrary.getAllSongs(activity);
    }

    private void menu(int row, int action) {
        tapInRow(activity, R.id.rvAllSong, row, R.id.imgMoreAdapter);
        tapInDialog(action);
    }

    /**
     * Dismisses the menu after reading, so the next ShadowDialog.getLatestDialog call finds a
     * fresh menu rather than this one.
     */
    private int shown(int row, int action) {
        tapInRow(activity, R.id.rvAllSong, row, R.id.imgMoreAdapter);
        Dialog dialog = ShadowDialog.getLatestDialog();
        int visibility = dialog.findViewById(action).getVisibility();
        dialog.dismiss();
        return visibility;
    }

    @Test
    public void detailsFavouritesQueueAndNewPlaylist() throws Exception {
        menu(0, R.id.imgDetailMore);
        // The details dialog shows title, labels, artist, album and path as separate text views,
        // joined here by the pipe.
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Alpha|Artists:|Ann|Albums:|First|Path:|" + songs.get(0).getPath()));
        Screens.png(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "song_detail");
        ShadowDialog.getLatestDialog().dismiss();

        menu(0, R.id.layoutAddFavoriteMore);
        assertEquals(activity.getString(R.string.added_favorites), toast());
        assertTrue(PlaybackHelper.isFavorite(activity, songs.get(0)));
        assertEquals("a favourite is not offered again", View.GONE, shown(0, R.id.layoutAddFavoriteMore));

        // Adding to the queue while nothing plays starts that song, so Alpha becomes current.
        menu(0, R.id.layoutAddToQueueMore);
        Library.deliver(service);
        assertEquals("Alpha", SongService.currentSong.getTitle());
        // Add to queue appends Beta at the end, while play next puts Gamma right after the current
        // song: Alpha, Gamma, Beta.
        menu(1, R.id.layoutAddToQueueMore);
        menu(2, R.id.layoutPlayNextMore);
        assertEquals(Arrays.asList("Alpha", "Gamma", "Beta"), queue());

        menu(1, R.id.layoutAddPlaylistMore);
        // The add-to-playlist dialog can create a playlist; the song whose menu was opened, Beta,
        // becomes its first entry.
        Screens.click(ShadowDialog.getLatestDialog().findViewById(R.id.layoutCreatePlaylistDialog));
        typeInDialog(R.id.edtPlaylist, "Road", R.id.tvPlaylistOk);
        // Reads the playlist database directly, opening and closing it around the query, to check
        // what was stored.
        PlaylistDao dao = new PlaylistDao(activity);
        dao.open();
        assertEquals("Beta", dao.getPlaylistSongs(activity, "Road").get(0).getTitle());
        dao.close();
        Screens.png(activity, "songs_after_menu");
    }

    @Test
    public void deleteRefusesThePlayingSongAndCleansUpAfterAnother() throws Exception {
        // Gamma, row 2, is played first so the delete below targets the current song and is
        // refused, leaving its file in place.
        tapRow(activity, R.id.rvAllSong, 2);
        Library.deliver(service);
        menu(2, R.id.layoutDeleteMore);
        assertEquals(activity.getString(R.string.cannot_delete_current_song), toast());
        assertTrue(new File(songs.get(2).getPath()).exists());

        // Alpha is made a favourite first to show that deleting it also drops it from the
        // favourites.
        menu(0, R.id.layoutAddFavoriteMore);
        menu(0, R.id.layoutDeleteMore);
        tapInDialog(R.id.deleteOK);
        // After confirming, Alpha's file, row, favourite and queue entry are all gone; the other
        // three keep their order.
        assertFalse(new File(songs.get(0).getPath()).exists());
        assertEquals(Arrays.asList("Beta|Ann", "Gamma|Bob", "Song Unknown|Bob"), rows(activity, R.id.rvAllSong));
        assertEquals(Collections.emptyList(), MediaLibrary.getFavoriteSongs(activity));
        assertEquals(Arrays.asList("Beta", "Gamma", "Song Unknown"), queue());
    }

    @Test
    public void ringtoneGoesThroughTheWriteSettingsScreenFirst() throws Exception {
        AppOpsManager ops = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // With the write settings op denied, the ringtone action first sends the user to the
        // system settings screen, started for result.
        shadowOf(ops).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        menu(1, R.id.layoutSetRingtoneMore);
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.intent.getAction());

        // Allowing the op and returning RESULT_OK lets the action finish: the song's media URI
        // becomes the default ringtone and its media store row gets is_ringtone 1.
        shadowOf(ops).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, null);
        Screens.idle();
        Uri song = Uri.parse("content://media/external/audio/media/" + songs.get(1).getId());
        assertEquals(song, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
        try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"is_ringtone"}, "_id=" + songs.get(1).getId(), null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
        }
    }

    @Test
    public void renameUpToApi28MovesTheFileAndEveryListFollows() throws Exception {
        // SDK_INT is static, so this makes every read of it report 28; the finally block sets it
        // to VANILLA_ICE_CREAM even if a step throws, so later tests see the newer level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            tapRow(activity, R.id.rvAllSong, 2);
            Library.deliver(service);
            menu(2, R.id.layoutRenameMore);
            assertEquals(activity.getString(R.string.cannot_rename_current_song), toast());

            menu(0, R.id.layoutAddFavoriteMore);
            menu(0, R.id.layoutRenameMore);
            typeInDialog(R.id.edtPlaylist, "Omega", R.id.tvPlaylistOk);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        // The new name keeps the .wav extension and stays in the same folder.
        File renamed = new File(new File(songs.get(0).getPath()).getParentFile(), "Omega.wav");
        assertTrue(renamed.exists());
        assertFalse(new File(songs.get(0).getPath()).exists());
        // Rows stay in title order, so Omega moves to third; the favourite's stored path and the
        // first queue slot follow the rename.
        assertEquals(Arrays.asList("Beta|Ann", "Gamma|Bob", "Omega|Ann", "Song Unknown|Bob"), rows(activity, R.id.rvAllSong));
        assertEquals(renamed.getAbsolutePath(), MediaLibrary.getFavoriteSongs(activity).get(0).getPath());
        assertEquals(Arrays.asList("Omega", "Beta", "Gamma", "Song Unknown"), queue());
    }

    @Test
    public void shareCutAndTheRowsEachListShows() throws Exception {
        menu(1, R.id.layoutShareMore);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share is wrapped in a chooser; the ACTION_SEND intent travels as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the app's own authority, whose path ends at the song's
        // file.
        assertEquals("com.nordelor.mi.music.player.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/Music/b.wav"));

        menu(1, R.id.layoutCutMore);
        // Cut starts the editor activity for result with the song's path in the file_name extra.
        ShadowActivity.IntentForResult cut = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RingdroidEditActivity.class.getName(), cut.intent.getComponent().getClassName());
        assertEquals(songs.get(1).getPath(), cut.intent.getStringExtra("file_name"));

        // At the default SDK level rename is hidden; for a song that is not a favourite, outside
        // an opened playlist, both remove actions are hidden too.
        assertEquals("rename is offered up to API 28 only", View.GONE, shown(1, R.id.layoutRenameMore));
        assertEquals(View.GONE, shown(1, R.id.layoutRemoveFavoriteMore));
        assertEquals(View.GONE, shown(1, R.id.layoutRemovePlaylistMore));
    }
}
