/*
 * Pairs a genre's id and name with its song list. The constructor stores the list reference as
 * passed and getSongs returns that same reference.
 */
package com.pelnotra.xiaomi.bean;

import java.util.List;

/** A media-store genre with its playable songs. */
public class Genres {
    private final long id;
    private final String name;
    private final List<Song> songs;

    public Genres(long id, String name, List<Song> songs) {
        this.id = id;
        this.name = name;
        this.songs = songs;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Song> getSongs() {
        return songs;
    }
}
