/*
 * Checks the recently played list, the favourites screen and the search screen of the main
 * activity, each test starting fresh through Screens.start. Taps go through the Screens helpers.
 * After a tap that plays a song, Library.deliver is given the service built in setUp before
 * playback is checked through SongService's static currentSong and isPlaying fields and the saved
 * queue.
 */
package app.ui;

import static app.ui.Screens.queue;
import static app.ui.Screens.rows;
import static app.ui.Screens.tab;
import static app.ui.Screens.tapInDialog;
import static app.ui.Screens.tapInRow;
import static app.ui.Screens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.service.SongService;
import com.pelnotra.xiaomi.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import testing.Library;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecentFavoritesSearchTest {
    private MainActivity activity;
    private SongService service;

    @Before
    public void setUp() throws Exception {
        activity = Screens.start();
        // Built and created by Robolectric without binding; the tests only hand it to
        // Library.deliver.
        service = Robolectric.buildService(SongService.class).create().get();
    }

    @Test
    public void playedSongsShowNewestFirstInRecentlyPlayed() throws Exception {
        // Row 2 is Gamma and row 0 is Alpha; played in that order, the recent list puts the later
        // one, Alpha, on top.
        tapRow(activity, R.id.rvAllSong, 2);
        Library.deliver(service);
        tapRow(activity, R.id.rvAllSong, 0);
        Library.deliver(service);
        tab(activity, 6);
        assertEquals(Arrays.asList("Alpha|Ann", "Gamma|Bob"), rows(activity, R.id.rvRecently));
        Screens.png(activity, "recently");
    }

    @Test
    public void favoritesListShuffleAndRemove() throws Exception {
        tapRow(activity, R.id.rvAllSong, 1);
        Library.deliver(service);
        // The player's favourite button marks the playing song, Beta, and confirms with a toast.
        Screens.click(activity.findViewById(R.id.ivFavoritePlayer));
        assertEquals(activity.getString(R.string.added_favorites), Screens.toast());
        tapInRow(activity, R.id.rvAllSong, 0, R.id.imgMoreAdapter);
        tapInDialog(R.id.layoutAddFavoriteMore);
        Screens.click(activity.findViewById(R.id.imgFavoriteHome));
        // Favourites appear in the order they were added: Beta from the player, then Alpha from
        // the row menu.
        assertEquals(Arrays.asList("Beta|Ann", "Alpha|Ann"), rows(activity, R.id.rvFavorite));
        Screens.png(activity, "favorites");

        Screens.click(activity.findViewById(R.id.imgMoreFavorite));
        // The favourites menu header counts both songs.
        assertEquals("2 songs", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvArtistFolderMore)).getText().toString());
        tapInDialog(R.id.layoutShuffleFolderMore);
        Library.deliver(service);
        assertTrue(SongService.isPlaying);
        // Compared as sets because shuffle leaves the queue order unknown.
        assertEquals(new HashSet<>(Arrays.asList("Alpha", "Beta")), new HashSet<>(queue()));

        tapInRow(activity, R.id.rvFavorite, 0, R.id.imgMoreAdapter);
        // Row 0 is Beta, so removing it leaves only Alpha.
        tapInDialog(R.id.layoutRemoveFavoriteMore);
        assertEquals(Collections.singletonList("Alpha|Ann"), rows(activity, R.id.rvFavorite));
    }

    @Test
    public void searchFiltersTitlesClearsAndPlaysTheTappedSong() throws Exception {
        Screens.click(activity.findViewById(R.id.imgSearchHome));
        EditText input = activity.findViewById(R.id.edtSearch);
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus and a shown soft keyboard give the final check a keyboard that the tap must hide.
        input.requestFocus();
        keyboard.showSoftInput(input, 0);
        // Matching ignores case: MM matches only the mm in Gamma.
        input.setText("MM");
        Screens.idle();
        assertEquals(Collections.singletonList("Gamma|Bob"), rows(activity, R.id.rvSearch));
        Screens.png(activity, "search");
        // Cancel clears the query and all four songs are listed again.
        Screens.click(activity.findViewById(R.id.imgCancelSearch));
        assertEquals(4, rows(activity, R.id.rvSearch).size());

        input.setText("a");
        Screens.idle();
        // Every title containing an a; Song Unknown has none, so three rows remain.
        assertEquals(Arrays.asList("Alpha|Ann", "Beta|Ann", "Gamma|Bob"), rows(activity, R.id.rvSearch));
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // Row 1 of these results is Beta; tapping it plays it and hides the keyboard.
        tapRow(activity, R.id.rvSearch, 1);
        Library.deliver(service);
        assertEquals("Beta", SongService.currentSong.getTitle());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }
}
