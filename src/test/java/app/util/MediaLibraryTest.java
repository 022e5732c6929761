/*
 * Checks how MediaLibrary groups and sorts the songs Library.fill writes: by album, artist, genre
 * and folder, and in the order chosen in SettingsStore. Each list is compared as joined titles, so
 * a wrong order shows in the failure message.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import com.pelnotra.xiaomi.bean.Album;
import com.pelnotra.xiaomi.bean.Artist;
import com.pelnotra.xiaomi.bean.Folder;
import com.pelnotra.xiaomi.bean.Genres;
import com.pelnotra.xiaomi.bean.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testing.Library;

@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {

    @Before
    public void setUp() throws Exception {
        Library.fill();
    }

    /**
     * Joins the titles in list order as [a, b], the format the assertions expect.
     */
    private static String titles(List<Song> songs) {
        List<String> names = new ArrayList<>();
        for (Song song : songs) names.add(song.getTitle());
        return names.toString();
    }

    @Test
    public void listsTheLibraryByAlbumArtistGenreAndFolder() {
        List<Song> all = MediaLibrary.getAllSongs(Library.app());
        assertEquals("[Alpha, Beta, Gamma, Song Unknown]", titles(all));
        // The third song, Gamma, must report a duration of 3000 and the artist Bob.
        assertEquals(3000, all.get(2).getDuration());
        assertEquals("Bob", all.get(2).getArtist());

        List<Artist> albums = MediaLibrary.getAlbums(Library.app());
        assertEquals("First", albums.get(0).getName());
        assertEquals("Ann", albums.get(0).getArtistName());
        // The first album, First by Ann, holds Alpha and Beta in that order.
        assertEquals("[Alpha, Beta]", titles(MediaLibrary.getSongsByAlbum(Library.app(), albums.get(0).getId())));

        List<Album> artists = MediaLibrary.getArtists(Library.app());
        assertEquals("Bob", artists.get(1).getName());
        assertEquals(2, artists.get(1).getSongCount());
        // Bob has two songs, listed with Song Unknown before Gamma.
        assertEquals("[Song Unknown, Gamma]", titles(MediaLibrary.getSongsByArtist(Library.app(), artists.get(1).getId())));

        List<Genres> genres = MediaLibrary.getGenres(Library.app());
        assertEquals(2, genres.size());
        for (Genres genre : genres) {
            // There are two genres: Rock holds Alpha and Beta, and the other holds only Gamma.
            assertEquals(genre.getName().equals("Rock") ? "[Alpha, Beta]" : "[Gamma]", titles(genre.getSongs()));
        }

        List<Folder> folders = MediaLibrary.getFolders(Library.app());
        // The sub folder is listed before Music, and Music holds three songs.
        assertEquals("[sub, Music]", "[" + folders.get(0).getName() + ", " + folders.get(1).getName() + "]");
        assertEquals(3, folders.get(1).getSongs().size());
    }

    @Test
    public void sortsSongsAsTheSettingsSay() {
        // With sort key 2 and order 2, Bob's songs come first and Ann's last; switching the key to
        // 1 with the same order lists the titles in reverse.
        SettingsStore.setSongSortBy(Library.app(), 2);
        SettingsStore.setSongSortOrder(Library.app(), 2);
        List<Song> byArtistZa = MediaLibrary.getAllSongs(Library.app());
        assertEquals("Bob", byArtistZa.get(0).getArtist());
        assertEquals("Ann", byArtistZa.get(3).getArtist());

        SettingsStore.setSongSortBy(Library.app(), 1);
        assertEquals("[Song Unknown, Gamma, Beta, Alpha]", titles(MediaLibrary.getAllSongs(Library.app())));
    }
}
