package com.pelnotra.xiaomi.bean;

/**
 * One album row of the media store, as MediaLibrary.getAlbums builds it: name is the album and
 * artistName its artist's name.
 */
public class Artist {
    private final long id;
    private final String name;
    private final String artistName;
    private final int songCount;

    /**
     * All fields are final, so a changed media-store row needs a new object.
     */
    public Artist(long id, String name, String artistName, int songCount) {
        this.id = id;
        this.name = name;
        this.artistName = artistName;
        this.songCount = songCount;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArtistName() {
        return artistName;
    }

    public int getSongCount() {
        return songCount;
    }
}
