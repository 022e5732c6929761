package com.pelnotra.xiaomi.bean;

/**
 * One artist row of the media store, as MediaLibrary.getArtists builds it: name is the artist,
 * with the number of albums and songs.
 */
public class Album {
    private final long id;
    private final String name;
    private final int albumCount;
    private final int songCount;

    /**
     * All fields are final, so a changed media-store row needs a new object.
     */
    public Album(long id, String name, int albumCount, int songCount) {
        this.id = id;
        this.name = name;
        this.albumCount = albumCount;
        this.songCount = songCount;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public int getSongCount() {
        return songCount;
    }
}
