package com.pelnotra.xiaomi.bean;

/**
 * One audio file as the media store and the playlist table give it; the duration is the length
 * in ms, dbRowId and playlistName are set only for a playlist table row.
 * Stored as Gson JSON by PlaybackHelper and SettingsStore.
 */
public class Song implements Comparable<Song> {
    /** As SettingsStore keeps it: 1 by title, 2 by artist, 3 by date added. */
    public static int sortType = 1;
    /** 1 A to Z, 2 Z to A. */
    public static int sortOrder = 1;

    private long id;
    private String title;
    private String album;
    private String artist;
    private String path;
    private long albumId;
    private long artistId;
    private long duration;
    private long dateAdded;
    private long dbRowId;
    private String playlistName;

    public Song(long id, String title, String album, String artist, String path, long albumId,
                long artistId, long duration, long dateAdded) {
        this.id = id;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.path = path;
        this.albumId = albumId;
        this.artistId = artistId;
        this.duration = duration;
        this.dateAdded = dateAdded;
    }

    /**
     * The playlist-row form. The shorter constructor leaves dbRowId at 0 and playlistName null.
     */
    public Song(long id, String title, String album, String artist, String path, long albumId,
                long artistId, long duration, long dateAdded, long dbRowId, String playlistName) {
        this(id, title, album, artist, path, albumId, artistId, duration, dateAdded);
        this.dbRowId = dbRowId;
        this.playlistName = playlistName;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getAlbumId() {
        return albumId;
    }

    public long getArtistId() {
        return artistId;
    }

    public long getDuration() {
        return duration;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public long getDbRowId() {
        return dbRowId;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    /**
     * Reads the static sortType and sortOrder, so changing them affects every later sort. Any
     * sortType other than 2 or 3 sorts by title.
     */
    @Override
    public int compareTo(Song other) {
        int result;
        if (sortType == 2) {
            // Equal artists compare as 0, with no tie-break on title.
            result = compareText(artist, other.artist);
        } else if (sortType == 3) {
            // Under order 1 the earliest added comes first.
            result = Long.compare(dateAdded, other.dateAdded);
        } else {
            result = compareText(title, other.title);
        }
        // Negating is safe here: neither compare can return Integer.MIN_VALUE.
        return sortOrder == 2 ? -result : result;
    }

    /**
     * String.valueOf turns null into "null", so a missing title or artist sorts as that word
     * instead of throwing.
     */
    private static int compareText(String a, String b) {
        return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
    }
}
