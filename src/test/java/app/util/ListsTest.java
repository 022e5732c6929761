/*
 * Exercises playlists, favourites and recently played songs through MediaLibrary, PlaylistDao and
 * PlaybackHelper, on the songs Library.fill puts on the device. Results are checked through the
 * status strings the methods return, so a duplicate must be reported and not stored twice. setUp
 * refills the library and reads the song list for each test, and the playlist test opens and
 * closes the DAO around each batch of direct calls.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import app.database.PlaylistDao;
import app.playback.PlaybackHelper;

import com.pelnotra.xiaomi.bean.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import testing.Library;

/** Playlists, favourites and recently played, as the song screens drive them. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    private Application app;
    private List<Song> songs;

    @Before
    public void setUp() throws Exception {
        Library.fill();
        app = Library.app();
        // Songs in library order; the tests pick them by index.
        songs = MediaLibrary.getAllSongs(app);
    }

    @Test
    public void playlistsAreCreatedFilledRenamedAndDeleted() {
        assertEquals("PLAYLIST_CREATE_SUCCESS", MediaLibrary.createPlaylist(app, "Road"));
        // A second playlist with a taken name is refused.
        assertEquals("PLAYLIST_EXISTS", MediaLibrary.createPlaylist(app, "Road"));
        PlaylistDao dao = new PlaylistDao(app);
        dao.open();
        assertEquals("ADD_SONG_SUCCES", dao.addSong(app, songs.get(0), "Road"));
        assertEquals("ADD_SONG_AVAILABLE", dao.addSong(app, songs.get(0), "Road"));
        // addSongs needs an Activity, so a throwaway one is built; songs.get(0) is already in the
        // list and is not added twice, so the size becomes four, not five.
        dao.addSongs(Robolectric.buildActivity(Activity.class).setup().get(), songs, "Road");
        assertEquals(4, dao.getPlaylistSize(app, "Road"));
        dao.removeSongFromPlaylist(songs.get(1).getPath(), "Road");
        dao.close();
        // One removal by path leaves three songs, as counted through MediaLibrary.
        assertEquals(3, MediaLibrary.getPlaylists(app).get(0).getCount());

        // Renaming reports the same success code that creation uses and keeps the three songs.
        assertEquals("PLAYLIST_CREATE_SUCCESS", MediaLibrary.renamePlaylist(app, "Road", "Trip"));
        assertEquals("Trip", MediaLibrary.getPlaylists(app).get(0).getName());
        assertEquals(3, MediaLibrary.getPlaylists(app).get(0).getCount());
        assertTrue(MediaLibrary.removePlaylist(app, "Trip"));
        assertTrue(MediaLibrary.getPlaylists(app).isEmpty());
        dao.open();
        // Removing the playlist also drops its rows, so the renamed list has size zero.
        assertEquals(0, dao.getPlaylistSize(app, "Trip"));
        dao.close();
    }

    @Test
    public void favouritesAreAddedOnceReplacedAndRemoved() {
        assertEquals("ADD_SONG_SUCCES", MediaLibrary.addFavorite(app, songs.get(0)));
        assertEquals("ADD_SONG_SUCCES", MediaLibrary.addFavorite(app, songs.get(2)));
        // Adding a favourite a second time is refused.
        assertEquals("ADD_SONG_AVAILABLE", MediaLibrary.addFavorite(app, songs.get(0)));
        assertTrue(PlaybackHelper.isFavorite(app, songs.get(2)));
        // Replacing swaps the third song for the fourth in favourites, leaving the third no longer
        // a favourite.
        assertTrue(MediaLibrary.replaceFavorite(app, songs.get(2), songs.get(3)));
        assertFalse(PlaybackHelper.isFavorite(app, songs.get(2)));
        assertTrue(MediaLibrary.removeFavorite(app, songs.get(0)));
        assertEquals(1, MediaLibrary.getFavoriteSongs(app).size());
        assertEquals(songs.get(3).getPath(), MediaLibrary.getFavoriteSongs(app).get(0).getPath());
    }

    @Test
    public void recentListKeepsTheNewestUpToItsSize() {
        // With the recent list capped at two, adding all four songs and then the third again must
        // leave the third and the fourth, newest first.
        SettingsStore.setRecentSongCount(app, 2);
        for (Song song : songs) {
            MediaLibrary.addRecentSong(app, song);
        }
        MediaLibrary.addRecentSong(app, songs.get(2));
        List<Song> recent = MediaLibrary.getRecentSongs(app);
        assertEquals(2, recent.size());
        assertEquals(songs.get(2).getPath(), recent.get(0).getPath());
        assertEquals(songs.get(3).getPath(), recent.get(1).getPath());
        // Removing one of the two leaves a single entry.
        MediaLibrary.removeRecentSong(app, songs.get(2));
        assertEquals(1, MediaLibrary.getRecentSongs(app).size());
    }
}
