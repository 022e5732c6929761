/*
 * Creates and versions the SQLite database "song_db" that PlaylistDao reads and writes, holding
 * one table whose columns mirror Song fields plus a playlist name. The column constants are the
 * names every PlaylistDao query is built from.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SongDbHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "song_db";
    public static final int DB_VERSION = 1;
    /**
     * In SQL the table is literally named TABLE_NAME.
     */
    public static final String TABLE_NAME = "TABLE_NAME";
    /**
     * Auto-incremented primary key; PlaylistDao returns it as a Song's row id, which
     * updateSongById and deleteSongById then match on.
     */
    public static final String COL_ID = "ID_DB";
    public static final String COL_SONG = "SONG";
    public static final String COL_TITLE = "TITLE";
    public static final String COL_ALBUM = "ALBUM";
    public static final String COL_ARTIST = "ARTIST";
    public static final String COL_PATH = "PATH";
    public static final String COL_ALBUM_ID = "ALBUM_ID";
    public static final String COL_ARTIST_ID = "ARTIST_ID";
    public static final String COL_DURATION = "DURATION";
    public static final String COL_CREATE_TIME = "CREATE_TIME";
    public static final String COL_PLAYLIST_NAME = "PLAYLIST_NAME";

    /**
     * SQLiteOpenHelper opens the file lazily, so onCreate or onUpgrade runs on the first
     * getWritableDatabase call, which is the one in PlaylistDao.open().
     */
    public SongDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query = "CREATE TABLE " + TABLE_NAME + " (" +
                COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + " , " +
                COL_SONG + " INTEGER," +
                COL_TITLE + " TEXT," +
                COL_ALBUM + " TEXT," +
                COL_ARTIST + " TEXT," +
                COL_PATH + " TEXT," +
                COL_ALBUM_ID + " INTEGER," +
                COL_ARTIST_ID + " INTEGER," +
                COL_DURATION + " INTEGER," +
                COL_CREATE_TIME + " INTEGER," +
                COL_PLAYLIST_NAME + " TEXT" + ");";

        db.execSQL(query);
    }

    /**
     * Has no migration: when the version changes, the table is dropped and created again empty,
     * losing every playlist.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            String q = "DROP TABLE IF EXISTS " + TABLE_NAME;
            db.execSQL(q);
            onCreate(db);
        }
    }
}
