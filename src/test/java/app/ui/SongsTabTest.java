/*
 * Checks the Songs tab in one test: the default row order, re-sorting through the sort popup, pull
 * to refresh after a file vanishes, shuffle play and the switch to multi-selection. Each step
 * reads the list through Screens.rows.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.multiselect.MultiSelectionFragment;
import app.util.MediaLibrary;
import app.util.SettingsStore;

import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.service.SongService;
import com.pelnotra.xiaomi.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import testing.Library;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SongsTabTest {
    /** The pull gesture ends in the refresh listener the list was given (its spinner animation is not drawn here). */
    private static void pullDown(SwipeRefreshLayout view) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(view, "mListener")).onRefresh();
        // Runs whatever the refresh listener posted to the main looper before the rows are read.
        Screens.idle();
    }

    @Test
    public void listsSortsShufflesAndOpensMultiSelection() throws Exception {
        MainActivity activity = Screens.start();
        Screens.png(activity, "songs");
        RecyclerView list = activity.findViewById(R.id.rvAllSong);
        assertEquals(Arrays.asList("Alpha|Ann", "Beta|Ann", "Gamma|Bob", "Song Unknown|Bob"), Screens.rows(list));

        Screens.click(activity.findViewById(R.id.imgSortAllSong));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the artist Z to A item; the choice is saved
        // as sort field 2 and order 2.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.sort_artist_ZA));
        Screens.idle();
        assertEquals(2, SettingsStore.getSongSortBy(activity));
        assertEquals(2, SettingsStore.getSongSortOrder(activity));
        List<String> byArtist = Screens.rows(list);
        // Z to A by artist puts Bob's two songs before Ann's two.
        for (int i = 0; i < 4; i++) {
            assertTrue(byArtist.get(i).endsWith(i < 2 ? "|Bob" : "|Ann"));
        }

        // The fourth song's file is removed; after the refresh only the first three rows remain,
        // in the same order.
        new File(MediaLibrary.getAllSongs(activity).get(3).getPath()).delete();
        pullDown(activity.findViewById(R.id.swipeAllSong));
        assertEquals(byArtist.subList(0, 3), Screens.rows(list));

        SongService service = Robolectric.buildService(SongService.class).create().get();
        Screens.click(activity.findViewById(R.id.layoutShuffleSong));
        Library.deliver(service);
        assertTrue(SongService.isPlaying);
        // Both the static flag and the media player itself report playback.
        assertTrue(SongService.mediaPlayer.isPlaying());

        // Check-all puts the multi-selection fragment into myLayout.
        Screens.click(activity.findViewById(R.id.imgCheckAllSong));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.myLayout) instanceof MultiSelectionFragment);
    }
}
