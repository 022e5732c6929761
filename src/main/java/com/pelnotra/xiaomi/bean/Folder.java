package com.pelnotra.xiaomi.bean;

import java.util.List;

/** A folder on the storage with the songs found in it; the list is filled while scanning. */
public class Folder {
    private final String name;
    private final String path;
    private final List<Song> songs;

    public Folder(String name, String path, List<Song> songs) {
        this.name = name;
        this.path = path;
        // Keeps the caller's list itself, not a copy, so songs added to it later show through
        // getSongs.
        this.songs = songs;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public List<Song> getSongs() {
        return songs;
    }
}
