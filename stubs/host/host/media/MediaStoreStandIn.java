// Host stand-in for the device's media store: a ContentProvider for authority "media", backed by
// SQLite, filled by scan(dir) from the tags of the audio files found there (read with jaudiotagger).
// Each scanned file is also made playable through HostPlayer.
// Register it in a test: Robolectric.setupContentProvider(MediaStoreStandIn.class, "media").scan(dir)
package host.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

public class MediaStoreStandIn extends ContentProvider {
    private static final int MEDIA = 1, ALBUMS = 2, ARTISTS = 3, GENRES = 4, MEMBERS = 5, ALBUM_ART = 6,
            ALBUM_ARTS = 7, THUMBNAILS = 8;
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The volume segment is a wildcard, so internal and external URIs reach the same tables,
        // unlike the device, which keeps its volumes apart.
        URIS.addURI("media", "*/audio/media", MEDIA);
        URIS.addURI("media", "*/audio/albums", ALBUMS);
        URIS.addURI("media", "*/audio/artists", ARTISTS);
        URIS.addURI("media", "*/audio/genres", GENRES);
        URIS.addURI("media", "*/audio/genres/#/members", MEMBERS);
        URIS.addURI("media", "*/audio/albumart/#", ALBUM_ART);
        URIS.addURI("media", "*/audio/albumart", ALBUM_ARTS);
        URIS.addURI("media", "*/images/thumbnails", THUMBNAILS);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // This database lives only in memory, so each provider instance starts empty and nothing
        // it holds outlasts it, unlike the device's media database on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE album_keys(_id INTEGER PRIMARY KEY, album TEXT, album_art TEXT)");
        db.execSQL("CREATE TABLE artist_keys(_id INTEGER PRIMARY KEY, artist TEXT)");
        db.execSQL("CREATE TABLE genres(_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE audio(_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, title TEXT, album TEXT,"
                + " artist TEXT, album_id INTEGER, artist_id INTEGER, genre_id INTEGER, duration INTEGER,"
                + " date_added INTEGER, is_ringtone INTEGER DEFAULT 0)");
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, MAX(artist) AS artist,"
                + " COUNT(*) AS numsongs FROM audio GROUP BY album_id");
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, COUNT(*) AS number_of_tracks,"
                + " COUNT(DISTINCT album_id) AS number_of_albums FROM audio GROUP BY artist_id");
        return true;
    }

    /** Adds every audio file under dir (subfolders too) not yet in the store; returns how many. */
    public int scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null)
            return 0;
        Arrays.sort(files);
        int added = 0;
        for (File file : files) {
            if (file.isDirectory()) {
                added += scan(file);
                continue;
            }
            String path = file.getAbsolutePath();
            HostPlayer.Tags tags = HostPlayer.register(file);
            if (tags == null || DatabaseUtils.queryNumEntries(db, "audio", "_data=?", new String[]{path}) > 0)
                continue;
            long albumId = key("album_keys", "album", tags.album());
            ContentValues row = new ContentValues();
            row.put("_data", path);
            row.put("title", tags.title());
            row.put("album", tags.album());
            row.put("artist", tags.artist());
            row.put("album_id", albumId);
            row.put("artist_id", key("artist_keys", "artist", tags.artist()));
            if (tags.genre() != null)
                row.put("genre_id", key("genres", "name", tags.genre()));
            row.put("duration", tags.durationMs());
            row.put("date_added", file.lastModified() / 1000);
            db.insert("audio", null, row);
            added++;
            if (tags.art() != null)
                saveArt(albumId, tags.art());
        }
        return added;
    }

    /** The id of the row holding value (null counts as empty), made when there is none. */
    private long key(String table, String column, String value) {
        try (Cursor c = db.query(table, new String[]{"_id"}, "ifnull(" + column + ",'')=?",
                new String[]{value == null ? "" : value}, null, null, null)) {
            if (c.moveToFirst())
                return c.getLong(0);
        }
        ContentValues row = new ContentValues();
        row.put(column, value);
        return db.insert(table, null, row);
    }

    /** The album's art is the first embedded picture found among its songs. */
    private void saveArt(long albumId, byte[] art) {
        File file = new File(getContext().getCacheDir(), "albumart/" + albumId);
        if (file.exists())
            return;
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), art);
        } catch (IOException e) {
            return;
        }
        ContentValues row = new ContentValues();
        row.put("album_art", file.getPath());
        db.update("album_keys", row, "_id=?", new String[]{String.valueOf(albumId)});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (URIS.match(uri)) {
            case MEDIA:
                return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
            case ALBUMS:
                return db.query("albums", projection, selection, selectionArgs, null, null, sortOrder);
            case ARTISTS:
                return db.query("artists", projection, selection, selectionArgs, null, null, sortOrder);
            case GENRES:
                return db.query("genres", projection, selection, selectionArgs, null, null, sortOrder);
            case MEMBERS:
                return db.query("audio", projection, DatabaseUtils.concatenateWhere(selection, "genre_id=?"),
                        DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getPathSegments().get(3)}),
                        null, null, sortOrder);
            case THUMBNAILS:
                // No pictures are stored, so no thumbnails (image loaders ask before opening a file).
                return new MatrixCursor(projection);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** Songs only, as on the device; a new _data is made playable under that path. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (URIS.match(uri) != MEDIA)
            throw new IllegalArgumentException("Unknown URI " + uri);
        int rows = db.update("audio", values, selection, selectionArgs);
        if (values.containsKey("_data"))
            HostPlayer.register(new File(values.getAsString("_data")));
        return rows;
    }

    /** Songs, or an album's art (the picture stays, the album forgets it). */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (URIS.match(uri)) {
            case MEDIA:
                // Only the rows go here, and the files stay on disk, whereas the device's media
                // provider also deletes the files of the rows it removes.
                return db.delete("audio", selection, selectionArgs);
            case ALBUM_ART:
                ContentValues none = new ContentValues();
                none.putNull("album_art");
                return db.update("album_keys", none, "_id=?", new String[]{uri.getLastPathSegment()});
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** A new song file (scanned from its tags, as the device does) or an album's picture (album_id, _data). */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (URIS.match(uri)) {
            case MEDIA:
                // Only _data is read from values here, and the other columns come from the file's
                // tags. The whole parent folder is scanned, so unstored files beside it get rows
                // too, unlike the device, which stores the columns it is given.
                File file = new File(values.getAsString("_data"));
                scan(file.getParentFile());
                try (Cursor c = db.query("audio", new String[]{"_id"}, "_data=?",
                        new String[]{file.getAbsolutePath()}, null, null, null)) {
                    return c.moveToFirst() ? ContentUris.withAppendedId(uri, c.getLong(0)) : null;
                }
            case ALBUM_ARTS:
                long albumId = values.getAsLong("album_id");
                ContentValues row = new ContentValues();
                row.put("album_art", values.getAsString("_data"));
                db.update("album_keys", row, "_id=?", new String[]{String.valueOf(albumId)});
                return ContentUris.withAppendedId(uri, albumId);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, while the device's media provider answers its audio URIs with a MIME
        // type.
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (URIS.match(uri) != ALBUM_ART)
            throw new FileNotFoundException(uri.toString());
        String art;
        try (Cursor c = db.query("album_keys", new String[]{"album_art"}, "_id=?",
                new String[]{uri.getLastPathSegment()}, null, null, null)) {
            art = c.moveToFirst() ? c.getString(0) : null;
        }
        if (art == null)
            throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(new File(art), ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
