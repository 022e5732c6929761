/*
 * Static helpers that read the device's audio library through MediaStore queries and file-system
 * scans, keep the favorite, recent and playlist lists as Gson JSON strings in SettingsStore, and
 * edit the playback queue. MediaStore readers turn a cursor row into a Song only when its file
 * path exists on disk, and they fill in durations under one second from MediaMetadataRetriever.
 * Each list edit reads the stored JSON string, parses it with a TypeToken, matches songs by path,
 * and writes the whole list back. Queue methods change the PlaybackHelper list together with the
 * shared SongService.currentSong, the saved song position and SongService.shuffleQueue. They then
 * save the list and message the MainActivity or EdgeScreenService handler when that handler is
 * set. Most failures are caught and printed, so callers get empty lists, null, -1 or false instead
 * of exceptions.
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.bean.Album;
import com.pelnotra.xiaomi.bean.Artist;
import com.pelnotra.xiaomi.bean.CountedItem;
import com.pelnotra.xiaomi.bean.Folder;
import com.pelnotra.xiaomi.bean.Genres;
import com.pelnotra.xiaomi.bean.Song;
import com.pelnotra.xiaomi.service.EdgeScreenService;
import com.pelnotra.xiaomi.service.SongService;
import com.pelnotra.xiaomi.ui.activity.MainActivity;

import app.database.PlaylistDao;
import app.playback.PlaybackHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileDescriptor;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Holds no state of its own: every method is static and works on state kept in SettingsStore,
 * SongPreferences, PlaybackHelper and the static fields of SongService, MainActivity and
 * EdgeScreenService.
 */
public class MediaLibrary {

