/*
 * Drives the playlists tab through one session: creating a playlist through the name dialog,
 * filling it from a song's menu, opening it, removing the song, then renaming and deleting the
 * playlist. Each step taps through the Screens helpers, which lay the list out, tap only views on
 * screen and run the main looper, and then reads what the list rows and the count label show. Each
 * step relies on the state the earlier ones left, so their order matters.
 */
package app.ui;

import static app.ui.Screens.rows;
import static app.ui.Screens.tab;
import static app.ui.Screens.tapInDialog;
import static app.ui.Screens.tapInRow;
import static app.ui.Screens.tapRow;
import static app.ui.Screens.toast;
import static app.ui.Screens.typeInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlaylistsTest {
    /**
     * Reads the playlists tab's count label, which keeps the plural form even for one, as in 1
     * playlists.
     */
    private String count(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvNumOfPlaylist)).getText().toString();
    }

    @Test
    public void createFillOpenRenameAndDeleteAPlaylist() throws Exception {
        MainActivity activity = Screens.start();
        tab(activity, 4);
        assertEquals("0 playlists", count(activity));
        Screens.click(activity.findViewById(R.id.layoutCreatePlaylist));
        // A name of only spaces is refused with a toast and no playlist is made: after the valid
        // name below the count is 1, not 2.
        typeInDialog(R.id.edtPlaylist, "   ", R.id.tvPlaylistOk);
        assertEquals(activity.getString(R.string.name_cannot_blank), toast());
        // Builds 101 x characters by replacing each null char of a 101-char array; a name of this
        // length is refused with the too-long toast.
        typeInDialog(R.id.edtPlaylist, new String(new char[101]).replace('\0', 'x'), R.id.tvPlaylistOk);
        assertEquals(activity.getString(R.string.file_name_too_long), toast());
        // The slash is dropped from the stored name, so Mix/1 shows as Mix1 with 0 songs.
        typeInDialog(R.id.edtPlaylist, "Mix/1", R.id.tvPlaylistOk);
        assertEquals("1 playlists", count(activity));
        assertEquals(Collections.singletonList("Mix1|0 songs"), rows(activity, R.id.rvPlaylists));

        // "add to playlist" from the song menu offers the playlists in the picker mode
        tab(activity, 0);
        // Row 1 of the Songs list is Beta; tapping row 0 of the picker dialog adds it to Mix1, so
        // the playlist row then reads 1 songs.
        tapInRow(activity, R.id.rvAllSong, 1, R.id.imgMoreAdapter);
        tapInDialog(R.id.layoutAddPlaylistMore);
        Screens.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.rvListPlaylistDialog), 0);
        tab(activity, 4);
        assertEquals(Collections.singletonList("Mix1|1 songs"), rows(activity, R.id.rvPlaylists));

        tapRow(activity, R.id.rvPlaylists, 0);
        assertEquals(Collections.singletonList("Beta|Ann"), rows(activity, R.id.rvSongOfPlaylist));
        Screens.png(activity, "playlist");
        tapInRow(activity, R.id.rvSongOfPlaylist, 0, R.id.imgMoreAdapter);
        // Inside an opened playlist the song menu hides add-to-playlist and offers
        // remove-from-playlist instead.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.layoutAddPlaylistMore).getVisibility());
        tapInDialog(R.id.layoutRemovePlaylistMore);
        assertEquals(Collections.emptyList(), rows(activity, R.id.rvSongOfPlaylist));
        activity.onBackPressed();
        Screens.idle();
        assertEquals(Collections.singletonList("Mix1|0 songs"), rows(activity, R.id.rvPlaylists));

        tapInRow(activity, R.id.rvPlaylists, 0, R.id.imgMoreAdapter);
        tapInDialog(R.id.layoutRenameFolderMore);
        typeInDialog(R.id.edtPlaylist, "Road", R.id.tvPlaylistOk);
        assertEquals(Collections.singletonList("Road|0 songs"), rows(activity, R.id.rvPlaylists));
        // A tap that lands after the list changed and before its next layout opens nothing.
        RecyclerView playlists = activity.findViewById(R.id.rvPlaylists);
        // The stale child is clicked with performClick directly, not through Screens.click, so no
        // layout pass runs between the data change and the tap.
        playlists.getAdapter().notifyDataSetChanged();
        playlists.getChildAt(0).performClick();
        Screens.idle();
        assertNull(activity.findViewById(R.id.rvSongOfPlaylist));
        tapInRow(activity, R.id.rvPlaylists, 0, R.id.imgMoreAdapter);
        // Deleting needs deleteOK in a second confirm dialog; after that the list is empty and the
        // label is back to 0 playlists.
        tapInDialog(R.id.layoutDeleteFolderMore);
        tapInDialog(R.id.deleteOK);
        assertEquals(Collections.emptyList(), rows(activity, R.id.rvPlaylists));
        assertEquals("0 playlists", count(activity));
    }
}
