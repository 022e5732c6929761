package host.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaStoreStandInTest {
    private static final String[] SONG = {"_id", "title", "album", "artist", "_data", "album_id", "artist_id",
            "duration", "date_added"};
    private static final Uri MEDIA = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void answersWhatTheLibraryAsks() throws Exception {
        File dir = tmp.newFolder("Music");
        File beta = TaggedWav.write(new File(dir, "b.wav"), 2, "Beta", "Ann", "First", "Rock",
                TaggedWav.png(8, 0x3366cc));
        TaggedWav.write(new File(dir, "a.wav"), 1, "Alpha", "Ann", "First", "Rock", null);
        TaggedWav.write(new File(dir, "sub/c.wav"), 3, "Gamma", "Bob", "Second", "Jazz", null);
        TaggedWav.write(new File(dir, "d.wav"), 1, null, "Bob", "Second", null, null);
        Files.write(new File(dir, "notes.txt").toPath(), "not audio".getBytes());
        MediaStoreStandIn store = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        assertEquals(4, store.scan(dir));
        assertEquals(0, store.scan(dir));
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

        assertEquals("[null, Alpha, Beta, Gamma]", column(cr.query(MEDIA, SONG, null, null, "title ASC"), "title"));
        long first, ann;
        try (Cursor c = cr.query(MEDIA, SONG, "_data=?", new String[]{beta.getAbsolutePath()}, null)) {
            c.moveToFirst();
            assertEquals(2000, c.getLong(c.getColumnIndex("duration")));
            assertEquals("First", c.getString(c.getColumnIndex("album")));
            first = c.getLong(c.getColumnIndex("album_id"));
            ann = c.getLong(c.getColumnIndex("artist_id"));
        }
        assertEquals("[Alpha, Beta]", column(cr.query(MEDIA, SONG, "album_id=" + first, null, "title ASC"), "title"));
        assertEquals("[Alpha, Beta]", column(cr.query(MEDIA, SONG, "artist_id=" + ann, null, "title ASC"), "title"));

        assertEquals("[First|Ann|2, Second|Bob|2]", rows(cr.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "album", "artist", "numsongs"}, null, null, "album ASC"), 1, 4));
        assertEquals("[Ann|2|1, Bob|2|1]", rows(cr.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "artist", "number_of_tracks", "number_of_albums"}, null, null, "artist ASC"), 1, 4));

        long jazz;
        try (Cursor c = cr.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, new String[]{"_id", "name"},
                null, null, "name DESC")) {
            c.moveToFirst();
            assertEquals("Rock", c.getString(1));
            c.moveToNext();
            jazz = c.getLong(0);
        }
        assertEquals("[Jazz]", column(cr.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "name"}, MediaStore.Audio.Genres._ID + "=" + jazz, null, null), "name"));
        assertEquals("[Gamma]", column(cr.query(MediaStore.Audio.Genres.Members.getContentUri("external", jazz),
                SONG, null, null, null), "title"));

        try (ParcelFileDescriptor pfd = cr.openFileDescriptor(
                ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), first), "r")) {
            assertEquals(8, BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor()).getWidth());
        }
        try {
            cr.openInputStream(Uri.parse("content://media/external/audio/albumart/" + (first + 1)));
            fail("an album with no art has no file");
        } catch (FileNotFoundException expected) {
        }

        // The host's player and retriever know the scanned file.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(beta.getAbsolutePath());
        assertEquals("2000", mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        assertNull(mmr.getEmbeddedPicture());
        assertEquals(8, mmr.getFrameAtTime().getWidth());
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(beta.getAbsolutePath());
        player.prepare();
        assertEquals(2000, player.getDuration());

        // A rename moves the row to the new path and title, and the new path plays.
        File renamed = new File(dir, "Renamed.wav");
        beta.renameTo(renamed);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, renamed.getAbsolutePath());
        values.put(MediaStore.Audio.Media.TITLE, "Renamed");
        assertEquals(1, cr.update(MEDIA, values, MediaStore.Audio.Media.DATA + " =? ",
                new String[]{beta.getAbsolutePath()}));
        assertEquals("[Renamed]", column(cr.query(MEDIA, SONG, "_data=?", new String[]{renamed.getAbsolutePath()},
                null), "title"));
        player.reset();
        player.setDataSource(renamed.getAbsolutePath());
        player.prepare();
        assertEquals(2000, player.getDuration());
    }

    private static String column(Cursor c, String name) {
        List<String> out = new ArrayList<>();
        while (c.moveToNext())
            out.add(c.getString(c.getColumnIndex(name)));
        c.close();
        return out.toString();
    }

    private static String rows(Cursor c, int from, int to) {
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) {
            List<String> row = new ArrayList<>();
            for (int i = from; i < to; i++)
                row.add(c.getString(i));
            out.add(String.join("|", row));
        }
        c.close();
        return out.toString();
    }
}