    //Lấy danh sách album
    public static List<Artist> getAlbums(Context context) {
        // Builds one Artist object per album row that still has at least one playable song, in
        // album-title order. A null context gives an empty list rather than null.
        List<Artist> albums = new ArrayList<>();
        if (context == null)
            return albums;

        // Column names are given as raw strings, so the cursor must expose exactly these names. A
        // missing name makes getColumnIndex return -1 and the getter throw, which the catch below
        // turns into a partial result.
        String[] projection = { "_id", "album", "artist", "numsongs" };

        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
            String sortOrder = "album" + " ASC";
            Cursor cur = cr.query(uri, projection, null, null, sortOrder);

            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        long id = cur.getLong(cur.getColumnIndex("_id"));

                        String name = cur.getString(cur.getColumnIndex("album"));
                        if (TextUtils.isEmpty(name))
                            name = "Unknown";

                        String artist = cur.getString(cur.getColumnIndex("artist"));
                        if (TextUtils.isEmpty(artist))
                            artist = "Unknown";

                        // The stored count is replaced by the number of songs that really exist
                        int numSong = cur.getInt(cur.getColumnIndex("numsongs"));
                        // getSongsByAlbum checks every file on disk, so an album whose files were
                        // all deleted counts 0 and is skipped below, even though the store still
                        // lists it. Each album costs one extra Media query.
                        numSong = getSongsByAlbum(context, id).size();

                        if (numSong > 0)
                            albums.add(new Artist(id, name, artist, numSong));
                    } while(cur.moveToNext());
                    cur.close();
                }
            }
        }
        catch (Exception ex) {
            // A denied storage permission, a missing column or any other failure ends the loop
            // early and returns only the albums collected before it.
            ex.printStackTrace();
        }

        return albums;
    }

    // Lấy tất cả các nghệ sĩ
    public static List<Album> getArtists(Context context) {
        // Same pattern as getAlbums, over the Artists table. The album count is taken from the
        // store as is, while the song count is recomputed with getSongsByArtist, and artists left
        // with no song are dropped.
        List<Album> artists = new ArrayList<>();
        if (context == null)
            return artists;

        String[] projection = { "_id", "artist", "number_of_tracks", "number_of_albums" };

        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
            String sortOrder = "artist" + " ASC";
            Cursor cur = cr.query(uri, projection, null, null, sortOrder);

            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        long id = cur.getLong(cur.getColumnIndex("_id"));

                        String name = cur.getString(cur.getColumnIndex("artist"));
                        if (TextUtils.isEmpty(name))
                            name = "Unknown";

                        int numAlbums = cur.getInt(cur.getColumnIndex("number_of_albums"));

                        int numSong = cur.getInt(cur.getColumnIndex("number_of_tracks"));
                        // The stored track count is read and then replaced by the number of songs
                        // whose files exist, so an artist whose files are gone ends up with 0
                        // here.
                        numSong = getSongsByArtist(context, id).size();

                        if (numSong > 0)
                            // Add the name and instantiate a new object Album and then add it to the array
                            artists.add(new Album(id, name, numAlbums, numSong));
                    } while (cur.moveToNext());
                    cur.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return artists;
    }

    // Lấy danh sách bài hát được tìm kiếm dựa trên id của nghệ sĩ
    public static List<Song> getSongsByArtist(Context context, long artistID) {
        // Returns one artist's songs sorted by title. Only rows whose _data path is non-empty and
        // exists on disk become Song objects, and blank titles and artists get placeholder text.
        ArrayList<Song> songsList = new ArrayList<>();
        if (context == null)
            return songsList;

        String[] projection = { "_id", "title", "album", "artist", "_data", "album_id", "artist_id", "duration", "date_added" };

        try {
            // One retriever serves every row that needs a duration probe, and it is released after
            // the loop, not once per row.
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            ContentResolver musicResolver = context.getContentResolver();
            Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // The id is concatenated into the selection rather than bound as an argument. It is a
            // long, so the clause is always a plain number, such as artist_id=42.
            String selection = "artist_id=" + artistID;
            String sortOrder = "title" + " ASC";

            Cursor musicCursor = musicResolver.query(musicUri, projection, selection, null, sortOrder);

            if(musicCursor!=null && musicCursor.moveToFirst()){
                //get colums
                do {
                    long id = musicCursor.getLong(musicCursor.getColumnIndex("_id"));

                    String songName = musicCursor.getString(musicCursor.getColumnIndex("title"));
                    String albumName = musicCursor.getString(musicCursor.getColumnIndex("album"));
                    String artistName = musicCursor.getString(musicCursor.getColumnIndex("artist"));

                    String path = musicCursor.getString(musicCursor.getColumnIndex("_data"));
                    long albumID = musicCursor.getLong(musicCursor.getColumnIndex("album_id"));
                    long artistID2 = musicCursor.getLong(musicCursor.getColumnIndex("artist_id"));
                    long duration = musicCursor.getLong(musicCursor.getColumnIndex("duration"));
                    // A stored duration below 1000 ms counts as unknown, and the file itself is
                    // probed. If setDataSource fails, or the tag is missing so Long.valueOf gets
                    // null and throws, the stored value such as 0 is kept.
                    if (duration < 1000) {
                        try {
                            mmr.setDataSource(path);
                            duration = Long.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        } catch (RuntimeException ex) {
                            ex.printStackTrace();
                        }
                    }
                    long dateAdd = musicCursor.getLong(musicCursor.getColumnIndex("date_added"));
                    // Rows are kept even when their duration is still 0; only the path test
                    // filters them.
                    if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                        if (TextUtils.isEmpty(songName))
                            songName = "Song Unknown";
                        if (TextUtils.isEmpty(artistName))
                            artistName = "Unknown";
                        songsList.add(new Song(id, songName, albumName, artistName, path, albumID, artistID2, duration, dateAdd));
                    }

                }
                while (musicCursor.moveToNext());
                musicCursor.close();
            }
            mmr.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return songsList;
    }

    // Lấy tất cả các thể loại
    public static List<Genres> getGenres(Context context) {
        // Lists only the genres that have at least one playable song. Each genre's songs are
        // loaded in full through loadSongs with the genre-members case (22), so every Genres
        // object carries its whole list.
        List<Genres> genresList = new ArrayList<>();

        if (context == null)
            return genresList;

        String[] projection = { "_id", "name"};

        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;

            // No sort order is passed, so genres come back in whatever order the provider returns.
            Cursor cursor = cr.query(uri, projection, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Logger.debug("afahff==" + MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI.toString());
                        long id = cursor.getLong(cursor.getColumnIndex("_id"));
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        if (TextUtils.isEmpty(name))
                            name = "Unknown";

                        List<Song> listSong = new ArrayList<>();
                        // One extra query per genre. listSong is filled in place by loadSongs,
                        // which applies its own stricter filter: duration and file length must
                        // both be positive.
                        loadSongs(context, id,listSong, 22);
                        Genres genre = new Genres(id, name, listSong);
                        if (listSong.size() > 0)
                            genresList.add(genre);
                    }
                    while (cursor.moveToNext());
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return genresList;
    }

    // Lấy tất cả bài hát
    public static List<Song> getAllSongs(Context context) {
        // Loads every song row with an existing file and then re-sorts the list in memory by the
        // user's saved sort settings.
        ArrayList<Song> songList = new ArrayList<>();
        if (context == null)
            return songList;

        String[] projection = { "_id", "title", "album", "artist", "_data", "album_id", "artist_id", "duration", "date_added" };
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();

            ContentResolver musicResolver = context.getContentResolver();
            Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String sortOrder = "title" + " ASC";

            Cursor musicCursor = musicResolver.query(musicUri, projection, null, null, sortOrder);

            if(musicCursor!=null && musicCursor.moveToFirst()){
                //get colums
                do  {
                    long id = musicCursor.getLong(musicCursor.getColumnIndex("_id"));

                    String songName = musicCursor.getString(musicCursor.getColumnIndex("title"));
                    String albumName =  musicCursor.getString(musicCursor.getColumnIndex("album"));
                    String artistName = musicCursor.getString(musicCursor.getColumnIndex("artist"));

                    String path = musicCursor.getString(musicCursor.getColumnIndex("_data"));
                    long albumID = musicCursor.getLong(musicCursor.getColumnIndex("album_id"));
                    long artistID = musicCursor.getLong(musicCursor.getColumnIndex("artist_id"));
                    long duration = musicCursor.getLong(musicCursor.getColumnIndex("duration"));
                    if (duration < 1000) {
                        try {
                            mmr.setDataSource(path);
                            duration = Long.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        } catch (RuntimeException ex) {
                            ex.printStackTrace();
                        }
                    }
                    long dateAdd = musicCursor.getLong(musicCursor.getColumnIndex("date_added"));
                    // The path null test after TextUtils.isEmpty never changes the outcome,
                    // because isEmpty already returns true for null.
                    if (!TextUtils.isEmpty(path) && path != null && new File(path).exists()) {
                        if (TextUtils.isEmpty(songName))
                            songName = "Song Unknown";
                        if (TextUtils.isEmpty(artistName))
                            artistName = "Unknown";

                        //add to list wait for everything listing by list order
                        songList.add(new Song(id, songName, albumName, artistName, path, albumID, artistID, duration, dateAdd));

                    }
                }
                while (musicCursor.moveToNext());
                musicCursor.close();
            }
            // Sort in memory by the saved sort settings
            Song.sortType = SettingsStore.getSongSortBy(context);
            // Song.sortType and Song.sortOrder are static fields set just before Collections.sort,
            // which orders the list by Song's natural ordering. The title ASC from the query is
            // only the starting order.
            Song.sortOrder = SettingsStore.getSongSortOrder(context);
            Collections.sort(songList);

            mmr.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return songList;
    }

    //Lấy tất cả playlist
    public static List<CountedItem> getPlaylists(Context context) {
        // Playlists are stored as a JSON array of CountedItem in SettingsStore. Each call
        // refreshes the counts from PlaylistDao, but the refreshed counts are returned only and
        // are not written back.
        if (context == null)
            return new ArrayList<CountedItem>();

        List<CountedItem> listPlaylist = new ArrayList<CountedItem>();
        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        String playlist = SettingsStore.getPlaylistList(context);

        // An empty stored string means there are no playlists yet, and the JSON parse is skipped.
        if (TextUtils.isEmpty(playlist))
            return new ArrayList<CountedItem>();
        try {
            Type type = new TypeToken <List<CountedItem>>() {
            }.getType();

            // Malformed JSON throws inside Gson, and the exception is caught, so the empty list
            // created above is what gets returned.
            listPlaylist = gson.fromJson(playlist, type);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        if (listPlaylist == null)
            return new ArrayList<CountedItem>();

        if (listPlaylist.size() > 0) {
            // The DAO is opened once for the whole loop and closed after it, and each playlist is
            // looked up by name. An empty list never opens the DAO.
            PlaylistDao playlistDao = new PlaylistDao(context);
            playlistDao.open();

            for (int i = 0; i < listPlaylist.size(); i++) {
                int songNum = playlistDao.getPlaylistSize(context, listPlaylist.get(i).getName());
                listPlaylist.get(i).setCount(songNum);
            }

            playlistDao.close();
        }

        return listPlaylist;
    }

    //Lấy danh sách bài hát gần đây
    public static List<Song> getRecentSongs(Context context) {
        if (context == null)
            return new ArrayList<Song>();
        List<Song> listSongRecent = new ArrayList<Song>();
        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        // Recent songs are a JSON array of Song. A parse failure or a null result becomes an empty
        // list below.
        String songRecent = SettingsStore.getRecentlyList(context);

        try {
            Type type = new TypeToken<List<Song>>() {
            }.getType();

            listSongRecent = gson.fromJson(songRecent, type);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        if (listSongRecent == null)
            listSongRecent = new ArrayList<Song>();

        List<Song> listRecent = new ArrayList<Song>();
        if (listSongRecent.size() > 0) {
            for (int i = 0; i < listSongRecent.size(); i++) {
                //check exisfile
                File file = new File(listSongRecent.get(i).getPath());
                // File.length() is 0 for a missing file, so this one test drops both deleted files
                // and empty files. Dropped entries stay in the stored JSON, because nothing is
                // written back here.
                if (file.length() > 0) {
                    listRecent.add(listSongRecent.get(i));
                }
            }
        }

        return listRecent;
    }

    //Lấy danh sách bài hát yêu thích
    public static List<Song> getFavoriteSongs(Context context) {
        if (context == null)
            return new ArrayList<Song>();

        // Same parse-and-filter as getRecentSongs, except that entries whose files are missing or
        // empty are also deleted from storage.
        List<Song> listSongFavorite = new ArrayList<Song>();
        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        String FavoriteSong = SettingsStore.getFavoriteList(context);

        try {
            Type type = new TypeToken<List<Song>>() {
            }.getType();

            listSongFavorite = gson.fromJson(FavoriteSong, type);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        if (listSongFavorite == null)
            listSongFavorite = new ArrayList<Song>();

        List<Song> listFavorite = new ArrayList<Song>();
        if (listSongFavorite.size() > 0) {
            for (int i = 0; i < listSongFavorite.size(); i++) {
                //check exisfile
                File file = new File(listSongFavorite.get(i).getPath());
                // A song that fails this test goes to removeFavorite, which re-reads and rewrites
                // the favorites JSON and posts message 13 to the main handler, once per dropped
                // song.
                if (file.length() > 0) {
                    listFavorite.add(listSongFavorite.get(i));
                }
                else {
                    //remove
                    removeFavorite(context, listSongFavorite.get(i));
                }
            }
        }
        return listFavorite;
    }

    //Đếm tổng số album
    public static int countAlbums(Context context) {
        // Return codes: -1 means there is no context, the cursor is null or the query threw; 0
        // means the query ran and found no rows; otherwise the value is the row count.
        if (context == null)
            return -1;

        int albums = -1;
        String[] projection = { "_id", "album", "artist", "numsongs" };

        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
            String sortOrder = "album" + " ASC";
            Cursor cur = cr.query(uri, projection, null, null, sortOrder);

            if (cur != null) {
                // Counts raw album rows, unlike getAlbums, which drops albums whose files are
                // gone, so the two numbers can differ.
                if (cur.getCount() > 0) {
                    albums = cur.getCount();
                    cur.close();
                }
                else {
                    albums = 0;
                    cur.close();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return albums;
    }

    //Đếm tổng số nghệ sĩ
    public static int countArtists(Context context) {
        if (context == null)
            return -1;

        // Same return codes as countAlbums, over the Artists table. Artists with no existing files
        // are still counted.
        int artists = -1;
        String[] projection = { "_id", "artist", "number_of_tracks", "number_of_albums" };
        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
            String sortOrder = "artist" + " ASC";
            Cursor cur = cr.query(uri, projection, null, null, sortOrder);

            if (cur != null) {
                if (cur.getCount() > 0) {
                    artists = cur.getCount();
                    cur.close();
                }
                else {
                    artists = 0;
                    cur.close();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return artists;
    }

    //Đếm tổng sổ bài yêu thích
    public static int countFavoriteSongs(Context context) {
        if (context == null)
            return -1;

        // Counts the favorites whose files exist and are non-empty, which is the same rule
        // getFavoriteSongs applies, but nothing is removed from storage here.
        List<Song> listSongFavorite = new ArrayList<Song>();
        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        String FavoriteSong = SettingsStore.getFavoriteList(context);

        try {
            Type type = new TypeToken<List<Song>>() {
            }.getType();

            listSongFavorite = gson.fromJson(FavoriteSong, type);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // A null parse result counts as 0 favorites, not -1; -1 is kept for a null context.
        if (listSongFavorite == null)
            return 0;

        List<Song> listFavorite = new ArrayList<Song>();
        if (listSongFavorite.size() > 0) {
            for (int i = 0; i < listSongFavorite.size(); i++) {
                Song song = listSongFavorite.get(i);
                //check exisfile
                File file = new File(song.getPath());
                if (file.exists()) {
                    if (file.length() > 0) {
                        listFavorite.add(song);
                    }
                }
            }
        }

        return listFavorite.size();
    }

    //Đếm tổng số playlist
    public static int countPlaylists(Context context) {
        if (context == null)
            return -1;

        // Counts the stored playlist entries without asking PlaylistDao, so a playlist with no
        // songs still counts.
        List<CountedItem> listPlaylist = new ArrayList<CountedItem>();
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String playlist = SettingsStore.getPlaylistList(context);

        if (TextUtils.isEmpty(playlist))
            return 0;

        try {
            Type type = new TypeToken<List<CountedItem>>() {
            }.getType();

            listPlaylist = gson.fromJson(playlist, type);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        if (listPlaylist == null)
            return 0;

        return listPlaylist.size();
    }

    //Đếm tổng số bai hát
    public static int countSongs(Context context) {
        if (context == null)
            return -1;

        // Counts every row in the Media table, including rows whose files no longer exist, which
        // getAllSongs would leave out. The projection and sort do not change the count.
        int songs = -1;

        String[] projection = { "_id", "title", "album", "artist", "_data", "album_id", "artist_id", "duration", "date_added" };
        String sortOrder = "title" + " ASC";

        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            Cursor cur = cr.query(uri, projection, null, null, sortOrder);

            if (cur != null) {
                if (cur.getCount() > 0) {
                    songs = (cur.getCount());
                    cur.close();
                }
                else {
                    songs = (0);
                    cur.close();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return songs;
    }

    /**
     * Same row-to-Song conversion as getSongsByArtist, filtered by album_id and sorted by title.
     * getAlbums calls it once per album to count the playable songs.
     */
    public static List<Song> getSongsByAlbum(Context context, long albumID) {
        ArrayList<Song> songsList = new ArrayList<Song>();
        if (context == null)
            return songsList;

        String[] projection = { "_id", "title", "album", "artist", "_data", "album_id", "artist_id", "duration", "date_added" };

        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            ContentResolver musicResolver = context.getContentResolver();
            Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String selection = "album_id" + "=" + albumID;
            String sortOrder = "title" + " ASC";

            Cursor musicCursor = musicResolver.query(musicUri, projection, selection, null, sortOrder);

            if(musicCursor!=null && musicCursor.moveToFirst()){
                //get colums
                do {
                    long id = musicCursor.getLong(musicCursor.getColumnIndex("_id"));

                    String songName = musicCursor.getString(musicCursor.getColumnIndex("title"));
                    String albumName =  musicCursor.getString(musicCursor.getColumnIndex("album"));
                    String artistName = musicCursor.getString(musicCursor.getColumnIndex("artist"));

                    String path = musicCursor.getString(musicCursor.getColumnIndex("_data"));
                    long albumID2 = musicCursor.getLong(musicCursor.getColumnIndex("album_id"));
                    long artistID2 = musicCursor.getLong(musicCursor.getColumnIndex("artist_id"));
                    long duration = musicCursor.getLong(musicCursor.getColumnIndex("duration"));
                    if (duration < 1000) {
                        try {
                            mmr.setDataSource(path);
                            duration = Long.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        } catch (RuntimeException ex) {
                            ex.printStackTrace();
                        }
                    }
                    long dateAdd = musicCursor.getLong(musicCursor.getColumnIndex("date_added"));

                    if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                        if (TextUtils.isEmpty(songName))
                            songName = "Song Unknown";
                        if (TextUtils.isEmpty(artistName))
                            artistName = "Unknown";

                        songsList.add(new Song(id, songName, albumName, artistName, path, albumID2, artistID2, duration, dateAdd));
                    }

                }
                while (musicCursor.moveToNext());
                musicCursor.close();
            }
            mmr.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return songsList;
    }

    /**
     * Appends the album id as the last path segment of the album art content URI. Nothing is
     * opened, so the URI is returned even when the album has no art.
     */
    public static Uri getAlbumArtUri(long albumid){
        Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
        return ContentUris.withAppendedId(artworkUri, albumid);
    }

    /**
     * Returns the file's embedded cover picture decoded as a Bitmap. When there is none, it falls
     * back to getFrameAtTime, which can itself be null for audio-only files. It returns null when
     * the path cannot be set as the data source.
     */
    @RequiresApi(api = 10)
    public static Bitmap getEmbeddedArt(String path){
        MediaMetadataRetriever mediaMetadataRetriever;

        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(path);
        }
        catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            return null;
        }
        catch (RuntimeException ex) {
            ex.printStackTrace();
            return null;
        }
        byte [] data = mediaMetadataRetriever.getEmbeddedPicture();

        if(data != null){
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        else {
            return mediaMetadataRetriever.getFrameAtTime();
        }
    }

    /**
     * Deletes every recent entry whose path equals song's path and saves the list back.
     */
    public static void removeRecentSong(Context context, Song song) {
        if (context == null) return;
        if (song == null) return;

        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        List<Song> listRecentlySong = new ArrayList<Song>();
        String recentSong = SettingsStore.getRecentlyList(context);
        // An empty stored string means there is nothing to remove, so no write happens.
        if (recentSong.equals("")) return;

        try {
            Type type = new TypeToken<List<Song>>() {
            }.getType();
            listRecentlySong = gson.fromJson(recentSong, type);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        if (listRecentlySong != null) {
            if (listRecentlySong.size() > 0) {
                for (int i = 0; i < listRecentlySong.size(); i++) {
                    if (listRecentlySong.get(i).getPath().equals(song.getPath())) {
                        listRecentlySong.remove(i);
                    }
                }
                // The list is written back whenever it was non-empty, even if no entry matched.
                SettingsStore.setRecentlyList(context, gson.toJson(listRecentlySong));
            }
        }
    }

    /**
     * Looks up one genre by id with its songs loaded. When the direct query finds no row or
     * throws, findGenre scans every genre instead.
     */
    public static Genres getGenre(Context context, long genreId) {
        if (context == null)
            return null;

        Genres genre = null;
        String[] projection = { "_id", "name"};

        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
            Cursor cursor = cr.query(uri, projection, MediaStore.Audio.Genres._ID + "=" + genreId, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    Logger.debug("afahff==" + MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI.toString());
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Genres._ID));
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Genres.NAME));
                    if (TextUtils.isEmpty(name))
                        name = "Unknown";

                    List<Song> listSong = new ArrayList<Song>();
                    loadSongs(context, id,listSong, 22);
                    // Unlike getGenres, a genre found by the direct query is returned even when
                    // its song list is empty.
                    genre = new Genres(id, name, listSong);
                    cursor.close();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        if (genre == null)
            return findGenre(context, genreId);

        return genre;
    }

    /**
     * Opens the album art through the media provider's content URI and decodes it at full size
     * with default options. Any Exception or Error, such as a missing art entry or running out of
     * memory while decoding, gives null.
     */
    public static Bitmap getAlbumArt(Context context,long idAlbum) {
        if (context == null)
            return null;

        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), idAlbum);
            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(albumArtUri, "r");
            if (pfd != null) {
                FileDescriptor fd = pfd.getFileDescriptor();
                bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
            }
        } catch (Error ee) {
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Builds a Folder from the audio files directly inside path; subfolders are not entered. Each
     * file with one of the listed extensions is parsed with scanSong.
     */
    public static Folder getFolder(Context context, String path) {
        List<Song> listSongs = new ArrayList<>();
        // path must not be null, because equals is called on it. An empty path returns null, and a
        // null context does too.
        if (context == null || path.equals(""))
            return null;

        File inFile = new File(path);
        // listFiles returns null when path is not a readable directory, and then the Folder comes
        // back with no songs rather than null.
        File[] listFiles = inFile.listFiles();

        if (listFiles != null) {
            for (File file : listFiles) {
                if (file != null && !file.isDirectory()) {
                    // Names are lower-cased first, so extensions match in any case, for example
                    // TRACK.MP3.
                    if (file.getName().toLowerCase(Locale.getDefault()).endsWith(".mp3")
                            || file.getName().toLowerCase(Locale.getDefault()).endsWith(".m4a")
                            || file.getName().toLowerCase(Locale.getDefault()).endsWith(".ogg")
                            || file.getName().toLowerCase(Locale.getDefault()).endsWith(".wma")
                            || file.getName().toLowerCase(Locale.getDefault()).endsWith(".aac")
                            || file.getName().toLowerCase(Locale.getDefault()).endsWith(".wav")
                            || file.getName().toLowerCase(Locale.getDefault()).endsWith(".pcm")
                            || file.getName().toLowerCase(Locale.getDefault()).endsWith(".aiff")
                            || file.getName().toLowerCase(Locale.getDefault()).endsWith(".flac")) {
                        Song song = scanSong(context, file.getAbsolutePath());
                        if (song != null)
                            listSongs.add(song);
                    }
                }
            }
        }
        return new Folder(inFile.getName(), path, listSongs);
    }

    // typeLoad: 20 = by album id, 21 = by artist id, 22 = by genre id
    private static void loadSongs(Context context, long id, List<Song> listSongs, int typeLoad) {
        // Appends songs to the caller's list rather than returning one, so the caller owns the
        // list and keeps partial results if a later row throws.
        if (context == null)
            return;

        String[] projection = { "_id", "title", "album", "artist", "_data", "album_id", "artist_id", "duration", "date_added" };

        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            ContentResolver musicResolver = context.getContentResolver();
            Cursor musicCursor = null;
            Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            // Any typeLoad other than 20, 21 or 22 leaves musicCursor null, so nothing is added.
            switch (typeLoad) {
                case 20:
                    musicCursor = musicResolver.query(musicUri, projection, "album_id" + "=" + id, null, null);
                    break;
                case 21:
                    musicCursor = musicResolver.query(musicUri, projection, "artist_id" + "=" + id, null, null);
                    break;
                case 22:
                    // Genre membership is read from that genre's members URI, not from a selection
                    // on the Media table.
                    Uri membersUri = MediaStore.Audio.Genres.Members.getContentUri("external", id);
                    musicCursor = musicResolver.query(membersUri, projection, null, null, null);
                    break;
            }
            if(musicCursor!=null && musicCursor.moveToFirst()){
                //get colums
                do {
                    long _id = musicCursor.getLong(musicCursor.getColumnIndex("_id"));

                    String title = musicCursor.getString(musicCursor.getColumnIndex("title"));
                    String album =  musicCursor.getString(musicCursor.getColumnIndex("album"));
                    String artist = musicCursor.getString(musicCursor.getColumnIndex("artist"));

                    String path = musicCursor.getString(musicCursor.getColumnIndex("_data"));
                    long albumID = musicCursor.getLong(musicCursor.getColumnIndex("album_id"));
                    long artistID = musicCursor.getLong(musicCursor.getColumnIndex("artist_id"));
                    long duration = musicCursor.getLong(musicCursor.getColumnIndex("duration"));
                    // The same short-duration probe as the public loaders: under 1000 ms the file
                    // is read, and on failure the stored value stays.
                    if (duration < 1000) {
                        try {
                            mmr.setDataSource(path);
                            duration = Long.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        } catch (RuntimeException ex) {
                            ex.printStackTrace();
                        }
                    }
                    long dateAdd = musicCursor.getLong(musicCursor.getColumnIndex("date_added"));

                    // Blank album names also get Unknown here, which the public getSongsBy methods
                    // do not do.
                    if (!TextUtils.isEmpty(path) && path != null && new File(path).exists()) {
                        if (TextUtils.isEmpty(title))
                            title = "Unknown";
                        if (TextUtils.isEmpty(artist))
                            artist = "Unknown";
                        if (TextUtils.isEmpty(album))
                            album = "Unknown";

                        File file = new File(path);
                        String size = formatFileSize(file.length());
                        // Rows need both a positive duration and a non-empty file, a stricter rule
                        // than getSongsByAlbum and getSongsByArtist, which keep any existing file.
                        if (duration > 0 && file.length() > 0) {
                            Song song = new Song(_id, title, album, artist, path, albumID, artistID, duration, dateAdd);
                            listSongs.add(song);
                        }
                    }

                }
                while (musicCursor.moveToNext());
                musicCursor.close();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fallback for getGenre. It walks every genre and loads each one's songs until the id matches
     * a genre that has at least one playable song, otherwise it returns null. context is not
     * checked here; getGenre checks it before calling.
     */
    private static Genres findGenre(Context context, long genreId) {
        String[] projection = { "_id", "name"};

        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
            Cursor cur = cr.query(uri, projection, null, null, null);

            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        long id = cur.getLong(cur.getColumnIndex("_id"));
                        String name = cur.getString(cur.getColumnIndex("name"));
                        if (TextUtils.isEmpty(name))
                            name = "Unknown";

                        List<Song> listSong = new ArrayList<Song>();
                        loadSongs(context, id,listSong, 22);
                        Genres genre = new Genres(id, name, listSong);
                        if (listSong.size() > 0) {
                            if (genreId == id) {
                                // The cursor is closed before the early return because the loop is
                                // left before the close after it.
                                cur.close();
                                return genre;
                            }
                        }
                    }
                    while (cur.moveToNext());
                    cur.close();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Builds a Song from the file's own tags, not from the MediaStore, so id, album id, artist id
     * and date added are all 0.
     */
    private static Song scanSong(Context context, String path) {
        if (context == null)
            return null;

        File file = new File(path);
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        // The title is the file name without its extension, because the tag title is never read.
        String name = stripExtension(file.getName());
        String artist = "Unknown";
        String album = "Unknown";
        long duration = 0;
        try {
            mmr.setDataSource(path);
            // extractMetadata returns null for an absent tag, which overwrites the Unknown
            // defaults; the blank checks below restore them.
            album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            // If this line throws, the album and artist read above are kept, but duration stays 0,
            // so no Song is built.
            duration = Long.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        }
        catch (RuntimeException ex) {
            ex.printStackTrace();
        }

        Song song = null;
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            if (TextUtils.isEmpty(name))
                name = "Song Unknown";
            if (TextUtils.isEmpty(artist))
                artist = "Unknown";
            if (TextUtils.isEmpty(album))
                album = "Unknown";

            String size = formatFileSize(file.length());
            // A file with no duration or zero length gives null, and callers such as getFolder and
            // scanFolders skip it.
            if (duration > 0 && file.length() > 0)
                song = new Song(0, name, album, artist, path, 0, 0, duration, 0);
        }
        try {
            // The release call sits in its own try, and any failure is passed up through
            // sneakyThrow, so the caller gets an unchecked throw instead of the song.
            mmr.release();
        } catch (Exception ex) {
            throw sneakyThrow(ex);
        }
        return song;
    }

    /**
     * Formats a byte count in binary steps of 1024, with KB as the smallest unit.
     */
    public static String formatFileSize(long size) {
        // The pattern prints at most one decimal and drops a trailing zero, so 3.0 prints as 3 and
        // 2.5 as 2.5.
        DecimalFormat dec = new DecimalFormat("###.#");
        String unit = " KB";
        float value;
        if (size > 1024) {
            // size / 1024 divides two longs, so the fraction is lost before the float assignment:
            // 1536 bytes gives 1 KB, not 1.5 KB.
            value = size / 1024;
            // Example: 5,242,880 bytes becomes 5120, which is over 1024, so it is divided to 5.0
            // and printed as 5 MB. Values only reach GB after a third division, such as
            // 3,221,225,472 bytes becoming 3 GB.
            if (value > 1024) {
                value /= 1024;
                if (value > 1024) {
                    value /= 1024;
                    unit = " GB";
                }
                else {
                    unit = " MB";
                }
            }
        }
        else {
            // Any size of 1024 bytes or less, including 0 and negative values, prints as 0 KB.
            value = 0;
        }

        return dec.format(value) + unit;
    }

    /**
     * Removes the first favorite whose path matches, saves the list and posts message 13 to the
     * main handler. It returns true only when an entry was removed, and false for null inputs, a
     * parse failure or no match.
     */
    public static boolean removeFavorite(Context context, Song song) {
        if (context == null) return false;
        if (song == null) return false;

        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        List<Song> listFavoriteSong = new ArrayList<Song>();
        String favoriteSong = SettingsStore.getFavoriteList(context);
        try {
            Type type = new TypeToken<List<Song>>() {
            }.getType();
            listFavoriteSong = gson.fromJson(favoriteSong, type);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        if (listFavoriteSong != null) {
            if (listFavoriteSong.size() > 0) {
                for (int i = 0; i < listFavoriteSong.size(); i++) {
                    if (listFavoriteSong.get(i).getPath().equals(song.getPath())) {
                        listFavoriteSong.remove(i);
                        SettingsStore.setFavoriteList(context, gson.toJson(listFavoriteSong));

                        // MainActivity.mainHandler is a static field that may be null when the
                        // activity is not running, so the message is optional.
                        Handler mHandler = MainActivity.mainHandler;
                        if (mHandler != null)
                            mHandler.sendEmptyMessage(13);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Cuts the name at the last dot, so track.01.mp3 becomes track.01. A name with no dot makes
     * substring(0, -1) throw, which is caught, and the name is returned whole.
     */
    private static String stripExtension(String str) {
        int pos = str.lastIndexOf(".");
        try {
            str = str.substring(0, pos);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return str;
    }

    /**
     * Walks the whole primary external storage recursively. It returns only folders that directly
     * hold at least one audio file scanSong can parse, and it can be slow on large storage because
     * every file is probed.
     */
    public static List<Folder> getFolders(Context context) {
        String sdCard = Environment.getExternalStorageDirectory().toString();
        File file = new File(sdCard);

        ArrayList<Folder> list = new ArrayList<Folder>();
        scanFolders(context, file, list);

        return list;
    }

    /**
     * Removes the first playlist with this name from the stored JSON and then deletes it from
     * PlaylistDao, in that order. It returns true only when the name was found.
     */
    public static boolean removePlaylist(Context context, String playName) {
        if (context == null)
            return false;

        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String playlist = SettingsStore.getPlaylistList(context);
        List<CountedItem> listPlaylist;

        try {
            Type type = new TypeToken<List<CountedItem>>() {
            }.getType();

            // A parse failure returns false at once, and nothing is changed in either store.
            listPlaylist = gson.fromJson(playlist, type);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        if (listPlaylist != null) {
            if (listPlaylist.size() > 0) {
                for (int i = 0; i < listPlaylist.size(); i++) {
                    // playName is the receiver of equals, so it must not be null; names compare
                    // case-sensitively.
                    if (playName.equals(listPlaylist.get(i).getName())) {
                        listPlaylist.remove(i);
                        SettingsStore.setPlaylistList(context, gson.toJson(listPlaylist));

                        PlaylistDao playlistDao = new PlaylistDao(context);
                        playlistDao.open();
                        playlistDao.deletePlaylist(playName);
                        playlistDao.close();

                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Appends one song to the end of the playback queue, or starts playback from the queue when
     * nothing is playing.
     */
    public static void addSongToQueue(final Context context, Song currentSong) {
        if (context == null || currentSong == null) return;

        File file = new File(currentSong.getPath());
        // A missing or empty file shows the generic error toast, and the queue is left unchanged.
        if (!file.exists() || file.length() <= 0) {
            ToastHelper.showCustomToast(context, context.getString(R.string.error));
            return;
        }

        Song playingSong = SongService.currentSong;

        List<Song> listSongPlay = PlaybackHelper.getPlaylist(context);
        // With a current song and a non-empty queue, a song already queued under the same path is
        // rejected with a toast instead of being added twice.
        if (playingSong != null && listSongPlay.size() > 0) {
            for (Song song: listSongPlay) {
                if (song.getPath().equals(currentSong.getPath())) {
                    ToastHelper.showCustomToast(context, context.getString(R.string.song_was_in_queue));
                    return;
                }
            }
            listSongPlay.add(currentSong);
        }
        else {
            // With nothing playing, or an empty queue, the song is appended and the queue's first
            // entry becomes the current song at position 0. That entry is the added song only when
            // the queue was empty. The service is then told to refresh its player.
            listSongPlay.add(currentSong);
            PlaybackHelper.saveCurrentSong(context, listSongPlay.get(0));
            SongService.currentSong = listSongPlay.get(0);
            SongPreferences.setSongPosition(context, 0);
            context.startService(new Intent(context, SongService.class)
                    .setAction("ACTION_REFRESH_MEDIA_PLAYER"));
            SettingsStore.setUpdateRecentInstallApp(context, true);
        }
        // The new queue is saved before the shuffle order is rebuilt and before the edge screen
        // handler is told the list changed.
        PlaybackHelper.saveSongList(context, listSongPlay);
        if (PlaybackHelper.isShuffle(context))
            PlaybackHelper.shuffleQueue(context);
        Handler handler = EdgeScreenService.messageHandler;
        if (handler != null)
            handler.sendEmptyMessage(EdgeScreenService.MSG_SONG_LIST_CHANGED);
        ToastHelper.showCustomToast(context, context.getString(R.string.add_song_to_queue_sucsess));
    }

    /**
     * Removes every favorite whose path matches any song in songs. The favorite that SongService
     * is playing now is kept even when it is listed.
     */
    public static void removeFavorites(Context context, List<Song> songs) {
        if (context == null || songs == null) return;

        if (songs.size() <= 0)
            return;

        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        List<Song> listFavoriteSong = new ArrayList<Song>();
        String favoriteSong = SettingsStore.getFavoriteList(context);
        try {
            Type type = new TypeToken<List<Song>>() {
            }.getType();
            listFavoriteSong = gson.fromJson(favoriteSong, type);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        if (listFavoriteSong != null) {
            if (listFavoriteSong.size() > 0) {
                List<Song> listTem = new ArrayList<Song>();
                for (int i = 0; i < listFavoriteSong.size(); i++) {
                    // SongService.currentSong is read on every pass, so the entry kept is the one
                    // playing at that moment.
                    Song song = SongService.currentSong;
                    if (song != null && song.getPath().equals(listFavoriteSong.get(i).getPath())) {
                        listTem.add(listFavoriteSong.get(i));
                        continue;
                    }
                    boolean keep = true;
                    for (int j = 0; j < songs.size(); j++) {
                        if (songs.get(j).getPath().equals(listFavoriteSong.get(i).getPath())) {
                            keep = false;
                            break;
                        }
                    }
                    if (keep)
                        listTem.add(listFavoriteSong.get(i));
                }
                // Written back whenever the stored list was non-empty, even when nothing was
                // removed.
                SettingsStore.setFavoriteList(context, gson.toJson(listTem));
            }
        }
    }

    /**
     * Replaces the first entry with this name with a new CountedItem that holds PlaylistDao's
     * current song count. It then saves the JSON and posts message 7 to the main handler. context
     * is not checked for null.
     */
    public static void updatePlaylistCover(Context context, String playlistName) {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        List<CountedItem> listPlaylist = new ArrayList<CountedItem>();
        String playlistSong = SettingsStore.getPlaylistList(context);
        try {
            Type type = new TypeToken<List<CountedItem>>() {
            }.getType();
            listPlaylist = gson.fromJson(playlistSong, type);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        if (listPlaylist != null) {
            if (listPlaylist.size() > 0) {
                PlaylistDao playlistDao = new PlaylistDao(context);
                playlistDao.open();

                for (int i = 0; i < listPlaylist.size(); i++) {
                    if (listPlaylist.get(i).getName().equals(playlistName)) {
                        CountedItem countedItem = new CountedItem(playlistName, playlistDao.getPlaylistSize(context, playlistName));
                        listPlaylist.set(i, countedItem);
                        SettingsStore.setPlaylistList(context, gson.toJson(listPlaylist));

                        Handler mainHandler = MainActivity.mainHandler;
                        if (mainHandler != null) {
                            mainHandler.sendEmptyMessage(7);
                        }
                        // Only the first matching name is refreshed; the DAO is closed after the
                        // loop in either case.
                        break;
                    }
                }

                playlistDao.close();
            }
        }
    }

    /**
     * Depth-first walk that adds the Folder for _file only after all its children are scanned, so
     * subfolders appear in listFolder before their parent.
     */
    private static void scanFolders(Context context, File _file, List<Folder> listFolder) {
        String folderName = _file.getName();
        // The storage root itself has a fixed label instead of its last path segment.
        if (_file.getAbsolutePath().equals(Environment.getExternalStorageDirectory().toString()))
            folderName = "/storage/emulated/0";
        Folder folder = new Folder(folderName, _file.getAbsolutePath(), new ArrayList<Song>());

        boolean addFolder = false;
        File[] listFiles = _file.listFiles();

        if (listFiles != null) {
            for (int i = 0; i < listFiles.length; i++) {
                File file = listFiles[i];
                if (file != null && !file.getAbsolutePath().startsWith(".")) {
                    // App-private data folders under this fixed path are skipped completely, both
                    // files and subfolders.
                    if (file.getAbsolutePath().contains("/storage/emulated/0/Android/data/"))
                        continue;

                    if (file.isDirectory()) {
                        // Directories whose names start with a dot are not entered.
                        if (!file.getName().startsWith("."))
                            scanFolders(context, file, listFolder);
                    }
                    else {
                        if (file.getName().toLowerCase(Locale.getDefault()).endsWith(".mp3")
                                || file.getName().toLowerCase(Locale.getDefault()).endsWith(".m4a")
                                || file.getName().toLowerCase(Locale.getDefault()).endsWith(".ogg")
                                || file.getName().toLowerCase(Locale.getDefault()).endsWith(".wma")
                                || file.getName().toLowerCase(Locale.getDefault()).endsWith(".aac")
                                || file.getName().toLowerCase(Locale.getDefault()).endsWith(".wav")
                                || file.getName().toLowerCase(Locale.getDefault()).endsWith(".pcm")
                                || file.getName().toLowerCase(Locale.getDefault()).endsWith(".aiff")
                                || file.getName().toLowerCase(Locale.getDefault()).endsWith(".flac")) {
                            Song song = scanSong(context, file.getAbsolutePath());
                            if (song != null) {
                                folder.getSongs().add(song);
                                addFolder = true;
                            }
                        }
                    }
                }
            }
            
            // A folder is added only when it holds at least one parsed audio file itself. A folder
            // that only has audio in its subfolders is left out, although those subfolders were
            // added by their own calls.
            if (addFolder)
                listFolder.add(folder);
        }
    }

    /**
     * Replaces the first recent entry whose path matches oldSong with newSong in the same
     * position. The list is saved only when a match is found.
     */
    public static void replaceRecentSong(Context context, Song oldSong, Song newSong) {
        if (context == null) return;
        if (oldSong == null) return;
        if (newSong == null) return;

        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        List<Song> listRecentlySong = new ArrayList<Song>();
        String recentSong = SettingsStore.getRecentlyList(context);
        if (recentSong.equals("")) return;

        try {
            Type type = new TypeToken<List<Song>>() {
            }.getType();

            listRecentlySong = gson.fromJson(recentSong, type);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        if (listRecentlySong != null) {
            if (listRecentlySong.size() > 0) {
                for (int i = 0; i < listRecentlySong.size(); i++) {
                    if (listRecentlySong.get(i).getPath().equals(oldSong.getPath())) {
                        listRecentlySong.set(i, newSong);

                        SettingsStore.setRecentlyList(context, gson.toJson(listRecentlySong));
                        return;
                    }
                }
            }
        }
    }

    /**
     * Puts song at the front of the recent list, first dropping an older entry with the same path,
     * and then trims the list to the saved recent count.
     */
    public static void addRecentSong(Context context, Song song) {
        if (context == null) return;
        if (song == null) return;

        int recentCount = SettingsStore.getRecentSongCount(context);

        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        List<Song> listRecentlySong = new ArrayList<Song>();
        String recentlySong = SettingsStore.getRecentlyList(context);

        // An empty store starts a one-item list, which is saved without trimming.
        if (recentlySong.equals("")) {
            listRecentlySong.add(song);
        }
        else {
            try {
                Type type = new TypeToken<List<Song>>() {
                }.getType();

                listRecentlySong = gson.fromJson(recentlySong, type);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                listRecentlySong = new ArrayList<Song>();
            }
            // If parsing returns null, gson.toJson(null) is what gets saved.
            if (listRecentlySong != null) {
                if (listRecentlySong.size() > 0) {
                    for (int i = 0; i < listRecentlySong.size(); i++) {
                        // Only the first older copy is removed; the break stops the scan once the
                        // song has been found.
                        if (listRecentlySong.get(i).getPath().equals(song.getPath())) {
                            listRecentlySong.remove(i);
                            break;
                        }
                    }
                    listRecentlySong.add(0, song);

                    // Example: with recentCount 3 and the list D, A, B, C after the insert, only
                    // D, A, B are kept.
                    if (listRecentlySong.size() > recentCount) {
                        List<Song> listSong = new ArrayList<Song>();
                        for (int i = 0; i < listRecentlySong.size(); i++){
                            if (i < recentCount) {
                                listSong.add(listRecentlySong.get(i));
                            }
                        }

                        listRecentlySong.clear();
                        listRecentlySong.addAll(listSong);
                    }
                }
            }
        }
        SettingsStore.setRecentlyList(context, gson.toJson(listRecentlySong));
    }

    /**
     * Updates the media store row whose _data equals the old path, setting only newSong's path and
     * title. Failures such as a missing write permission are printed and ignored, and context and
     * both songs must be non-null.
     */
    public static void updateSongTags(Context context, Song oldSong, Song newSong) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, newSong.getPath());
            values.put(MediaStore.Audio.Media.TITLE, newSong.getTitle());
            context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    values,MediaStore.Audio.Media.DATA + " =? ", new String[] { oldSong.getPath() });
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes every recent entry whose path matches any song in songs, keeping the one SongService
     * is playing now. It has the same shape as removeFavorites.
     */
    public static void removeRecentSongs(Context context, List<Song> songs) {
        if (context == null) return;
        if (songs == null) return;
        if (songs.size() <= 0)
            return;

        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        List<Song> listRecentlySong = new ArrayList<Song>();
        String recentlySong = SettingsStore.getRecentlyList(context);
        if (recentlySong.equals("")) return;

        try {
            Type type = new TypeToken<List<Song>>() {
            }.getType();
            listRecentlySong = gson.fromJson(recentlySong, type);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        if (listRecentlySong != null) {
            if (listRecentlySong.size() > 0) {
                List<Song> listTem = new ArrayList<Song>();
                for (int i = 0; i < listRecentlySong.size(); i++) {
                    Song song = SongService.currentSong;
                    if (song != null && song.getPath().equals(listRecentlySong.get(i).getPath())) {
                        listTem.add(listRecentlySong.get(i));
                        continue;
                    }
                    boolean keep = true;
                    for (int j = 0; j < songs.size(); j++) {
                        if (songs.get(j).getPath().equals(listRecentlySong.get(i).getPath())) {
                            keep = false;
                            break;
                        }
                    }
                    if (keep)
                        listTem.add(listRecentlySong.get(i));
                }
                // Written back whenever the stored list was non-empty, even when nothing was
                // removed.
                SettingsStore.setRecentlyList(context, gson.toJson(listTem));
            }
        }
    }

    /**
     * Places one song directly after the playing song in the queue, so it is the next one played.
     */
    public static void addSongToPlayNext(Context context, Song currentSong) {
        if (context == null || currentSong == null) return;

        File file = new File(currentSong.getPath());
        if (!file.exists() || file.length() <= 0) {
            ToastHelper.showCustomToast(context, context.getString(R.string.error));
            return;
        }

        Song playingSong = SongService.currentSong;

        // Asking to play the current song next is refused with a toast.
        if (playingSong != null && currentSong.getPath().equals(playingSong.getPath())) {
            ToastHelper.showCustomToast(context, context.getString(R.string.song_is_playing));
            return;
        }

        boolean shuffle = PlaybackHelper.isShuffle(context);
        List<Song> listSongPlay = PlaybackHelper.getPlaylist(context);
        int currentPlay = PlaybackHelper.getSongPosition(context);
        if (listSongPlay.size() > 0) {
            for (int i = 0; i < listSongPlay.size(); i++) {
                // An existing copy is removed first. If it sat before the current position, the
                // saved position drops by one: removing index 1 while playing index 4 makes the
                // position 3.
                if (currentSong.getPath().equals(listSongPlay.get(i).getPath())) {
                    listSongPlay.remove(i);
                    if (i < currentPlay) {
                        currentPlay--;
                        SongPreferences.setSongPosition(context, currentPlay);
                    }
                    break;
                }
            }

            for (int i = 0; i < listSongPlay.size(); i++) {
                if (playingSong != null && playingSong.getPath().equals(listSongPlay.get(i).getPath())) {
                    // The song is inserted at the index after the playing song, found by path.
                    listSongPlay.add(i + 1, currentSong);
                    break;
                }
            }
            // With shuffle on, buildShuffleOrder puts the slot after the current song at the head
            // of the shuffle order, so the inserted song still plays next.
            if (shuffle) {
                buildShuffleOrder(context, listSongPlay, currentPlay);
            }
        }
        else {
            // With an empty queue, the song becomes the only entry and the current song at
            // position 0, and the service is restarted on it.
            listSongPlay.add(currentSong);
            PlaybackHelper.saveCurrentSong(context, currentSong);
            SongService.currentSong = currentSong;
            SongPreferences.setSongPosition(context, 0);

            if (shuffle) {
                PlaybackHelper.shuffleQueue(context);
            }

            context.startService(new Intent(context, SongService.class)
                    .setAction("ACTION_REFRESH_MEDIA_PLAYER"));
            SettingsStore.setUpdateRecentInstallApp(context, true);
        }
        // Saved in both branches, after the position and shuffle order have been changed.
        PlaybackHelper.saveSongList(context, listSongPlay);
        Handler handler = EdgeScreenService.messageHandler;
        if (handler != null)
            handler.sendEmptyMessage(EdgeScreenService.MSG_SONG_LIST_CHANGED);
        ToastHelper.showCustomToast(context, context.getString(R.string.add_song_to_playnext_sucsess));
    }

    /**
     * Replaces the queue with songs, turns shuffle on and starts playback from a random song in
     * it.
     */
    public static void playShuffled(Context context, List<Song> songs) {
        if (context == null || songs == null) return;

        if (songs.size() <= 0) {
            ToastHelper.showCustomToast(context, context.getString(R.string.list_is_empty));
            return;
        }

        // The list and the shuffle flag are saved before the start song is picked, so the service
        // refresh and shuffleQueue below see the new queue.
        PlaybackHelper.saveSongList(context, songs);
        SongPreferences.setShuffle(context, true);

        Random r = new Random();
        // nextInt(size - 1 + 1) is nextInt(size), which gives an index from 0 to size - 1; with 5
        // songs the start is 0 to 4.
        int ranPos = r.nextInt(songs.size() - 1 + 1);

        SongService.currentSong = songs.get(ranPos);
        PlaybackHelper.saveCurrentSong(context, songs.get(ranPos));
        SongPreferences.setSongPosition(context, ranPos);

        context.startService(new Intent(context, SongService.class)
                .setAction("ACTION_REFRESH_MEDIA_PLAYER"));
        PlaybackHelper.shuffleQueue(context);
        // The shuffle order is rebuilt after the current song and position are saved, and playback
        // starts only after that.
        PlaybackHelper.playNow(context);

        Handler handler = MainActivity.mainHandler;
        if (handler != null) {
            // Messages 5 and 11 go to the main handler, and the edge screen gets the shuffle and
            // list-changed messages.
            handler.sendEmptyMessage(5);
            MainActivity.mainHandler.sendEmptyMessage(11);
        }
        handler = EdgeScreenService.messageHandler;
        if (handler != null) {
            handler.sendEmptyMessage(EdgeScreenService.MSG_SHUFFLE_CHANGED);
            EdgeScreenService.messageHandler.sendEmptyMessage(EdgeScreenService.MSG_SONG_LIST_CHANGED);
        }
    }

    /**
     * Appends song to the favorites unless an entry with the same path exists. It returns
     * ADD_SONG_ERROR, ADD_SONG_AVAILABLE or ADD_SONG_SUCCES, and callers compare these exact
     * strings.
     */
    public static String addFavorite(Context context, Song song) {
        if (context == null) return "ADD_SONG_ERROR";
        if (song == null) return "ADD_SONG_ERROR";

        List<Song> listFavoriteSong = new ArrayList<Song>();
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String favoriteSong = SettingsStore.getFavoriteList(context);
        // An empty store starts a new one-song list without parsing.
        if (favoriteSong.equals(""))
            listFavoriteSong.add(song);
        else {
            try {
                Type type = new TypeToken<List<Song>>() {
                }.getType();

                listFavoriteSong = gson.fromJson(favoriteSong, type);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                // Malformed stored JSON is replaced by a new list, so the old favorites are
                // overwritten on save.
                listFavoriteSong = new ArrayList<Song>();
            }

            for (int i = 0; i < listFavoriteSong.size(); i++) {
                if (listFavoriteSong.get(i).getPath().equals(song.getPath())) {
                    return "ADD_SONG_AVAILABLE";
                }
            }
            listFavoriteSong.add(song);
        }
        SettingsStore.setFavoriteList(context, gson.toJson(listFavoriteSong));
        return "ADD_SONG_SUCCES";
    }

    /**
     * Replaces the first favorite whose path matches oldSong with newSong in the same position. It
     * returns true only when a match was found and saved.
     */
    public static boolean replaceFavorite(Context context, Song oldSong, Song newSong) {
        if (context == null) return false;
        if (oldSong == null) return false;
        if (newSong == null) return false;

        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String FavoriteSong = SettingsStore.getFavoriteList(context);
        List<Song> listFavoriteSong;

        try {
            Type type = new TypeToken<List<Song>>() {
            }.getType();
            listFavoriteSong = gson.fromJson(FavoriteSong, type);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        if (listFavoriteSong != null) {
            if (listFavoriteSong.size() > 0) {
                for (int i = 0; i < listFavoriteSong.size(); i++) {
                    if (listFavoriteSong.get(i).getPath().equals(oldSong.getPath())) {
                        listFavoriteSong.set(i, newSong);

                        SettingsStore.setFavoriteList(context, gson.toJson(listFavoriteSong));
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Inserts a list of songs right after the playing song, first pulling any earlier copies of
     * them out of the queue.
     */
    public static void addSongsToPlayNext(Context context, List<Song> songs) {
        if (context == null || songs == null) return;
        if (songs.size() <= 0) {
            ToastHelper.showCustomToast(context, context.getString(R.string.list_is_empty));
            return;
        }

        Song playingSong = SongService.currentSong;
        if (playingSong != null) {
            // A one-song list that is the playing song is refused. In a longer list only the first
            // copy of the playing song is dropped, and the caller's list is changed in place.
            if (songs.size() == 1) {
                if (songs.get(0).getPath().equals(playingSong.getPath())) {
                    ToastHelper.showCustomToast(context, context.getString(R.string.song_is_playing));
                    return;
                }
            }
            for (int i = 0; i < songs.size(); i++) {
                if (songs.get(i).getPath().equals(playingSong.getPath())) {
                    songs.remove(i);
                    break;
                }
            }
        }
        List<Song> listSongPlay = PlaybackHelper.getPlaylist(context);
        if (listSongPlay.size() > 0) {
            for (int j = 0; j < songs.size(); j++) {
                // Duplicate removal stops once the queue has one entry or none left.
                if (listSongPlay.size() <= 1)
                    break;
                for (int i = 0; i < listSongPlay.size(); i++) {
                    if (listSongPlay.get(i).getPath().equals(songs.get(j).getPath())
                            && (playingSong == null || !playingSong.getPath().equals(listSongPlay.get(i).getPath()))) {
                        listSongPlay.remove(i);

                        int currPlay = PlaybackHelper.getSongPosition(context);
                        // Each removal before the current position shifts the saved position down
                        // by one. Two removals at indexes 0 and 2 while playing index 5 leave 3.
                        if (i < currPlay) {
                            currPlay--;
                            SongPreferences.setSongPosition(context, currPlay);
                        }
                    }
                }
            }

            // With nothing playing, the songs go to the front of the queue and the first one
            // becomes current at position 0.
            if (playingSong == null) {
                listSongPlay.addAll(0, songs);

                PlaybackHelper.saveCurrentSong(context, listSongPlay.get(0));
                SongService.currentSong = listSongPlay.get(0);
                SongPreferences.setSongPosition(context, 0);

                context.startService(new Intent(context, SongService.class)
                        .setAction("ACTION_REFRESH_MEDIA_PLAYER"));
                SettingsStore.setUpdateRecentInstallApp(context, true);
            }
            else {
                if (listSongPlay.size() > 0) {
                    for (int i = 0; i < listSongPlay.size(); i++) {
                        if (playingSong.getPath().equals(listSongPlay.get(i).getPath())) {
                            // The songs are inserted as one block, in their given order, after the
                            // playing song's entry.
                            listSongPlay.addAll(i + 1, songs);
                            break;
                        }
                    }
                }
            }
        }
        else {
            // An empty queue simply becomes songs, starting from the first one.
            listSongPlay.addAll(songs);

            PlaybackHelper.saveCurrentSong(context, listSongPlay.get(0));
            SongService.currentSong = listSongPlay.get(0);
            SongPreferences.setSongPosition(context, 0);

            context.startService(new Intent(context, SongService.class)
                    .setAction("ACTION_REFRESH_MEDIA_PLAYER"));
            SettingsStore.setUpdateRecentInstallApp(context, true);
        }

        PlaybackHelper.saveSongList(context, listSongPlay);
        if (PlaybackHelper.isShuffle(context))
            PlaybackHelper.shuffleQueue(context);
        Handler handler = EdgeScreenService.messageHandler;
        if (handler != null)
            handler.sendEmptyMessage(EdgeScreenService.MSG_SONG_LIST_CHANGED);
        ToastHelper.showCustomToast(context, context.getString(R.string.add_list_song_to_playnext_sucsess));
    }

    /**
     * Appends songs to the end of the queue, leaving out any already queued by path. The caller's
     * songs list is edited in place.
     */
    public static void addSongsToQueue(Context context, List<Song> songs) {
        if (context == null || songs == null) return;
        if (songs.size() <= 0) {
            ToastHelper.showCustomToast(context, context.getString(R.string.list_is_empty));
            return;
        }

        Song playingSong = SongService.currentSong;
        List<Song> listSongPlay = PlaybackHelper.getPlaylist(context);
        // With nothing playing, songs are appended to whatever queue is saved, and its first entry
        // becomes current at position 0.
        if (playingSong == null) {
            listSongPlay.addAll(songs);

            PlaybackHelper.saveCurrentSong(context, listSongPlay.get(0));
            SongService.currentSong = listSongPlay.get(0);
            SongPreferences.setSongPosition(context, 0);

            context.startService(new Intent(context, SongService.class)
                    .setAction("ACTION_REFRESH_MEDIA_PLAYER"));
            SettingsStore.setUpdateRecentInstallApp(context, true);
        }
        else if (listSongPlay.size() <= 0) {
            listSongPlay.addAll(songs);

            PlaybackHelper.saveCurrentSong(context, listSongPlay.get(0));
            SongService.currentSong = listSongPlay.get(0);
            SongPreferences.setSongPosition(context, 0);

            context.startService(new Intent(context, SongService.class).setAction("ACTION_REFRESH_MEDIA_PLAYER"));
            SettingsStore.setUpdateRecentInstallApp(context, true);
        }
        else {
            // For each queue entry, the first matching song is removed from songs. A path repeated
            // in songs is therefore removed once for each queue entry that matches it.
            for (int i = 0; i < listSongPlay.size(); i++) {
                for (int j = 0; j < songs.size(); j++) {
                    if (listSongPlay.get(i).getPath().equals(songs.get(j).getPath())) {
                        songs.remove(j);
                        break;
                    }
                }
            }

            if (songs.size() > 0) {
                listSongPlay.addAll(songs);
            }
        }
        PlaybackHelper.saveSongList(context, listSongPlay);
        if (PlaybackHelper.isShuffle(context))
            PlaybackHelper.shuffleQueue(context);

        Handler handler = EdgeScreenService.messageHandler;
        if (handler != null)
            handler.sendEmptyMessage(EdgeScreenService.MSG_SONG_LIST_CHANGED);

        ToastHelper.showCustomToast(context, context.getString(R.string.add_list_song_to_queue_sucsess));
    }

    /**
     * Adds a new CountedItem with count 0 to the stored playlist JSON only; PlaylistDao is not
     * touched. Names compare case-sensitively, and a repeated name returns PLAYLIST_EXISTS without
     * saving.
     */
    public static String createPlaylist(Context context, String playName) {
        if (context == null)
            return "PLAYLIST_CREATE_ERROR";
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        List<CountedItem> listPlaylist = new ArrayList<CountedItem>();
        String playlist = SettingsStore.getPlaylistList(context);

        try {
            Type type = new TypeToken<List<CountedItem>>() {
            }.getType();
            listPlaylist = gson.fromJson(playlist, type);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // A parse failure or a null result starts a new list, so corrupt playlist JSON is
        // overwritten by the single new entry.
        if (listPlaylist == null)
            listPlaylist = new ArrayList<CountedItem>();

        if (listPlaylist.size() <= 0)
            listPlaylist.add(new CountedItem(playName, 0));
        else {
            for (int i = 0; i < listPlaylist.size(); i++) {
                if (listPlaylist.get(i).getName().equals(playName)) {
                    return "PLAYLIST_EXISTS";
                }
            }
            listPlaylist.add(new CountedItem(playName, 0));
        }
        SettingsStore.setPlaylistList(context, gson.toJson(listPlaylist));
        return "PLAYLIST_CREATE_SUCCESS";
    }

    /**
     * Renames the first entry named oldName in the stored JSON and then in PlaylistDao. It returns
     * PLAYLIST_CREATE_SUCCESS, or PLAYLIST_CREATE_ERROR for no context, a parse failure or no
     * match.
     */
    public static String renamePlaylist(Context context, String oldName, String newName) {
        if (context == null)
            return "PLAYLIST_CREATE_ERROR";
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String playlist = SettingsStore.getPlaylistList(context);
        List<CountedItem> listPlaylist;

        try {
            Type type = new TypeToken<List<CountedItem>>() {
            }.getType();
            listPlaylist = gson.fromJson(playlist, type);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "PLAYLIST_CREATE_ERROR";
        }

        if (listPlaylist != null) {
            if (listPlaylist.size() > 0) {
                for (int i = 0; i < listPlaylist.size(); i++) {
                    if (oldName.equals(listPlaylist.get(i).getName())) {
                        // The stored count is carried over unchanged; only the name differs.
                        CountedItem renamed = new CountedItem(newName, listPlaylist.get(i).getCount());
                        listPlaylist.set(i, renamed);

                        SettingsStore.setPlaylistList(context, gson.toJson(listPlaylist));

                        PlaylistDao playlistDao = new PlaylistDao(context);
                        playlistDao.open();
                        playlistDao.renamePlaylist(oldName, newName);
                        playlistDao.close();

                        return "PLAYLIST_CREATE_SUCCESS";
                    }
                }
            }
        }

        return "PLAYLIST_CREATE_ERROR";
    }

    private static void buildShuffleOrder(Context context, List<Song> playlist,
                                          int currentPlay) {
        // Rebuilds SongService.shuffleQueue, a list of queue indexes, so that the slot right after
        // currentPlay comes first.
        if (context == null) return;

        if (SongService.shuffleQueue == null)
            SongService.shuffleQueue = new ArrayList<>();

        if (playlist != null && playlist.size() > 0) {
            // The old order is cleared before the check on the current song, so with nothing
            // playing the method returns and leaves shuffleQueue empty.
            SongService.shuffleQueue.clear();
            if (SongService.currentSong == null) return;

            Logger.debug("afuigauibfaiafaf===" + playlist.size() + currentPlay);
            for (int i = 0; i < playlist.size(); i++) {
                // Example: with 5 songs and currentPlay 1, indexes 0, 3 and 4 are shuffled, and
                // then 2 is put in front, giving an order such as 2, 4, 0, 3.
                if (i != currentPlay && i != currentPlay + 1) {
                    SongService.shuffleQueue.add(i);
                    Logger.debug("afuigauibfaiafaf===i =" + i);
                }
            }

            // shuffle every position except the current one and the one right after it
            Collections.shuffle(SongService.shuffleQueue);
        }

        Logger.debug("afuigauibfaiafaf===listShuffle =" + SongService.shuffleQueue.size());
        // the song placed right after the current one always plays next
        SongService.shuffleQueue.add(0, currentPlay + 1);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable is thrown
        // unchanged. The RuntimeException return type only lets callers write throw
        // sneakyThrow(ex) so the compiler treats the branch as ending.
        throw (T) thrown;
    }
}
