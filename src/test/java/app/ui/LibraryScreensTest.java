/*
 * Drives the album, artist, genre and folder screens from their tabs in the main activity, under
 * Robolectric with native graphics on a fixed 360x640 dp screen. Taps and dialog choices go
 * through the Screens helpers. Playback is checked after deliver, using SongService's static
 * current song and playing flag together with the queue. Rows read as "title|artist". In the
 * library these tests expect, Ann has Alpha and Beta, and Bob has Gamma and Song Unknown. Album 0
 * and artist 0 are Ann's, and album 1 is Bob's.
 */
package app.ui;

import static app.ui.Screens.queue;
import static app.ui.Screens.rows;
import static app.ui.Screens.tab;
import static app.ui.Screens.tapInDialog;
import static app.ui.Screens.tapInRow;
import static app.ui.Screens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;

import androidx.lifecycle.Lifecycle;

import app.ui.fragment.ArtistsFragment;
import app.ui.fragment.FoldersFragment;
import app.util.MediaLibrary;

import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.service.SongService;
import com.pelnotra.xiaomi.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import testing.Library;

/** Albums, artists, genres and folders, each opened from its tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LibraryScreensTest {
    private MainActivity activity;
    private SongService service;

    @Before
    public void setUp() throws Exception {
        activity = Screens.start();
        // The service is built and created directly, not started by the activity. Playback
        // assertions are made only after deliver has handed it to Library.deliver.
        service = Robolectric.buildService(SongService.class).create().get();
    }

    private void deliver() {
        Library.deliver(service);
    }

    private String playing() {
        // currentSong and isPlaying are static on SongService, so they are read without going
        // through the service instance.
        return SongService.currentSong.getTitle();
    }

    @Test
    public void albumOpensItsSongsAndQueuesThemAfterThePlayingOne() throws Exception {
        tab(activity, 1);
        // Album row 1 holds Bob's two songs; tapping the second one plays Gamma.
        tapRow(activity, R.id.rvAlbums, 1);
        assertEquals(Arrays.asList("Song Unknown|Bob", "Gamma|Bob"), rows(activity, R.id.rvSongOfAlbum));
        tapRow(activity, R.id.rvSongOfAlbum, 1);
        deliver();
        assertEquals("Gamma", playing());
        assertTrue(SongService.isPlaying);
        // Back closes the album screen, and idling lets the fragment pop finish before the album
        // list is tapped again.
        activity.onBackPressed();
        Screens.idle();

        tapInRow(activity, R.id.rvAlbums, 0, R.id.imgMoreAlbum);
        tapInDialog(R.id.layoutPlayNextFolderMore);
        // Play next inserts album 0's songs after the playing one. The queue was Song Unknown,
        // Gamma with Gamma playing, so Alpha and Beta follow Gamma.
        assertEquals(Arrays.asList("Song Unknown", "Gamma", "Alpha", "Beta"), queue());

        tapRow(activity, R.id.rvAlbums, 0);
        Screens.png(activity, "album");
        // Shuffle replaces the queue with album 0's songs alone. The comparison uses a set because
        // the order is random, and the playing song must be one of them.
        Screens.click(activity.findViewById(R.id.btnShuffleAlbums));
        deliver();
        assertEquals(new HashSet<>(Arrays.asList("Alpha", "Beta")), new HashSet<>(queue()));
        assertTrue(queue().contains(playing()));
    }

    @Test
    public void pickedPictureBecomesTheAlbumArt() throws Exception {
        // A 40x40 solid red PNG is written to external storage to be returned as the picked
        // picture.
        File picture = new File(Environment.getExternalStorageDirectory(), "red.png");
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        tab(activity, 1);
        tapInRow(activity, R.id.rvAlbums, 1, R.id.imgMoreAlbum);
        tapInDialog(R.id.layoutChangeAlbumArt);
        ShadowActivity shadow = shadowOf(activity);
        // Changing album art starts a pick activity for a result. The test answers it with the
        // file URI, as a picker app would.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Screens.idle();

        // The stored art is read back through the album-art URI and its centre pixel checked. The
        // thresholds, rather than an exact red, allow for re-encoding.
        long albumId = MediaLibrary.getAlbums(activity).get(1).getId();
        try (InputStream in = activity.getContentResolver().openInputStream(MediaLibrary.getAlbumArtUri(albumId))) {
            int pixel = BitmapFactory.decodeStream(in).getPixel(20, 20);
            assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16);
        }
        Intent sent;
        boolean told = false;
        // Drains every service intent the application started; at least one of them must carry the
        // album-art-changed action.
        while ((sent = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            told |= SongService.ACTION_CHANGE_ALBUM_ART.equals(sent.getAction());
        }
        assertTrue(told);
    }

    @Test
    public void artistShowsItsAlbumArtAndShufflesItsSongs() throws Exception {
        tab(activity, 2);
        tapRow(activity, R.id.rvArtists, 0);
        // Artist row 0 is Ann, with Alpha and Beta.
        assertEquals(Arrays.asList("Alpha|Ann", "Beta|Ann"), rows(activity, R.id.rvSongOfArtist));
        Screens.png(activity, "artist");
        Bitmap header = ((BitmapDrawable) activity.findViewById(R.id.appBarArtist).getBackground()).getBitmap();
        // The artist header's background must be a bitmap whose centre pixel, with alpha masked
        // off, is 0x3366cc.
        assertEquals(0x3366cc, header.getPixel(header.getWidth() / 2, header.getHeight() / 2) & 0xFFFFFF);

        Screens.click(activity.findViewById(R.id.imgMoreSongOfArtist));
        // Shuffle from the artist menu starts playback and queues Ann's two songs in some order.
        tapInDialog(R.id.layoutShuffleFolderMore);
        deliver();
        assertTrue(SongService.isPlaying);
        assertEquals(new HashSet<>(Arrays.asList("Alpha", "Beta")), new HashSet<>(queue()));
    }

    @Test
    public void artThatIsNoPictureGivesTheAlbumAndArtistScreensTheBundledArt() throws Exception {
        // Text bytes in a .jpg file give an art entry that cannot be decoded.
        File junk = new File(Environment.getExternalStorageDirectory(), "junk.jpg");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write("not a picture".getBytes());
        }
        long albumId = MediaLibrary.getAlbums(activity).get(0).getId();
        Uri arts = Uri.parse("content://media/external/audio/albumart");
        // Any existing art row for album 0 is deleted first, then a new row points the album at
        // the undecodable file.
        activity.getContentResolver().delete(ContentUris.withAppendedId(arts, albumId), null, null);
        ContentValues values = new ContentValues();
        values.put("album_id", albumId);
        values.put("_data", junk.getPath());
        activity.getContentResolver().insert(arts, values);

        tab(activity, 1);
        tapRow(activity, R.id.rvAlbums, 0);
        // Both screens must still open and list Ann's songs despite the broken art.
        assertEquals(Arrays.asList("Alpha|Ann", "Beta|Ann"), rows(activity, R.id.rvSongOfAlbum));
        activity.onBackPressed();
        Screens.idle();
        tab(activity, 2);
        tapRow(activity, R.id.rvArtists, 0);
        assertEquals(Arrays.asList("Alpha|Ann", "Beta|Ann"), rows(activity, R.id.rvSongOfArtist));
    }

    @Test
    public void listsReloadedBeforeTheirViewsExistKeepTheRowsForLater() {
        ArtistsFragment artists = new ArtistsFragment();
        FoldersFragment folders = new FoldersFragment();
        // Both fragments are added without a container and capped at CREATED, so onCreateView
        // never runs and their views stay null.
        activity.getSupportFragmentManager().beginTransaction()
                .add(artists, "artists").setMaxLifecycle(artists, Lifecycle.State.CREATED)
                .add(folders, "folders").setMaxLifecycle(folders, Lifecycle.State.CREATED)
                .commitNow();
        // Reloading before any view exists must not throw. After idling runs any posted work, the
        // artists view is still null.
        artists.reloadArtists();
        folders.onRefresh();
        Screens.idle();
        assertNull(artists.getView());
    }

    @Test
    public void genreOpensItsSongsAndItsLongPressMenuQueues() throws Exception {
        tab(activity, 3);
        // Genre row 1 holds Gamma alone.
        tapRow(activity, R.id.rvGenres, 1);
        assertEquals(Arrays.asList("Gamma|Bob"), rows(activity, R.id.rvSongOfGenres));
        tapRow(activity, R.id.rvSongOfGenres, 0);
        deliver();
        assertEquals("Gamma", playing());
        activity.onBackPressed();
        Screens.idle();

        androidx.recyclerview.widget.RecyclerView genres = activity.findViewById(R.id.rvGenres);
        rows(genres);
        genres.getChildAt(0).performLongClick();
        tapInDialog(R.id.layoutQueueFolderMore);
        // The queue action on genre 0 appends Alpha and Beta after Gamma instead of replacing the
        // queue.
        assertEquals(Arrays.asList("Gamma", "Alpha", "Beta"), queue());

        tapRow(activity, R.id.rvGenres, 0);
        tapInRow(activity, R.id.rvSongOfGenres, 0, R.id.imgMoreAdapter);
        tapInDialog(R.id.layoutDeleteMore);
        tapInDialog(R.id.deleteOK);
        // Deleting Alpha from genre 0 must leave Beta visible in the open list without reopening
        // the screen.
        assertEquals("the lists reload after a delete", Arrays.asList("Beta|Ann"), rows(activity, R.id.rvSongOfGenres));
    }

    @Test
    public void genreScreenKeepsItsGenreWhenTheActivityIsRecreated() {
        // A separate controller is built because recreate needs an ActivityController, and
        // Screens.start returns only the activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Screens.idle();
        tab(controller.get(), 3);
        tapRow(controller.get(), R.id.rvGenres, 1);
        // After recreation the genre screen must come back showing genre 1's songs, which is Gamma
        // alone.
        controller.recreate();
        Screens.idle();
        assertEquals(Arrays.asList("Gamma|Bob"), rows(controller.get(), R.id.rvSongOfGenres));
    }

    @Test
    public void folderOpensItsFilesAndItsMenuPlaysThem() throws Exception {
        tab(activity, 5);
        // The first folder row is the sub folder; splitting the row on "|" leaves its name.
        assertEquals("sub", rows(activity, R.id.rvFolders).get(0).split("\\|")[0]);
        tapRow(activity, R.id.rvFolders, 0);
        // The sub folder holds a single file, c.
        assertEquals(Arrays.asList("c|Bob"), rows(activity, R.id.rvSongOfFolders));
        Screens.png(activity, "folder");
        activity.onBackPressed();
        Screens.idle();

        tapInRow(activity, R.id.rvFolders, 1, R.id.imgMoreAdapter);
        tapInDialog(R.id.layoutShuffleFolderMore);
        deliver();
        assertTrue(SongService.isPlaying);
        // Shuffling folder row 1 starts playback with a, b and d queued in some order.
        assertEquals(new HashSet<>(Arrays.asList("a", "b", "d")), new HashSet<>(queue()));
    }
}
