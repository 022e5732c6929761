package com.pelnotra.xiaomi.bean;

/** A row of a single-choice list, such as an equalizer preset. */
public class SelectableItem {
    private final String name;
    /**
     * Public and writable. Nothing here clears the other rows when one is set.
     */
    public boolean selected;

    public SelectableItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
