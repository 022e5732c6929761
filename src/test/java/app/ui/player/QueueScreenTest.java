/*
 * Tests the queue screen, opened from the player while Beta plays, using the Player helper's
 * finger drags on the RecyclerView. Swiping a row away and dragging a row by its handle must
 * change both the shown rows and the queue saved through PlaybackHelper. The saved song position
 * must keep pointing at the playing song, and next and previous must then follow the new order. A
 * second test presses repeat and shuffle and checks that hiding the screen removes the now-playing
 * fragment.
 */
package app.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.playback.PlaybackHelper;
import app.ui.Screens;
import app.ui.fragment.NowPlayingFragment;

import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.bean.Song;
import com.pelnotra.xiaomi.service.SongService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Issue 5 job 1: the queue opened from the player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QueueScreenTest {
    private Player p;
    /**
     * Rows of the queue list, looked up once setUp has opened the queue.
     */
    private RecyclerView rows;

    @Before
    public void setUp() throws Exception {
        p = new Player(true);
        p.play("Beta");
        p.click(R.id.ivQueuePlayer);
        rows = p.main.findViewById(R.id.rvPlaying);
    }

    @After
    public void tearDown() {
        p.close();
    }

    /**
     * Titles of the queue as PlaybackHelper has saved it, to compare against the rows on screen.
     */
    private List<String> saved() {
        List<String> titles = new ArrayList<>();
        for (Song song : PlaybackHelper.getPlaylist(p.app)) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    private View row(int position) {
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void dragAndSwipeKeepTheSavedQueueAndPositionOnThePlayingSong() throws Exception {
        assertEquals(List.of("Alpha", "Beta", "Gamma", "Song Unknown"), Player.titles(rows));
        Screens.png(p.main, "queue");
        // Only the playing row, Beta at index 1, shows the wave bar.
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.waveBar).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.waveBar).getVisibility());
        // Playback is paused before the edits; the service's isPlaying flag must be false.
        p.click(R.id.imgPlayPlaying);
        assertFalse(SongService.isPlaying);

        // Alpha, above the playing song, swiped away.
        View alpha = row(0);
        // A swipe from the row's centre, moved right by 60% of the list width. With Alpha gone,
        // Beta moves from index 1 to 0, and the saved position must follow it to 0.
        p.drag(rows, rows.getWidth() / 2f, alpha.getTop() + alpha.getHeight() / 2f, rows.getWidth() * 0.6f, 0);
        assertEquals(List.of("Beta", "Gamma", "Song Unknown"), Player.titles(rows));
        assertEquals(List.of("Beta", "Gamma", "Song Unknown"), saved());
        assertEquals(0, PlaybackHelper.getSongPosition(p.app));

        // Beta's handle dragged down over Gamma.
        View beta = row(0);
        View handle = beta.findViewById(R.id.imgSortList);
        // The handle is pressed and moved down 1.4 row heights, past the middle of the next row,
        // so Beta and Gamma swap and the saved position becomes 1.
        p.drag(rows, handle.getLeft() + handle.getWidth() / 2f, beta.getTop() + beta.getHeight() / 2f,
                0, beta.getHeight() * 1.4f);
        assertEquals(List.of("Gamma", "Beta", "Song Unknown"), saved());
        assertEquals(1, PlaybackHelper.getSongPosition(p.app));

        // Next from Beta at index 1 must reach Song Unknown at 2, and previous must come back, so
        // the service plays the reordered queue.
        p.click(R.id.imgNextPlaying);
        assertEquals("Song Unknown", SongService.currentSong.getTitle());
        p.click(R.id.imgPreviousPlaying);
        assertEquals("Beta", SongService.currentSong.getTitle());
    }

    @Test
    public void repeatShuffleAndHide() {
        p.click(R.id.imgRepeatPlaying);
        // One press on repeat must store mode 2, labelled all.
        assertEquals("all", 2, PlaybackHelper.getRepeatMode(p.app));
        p.click(R.id.imgShufflePlaying);
        assertTrue(PlaybackHelper.isShuffle(p.app));
        p.click(R.id.imgHidePlaying);
        // Hiding must leave no fragment in the equalizer container and no NowPlayingFragment
        // anywhere.
        assertNull(p.main.getSupportFragmentManager().findFragmentById(R.id.fragmentEqualizer));
        assertTrue(p.main.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof NowPlayingFragment));
    }
}
