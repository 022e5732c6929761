/*
 * Drives the multi-selection screen from the Songs tab under Robolectric, with native graphics on
 * a fixed 360x640 dp screen. Each test starts the main activity through Screens and opens the
 * screen with the select-all icon. It then moves songs between the unpicked and picked lists by
 * tapping rows and uses one bottom action: play next, add to playlist, delete or hide. The results
 * are checked in the queue, the playlist table, the files on disk and the lists. Rows read as
 * "title|artist"; the unpicked list starts as Alpha|Ann, Beta|Ann, Gamma|Bob, Song Unknown|Bob.
 */
package app.multiselect;

import static app.ui.Screens.queue;
import static app.ui.Screens.rows;
import static app.ui.Screens.tapInDialog;
import static app.ui.Screens.typeInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.database.PlaylistDao;
import app.ui.Screens;
import app.util.MediaLibrary;

import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.bean.Song;
import com.pelnotra.xiaomi.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Multi-selection opened from the Songs tab: the songs not picked on the left, the picked ones on the right. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MultiSelectionTest {
    private MainActivity activity;
    private List<Song> songs;

    @Before
    public void setUp() throws Exception {
        activity = Screens.start();
        // Read once, so tests can refer to songs by index and reach their file paths.
        songs = MediaLibrary.getAllSongs(activity);
    }

    private void open() {
        Screens.click(activity.findViewById(R.id.imgCheckAllSong));
    }

    private boolean isOpen() {
        // The screen counts as open while the fragment in the myLayout container is a
        // MultiSelectionFragment. Every action tested here is expected to close it.
        return activity.getSupportFragmentManager().findFragmentById(R.id.myLayout) instanceof MultiSelectionFragment;
    }

    private RecyclerView pane(int side) {
        // The two lists are the first and second children of the first view inside mount_point.
        // Side 0 is the unpicked list and side 1 is the picked list.
        ViewGroup panes = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.mount_point)).getChildAt(0);
        return (RecyclerView) panes.getChildAt(side);
    }

    /** Taps rows of a pane one after another; each row shows the press before it moves. */
    private void pick(int side, int... rows) {
        for (int row : rows) {
            Screens.tapRow(pane(side), row);
            // After each tap the main looper advances 250 ms so the row finishes moving. The next
            // row index therefore refers to the list as it stands after the previous move.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    @Test
    public void picksAndUnpicksThenQueuesThePicked() throws Exception {
        open();
        // Row 2 is Gamma; after it moves, row 0 is Alpha. The picked list keeps the order of
        // picking, while the unpicked list keeps library order.
        pick(0, 2, 0);
        assertEquals(Arrays.asList("Beta|Ann", "Song Unknown|Bob"), rows(pane(0)));
        assertEquals(Arrays.asList("Gamma|Bob", "Alpha|Ann"), rows(pane(1)));
        Screens.png(activity, "multiselect");
        // Unpicking Gamma returns it to its library position between Beta and Song Unknown, not to
        // the end of the list.
        pick(1, 0);
        assertEquals(Arrays.asList("Beta|Ann", "Gamma|Bob", "Song Unknown|Bob"), rows(pane(0)));

        Screens.click(activity.findViewById(R.id.imgAddPlayNextMulti));
        // Only Alpha is still picked, so the queue holds just Alpha and the screen closes.
        assertEquals(Collections.singletonList("Alpha"), queue());
        assertFalse(isOpen());

        open();
        // With nothing picked, play next shows a toast and leaves the screen open; hide then
        // closes it.
        Screens.click(activity.findViewById(R.id.imgAddPlayNextMulti));
        assertEquals(activity.getString(R.string.no_song_selected), Screens.toast());
        Screens.click(activity.findViewById(R.id.imgHideMulti));
        assertFalse(isOpen());
    }

    @Test
    public void addsThePickedToANewPlaylist() throws Exception {
        open();
        // Tapping row 1 twice picks Beta and then Gamma, because Gamma moves up to row 1 once Beta
        // leaves.
        pick(0, 1, 1);
        Screens.click(activity.findViewById(R.id.imgAddPlaylistMulti));
        // The create entry in the playlist dialog opens a second dialog, where the name is typed
        // and confirmed.
        Screens.click(ShadowDialog.getLatestDialog().findViewById(R.id.layoutCreatePlaylistDialog));
        typeInDialog(R.id.edtPlaylist, "Picks", R.id.tvPlaylistOk);
        PlaylistDao dao = new PlaylistDao(activity);
        dao.open();
        // The new playlist holds both picked songs.
        assertEquals(2, dao.getPlaylistSize(activity, "Picks"));
        dao.close();
        assertFalse(isOpen());
    }

    @Test
    public void deletesThePickedFilesAndForgetsThemEverywhere() throws Exception {
        // Seeds every place a song can be remembered. Song 0 goes into favourites and recents, all
        // four songs go into playlist "All", and songs 1 to 3 (Beta, Gamma, Song Unknown) go into
        // the queue.
        MediaLibrary.addFavorite(activity, songs.get(0));
        MediaLibrary.addRecentSong(activity, songs.get(0));
        PlaylistDao dao = new PlaylistDao(activity);
        dao.open();
        dao.addSongs(activity, songs, "All");
        dao.close();
        MediaLibrary.addSongsToQueue(activity, new java.util.ArrayList<>(songs.subList(1, 4)));

        open();
        // Row 0 is Alpha; after it moves, row 2 is Song Unknown. That picks songs 0 and 3.
        pick(0, 0, 2);
        Screens.click(activity.findViewById(R.id.imgDeletePlayNextMulti));
        tapInDialog(R.id.deleteOK);

        // Only the picked files are removed from disk; song 1's file remains.
        assertFalse(new File(songs.get(0).getPath()).exists());
        assertFalse(new File(songs.get(3).getPath()).exists());
        assertTrue(new File(songs.get(1).getPath()).exists());
        // Deleted songs disappear everywhere they were seeded. The favourites and recents empty,
        // the playlist drops from 4 songs to 2, the queue drops from three songs to Beta and
        // Gamma, and the Songs tab reloads without them.
        assertEquals(Collections.emptyList(), MediaLibrary.getFavoriteSongs(activity));
        assertEquals(Collections.emptyList(), MediaLibrary.getRecentSongs(activity));
        dao.open();
        assertEquals(2, dao.getPlaylistSize(activity, "All"));
        dao.close();
        assertEquals(Arrays.asList("Beta", "Gamma"), queue());
        assertFalse(isOpen());
        assertEquals(Arrays.asList("Beta|Ann", "Gamma|Bob"), rows(activity, R.id.rvAllSong));
    }
}
