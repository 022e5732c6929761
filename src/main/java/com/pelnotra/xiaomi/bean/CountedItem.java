package com.pelnotra.xiaomi.bean;

/** A named list, such as a playlist, with how many songs it holds. */
public class CountedItem {
    private String name;
    private int count;

    /**
     * Name and count have setters, so a row can be updated in place.
     */
    public CountedItem(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
