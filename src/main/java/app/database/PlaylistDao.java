/*
 * Keeps playlists in one SQLite table where each row copies a song's metadata plus the name of the
 * playlist it belongs to, so a playlist exists only as the set of rows that carry its name. A
 * caller builds the DAO, calls open() to get the writable database, then uses the add, read,
 * rename and delete methods, all of which go through the database field that open() sets. Adds
 * skip a song whose path is already in the target playlist. Reading a playlist also prunes it,
 * deleting rows whose file is gone or whose stored duration is too short.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.Logger;
import app.util.MediaLibrary;
import app.util.ToastHelper;

import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.bean.Song;
import com.pelnotra.xiaomi.service.SongService;
import com.pelnotra.xiaomi.ui.activity.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlaylistDao {
	/**
	 * Null until open() runs; close() releases it, and every query method needs it to be open.
	 */
	private SQLiteDatabase database;
	private SongDbHelper dbHelper;

	private static final String TAG = "a";

	public PlaylistDao(Context context) {
		dbHelper = new SongDbHelper(context);
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		if (database != null) {
			database.close();
		}
	}

	/**
	 * Returns one of three status strings: "ADD_SONG_ERROR" for a null context, an empty playlist
	 * name or a failed insert; "ADD_SONG_AVAILABLE" when the path is already in that playlist;
	 * "ADD_SONG_SUCCES" once a row is written. The playlist name must not be null, because equals
	 * is called on it.
	 */
	public String addSong(Context context, Song song, String playlist) {

		if (context == null || playlist.equals("")) {
			return "ADD_SONG_ERROR";
		}

		// Duplicates are judged by file path within this one playlist, so the same file may appear
		// in several playlists.
		if (existsInPlaylist(playlist, song.getPath())) {
			return "ADD_SONG_AVAILABLE";
		}

		ContentValues values = new ContentValues();
		values.put(SongDbHelper.COL_SONG, song.getId());
		values.put(SongDbHelper.COL_TITLE, song.getTitle());
		values.put(SongDbHelper.COL_ALBUM, song.getAlbum());
		values.put(SongDbHelper.COL_ARTIST, song.getArtist());
		values.put(SongDbHelper.COL_PATH, song.getPath());
		values.put(SongDbHelper.COL_ALBUM_ID, song.getAlbumId());
		values.put(SongDbHelper.COL_ARTIST_ID, song.getArtistId());
		values.put(SongDbHelper.COL_DURATION, song.getDuration());
		values.put(SongDbHelper.COL_CREATE_TIME, song.getDateAdded());
		values.put(SongDbHelper.COL_PLAYLIST_NAME, playlist);
		// SQLiteDatabase.insert returns -1 on failure, so the playlist cover is refreshed only
		// after a row was actually written.
		long insertId = database.insert(SongDbHelper.TABLE_NAME, null, values);
		if (insertId != -1) {
			MediaLibrary.updatePlaylistCover(context,playlist);
			return "ADD_SONG_SUCCES";
		}
		return "ADD_SONG_ERROR";

	}

	/**
	 * Moves every row carrying oldName to newName. If newName already names a playlist the two
	 * sets of rows merge into one playlist, and a path present in both then appears twice.
	 */
	public void renamePlaylist(String oldName, String newName) {
		ContentValues args = new ContentValues();
		args.put(SongDbHelper.COL_PLAYLIST_NAME, newName);
		database.update(SongDbHelper.TABLE_NAME, args,
				SongDbHelper.COL_PLAYLIST_NAME + "=?", new String[]{oldName});
	}

	/**
	 * Deletes the path from every playlist at once; removeSongFromPlaylist removes it from a
	 * single playlist.
	 */
	public void deleteSongByPath(String path) {
		database.delete(SongDbHelper.TABLE_NAME, SongDbHelper.COL_PATH
				+ "=?", new String[]{path});
	}

	/**
	 * Bulk form of addSong that reports through toasts instead of a return value. A null context
	 * returns silently, because a toast needs a context.
	 */
	public void addSongs(Context context, List<Song> songs, String playlist) {

		if (context == null) {
			return;
		}

		// The playlist name must be non-null here as well; a null list or an empty name shows the
		// error toast and inserts nothing.
		if (songs == null || playlist.equals("")) {
			ToastHelper.showCustomToast(context,context.getString(R.string.error));
			return;
		}

		if (songs.size() <= 0) {
			ToastHelper.showCustomToast(context, context.getString(R.string.error));
			return;
		}

		for (int i = 0; i < songs.size(); i++) {

			Song song = songs.get(i);
			// Songs already in the playlist are passed over silently, so re-adding an overlapping
			// list only inserts the new paths.
			if (!existsInPlaylist(playlist, song.getPath())) {
				ContentValues values = new ContentValues();
				values.put(SongDbHelper.COL_SONG, song.getId());
				values.put(SongDbHelper.COL_TITLE, song.getTitle());
				values.put(SongDbHelper.COL_ALBUM, song.getAlbum());
				values.put(SongDbHelper.COL_ARTIST, song.getArtist());
				values.put(SongDbHelper.COL_PATH, song.getPath());
				values.put(SongDbHelper.COL_ALBUM_ID, song.getAlbumId());
				values.put(SongDbHelper.COL_ARTIST_ID, song.getArtistId());
				values.put(SongDbHelper.COL_DURATION, song.getDuration());
				values.put(SongDbHelper.COL_CREATE_TIME, song.getDateAdded());
				values.put(SongDbHelper.COL_PLAYLIST_NAME, playlist);
				database.insert(SongDbHelper.TABLE_NAME, null, values);
			}

		}

		ToastHelper.showCustomToast(context,context.getString(R.string.add_list_song_to_playlist_sucsess) + ": " + playlist);

		// Posts message 7 to the main activity's handler, but only while that static handler
		// exists.
		if (MainActivity.mainHandler != null) {
			MainActivity.mainHandler.sendEmptyMessage(7);
		}
	}

	/**
	 * Returns the playlist's songs in table order and prunes the table as it reads. Any exception
	 * is printed and the songs gathered up to that point are returned, so a failure partway yields
	 * a partial list rather than an error.
	 */
	public List<Song> getPlaylistSongs(Context context, String playlistName) {
		List<Song> songs = new ArrayList<>();

		if (context == null) {
			return new ArrayList<>();
		}

		try {
			Cursor cursor = database.rawQuery("SELECT * FROM "
							+ SongDbHelper.TABLE_NAME
							+ " where " + SongDbHelper.COL_PLAYLIST_NAME + "=?",
					new String[]{playlistName});

			if (cursor == null) {
				return new ArrayList<>();
			}

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				long idDb = cursor.getLong(cursor.getColumnIndex(SongDbHelper.COL_ID));
				long song = cursor.getLong(cursor.getColumnIndex(SongDbHelper.COL_SONG));
				String title = cursor.getString(cursor.getColumnIndex(SongDbHelper.COL_TITLE));
				String album = cursor.getString(cursor.getColumnIndex(SongDbHelper.COL_ALBUM));
				String artist = cursor.getString(cursor.getColumnIndex(SongDbHelper.COL_ARTIST));
				String path = cursor.getString(cursor.getColumnIndex(SongDbHelper.COL_PATH));
				long albumId = cursor.getLong(cursor.getColumnIndex(SongDbHelper.COL_ALBUM_ID));
				long artistId = cursor.getLong(cursor.getColumnIndex(SongDbHelper.COL_ARTIST_ID));
				long duration = cursor.getLong(cursor.getColumnIndex(SongDbHelper.COL_DURATION));
				long create_time = cursor.getLong(cursor.getColumnIndex(SongDbHelper.COL_CREATE_TIME));

				Song song1 = new Song(song, title, album, artist,
						path, albumId, artistId, duration, create_time, idDb, playlistName);
				File f = new File(path);
				// A row is dropped when its file is missing or empty or its stored duration is
				// under 1000. For example, a row with duration 800 is deleted from this playlist
				// only and left out of the result, while other playlists keep their own rows for
				// that path.
				if (!f.exists() || f.length() <= 0 || duration < 1000) {
					removeSongFromPlaylist(path, playlistName);
				} else {
					songs.add(song1);
				}
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return songs;
	}

	/**
	 * Returns every row in the table, one Song for each playlist membership, so a file that is in
	 * two playlists appears twice. Unlike getPlaylistSongs it checks no files and deletes nothing.
	 */
	public List<Song> getAllSongs(Context context) {
		List<Song> songs = new ArrayList<>();

		if (context == null) {
			return new ArrayList<>();
		}


		Cursor cursor = database.rawQuery("SELECT * FROM "
					+ SongDbHelper.TABLE_NAME
			, null);

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			long idDb = cursor.getLong(cursor.getColumnIndex(SongDbHelper.COL_ID));
			long song = cursor.getLong(cursor.getColumnIndex(SongDbHelper.COL_SONG));
			String title = cursor.getString(cursor.getColumnIndex(SongDbHelper.COL_TITLE));
			String album = cursor.getString(cursor.getColumnIndex(SongDbHelper.COL_ALBUM));
			String artist = cursor.getString(cursor.getColumnIndex(SongDbHelper.COL_ARTIST));
			String path = cursor.getString(cursor.getColumnIndex(SongDbHelper.COL_PATH));
			long albumId = cursor.getLong(cursor.getColumnIndex(SongDbHelper.COL_ALBUM_ID));
			long artistId = cursor.getLong(cursor.getColumnIndex(SongDbHelper.COL_ARTIST_ID));
			long duration = cursor.getLong(cursor.getColumnIndex(SongDbHelper.COL_DURATION));
			long create_time = cursor.getLong(cursor.getColumnIndex(SongDbHelper.COL_CREATE_TIME));
			String list = cursor.getString(cursor.getColumnIndex(SongDbHelper.COL_PLAYLIST_NAME));
			Song song1 = new Song(song, title, album, artist,
						path, albumId, artistId, duration, create_time, idDb,list);

				songs.add(song1);

			cursor.moveToNext();
		}
		cursor.close();
		return songs;
	}

	/**
	 * Rewrites title and path on every row that holds the origin's path, across all playlists, so
	 * each playlist follows a renamed file.
	 */
	public void updateSong(Song origin, Song current) {
		ContentValues args = new ContentValues();
		args.put(SongDbHelper.COL_TITLE, current.getTitle());
		args.put(SongDbHelper.COL_PATH, current.getPath());

		database.update(SongDbHelper.TABLE_NAME, args,
				SongDbHelper.COL_PATH + "=?", new String[]{origin.getPath()});

	}

	/**
	 * Overwrites every stored column of the single row found by its primary key, so this call can
	 * also move the row to another playlist.
	 */
	public boolean updateSongById(Song  song) {
		ContentValues values = new ContentValues();
		values.put(SongDbHelper.COL_SONG, song.getId());
		values.put(SongDbHelper.COL_TITLE, song.getTitle());
		values.put(SongDbHelper.COL_ALBUM, song.getAlbum());
		values.put(SongDbHelper.COL_ARTIST, song.getArtist());
		values.put(SongDbHelper.COL_PATH, song.getPath());
		values.put(SongDbHelper.COL_ALBUM_ID, song.getAlbumId());
		values.put(SongDbHelper.COL_ARTIST_ID, song.getArtistId());
		values.put(SongDbHelper.COL_DURATION, song.getDuration());
		values.put(SongDbHelper.COL_CREATE_TIME, song.getDateAdded());
		values.put(SongDbHelper.COL_PLAYLIST_NAME, song.getPlaylistName());

		// The row id is taken from dbRowId and the playlist name from playlistName. Success means
		// exactly one row changed.
		int idDb = (int) song.getDbRowId();

		int rows = database.update(SongDbHelper.TABLE_NAME, values, SongDbHelper.COL_ID +"='"+idDb+"'", null);

		boolean success = rows == 1;
		Logger.debug(TAG, "successMediaStore rename="+success+"_rows="+rows + ".." + idDb);

		return success ;
	}

	/**
	 * Deletes only the one row with this primary key; any other playlist rows for the same file
	 * stay.
	 */
	public void deleteSongById(int songId) {
		String q = "DELETE FROM " + SongDbHelper.TABLE_NAME
				+ " WHERE " + SongDbHelper.COL_ID + " = " + songId;
		database.execSQL(q);
	}

	/**
	 * Removes a path from one playlist only. getPlaylistSongs calls it while its own cursor over
	 * the same table is still open.
	 */
	public void removeSongFromPlaylist(String path, String listName) {

		int rs = database.delete(SongDbHelper.TABLE_NAME, SongDbHelper.COL_PATH + "=? and "
				+ SongDbHelper.COL_PLAYLIST_NAME+ "=?",
				new String[]{path ,listName });
		Logger.debug("afkjaionbfuiafbf=" + rs);
	}

	public void deletePlaylist(String playlistName) {

		database.delete(SongDbHelper.TABLE_NAME, SongDbHelper.COL_PLAYLIST_NAME
                + "=?", new String[]{playlistName});
	}

	/**
	 * A null cursor is counted as "not present", so the add methods go on and insert.
	 */
	private boolean existsInPlaylist(String playlistName, String path) {
		Cursor cursor = database.query(SongDbHelper.TABLE_NAME,
				new String[]{SongDbHelper.COL_PATH,
                        SongDbHelper.COL_PLAYLIST_NAME}, SongDbHelper.COL_PATH
                        + "=? AND " + SongDbHelper.COL_PLAYLIST_NAME + "=?",
				new String[]{path, playlistName}, null, null, null);

		if (cursor != null) {
			int count = cursor.getCount();

			if (count > 0) {
				cursor.close();
				return true;
			} else {
				cursor.close();
				return false;
			}
		}

		return false;
	}

	/**
	 * Counts only songs that pass getPlaylistSongs' file and duration checks, and calling it
	 * prunes stale rows as a side effect.
	 */
	public int getPlaylistSize(Context context, String playlist) {
		List<Song> songList = getPlaylistSongs(context, playlist);
		return songList.size();
	}

	/**
	 * Deletes each listed path from every playlist, except the song SongService is playing now,
	 * matched by path, whose rows are kept.
	 */
	public void deleteSongs(List<Song> songList) {

		if (songList == null) {
			return;
		}

		if (songList.size() <= 0) {
			return;
		}

		for (int i = 0; i < songList.size(); i++) {

			if (SongService.currentSong == null ||
					!SongService.currentSong.getPath().equals(songList.get(i).getPath())) {
				database.delete(SongDbHelper.TABLE_NAME, SongDbHelper.COL_PATH + "=?",
						new String[]{songList.get(i).getPath()});
			}
		}
	}
}
