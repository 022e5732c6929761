// Stand-in for the multi-selection library's left-pane adapter (com.yalantis:multiselection, not
// served): holds the items not picked yet, in the order they were given.
package com.yalantis.multiselection.lib.adapter;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseLeftAdapter<I, VH extends RecyclerView.ViewHolder> extends SelectionAdapter<I, VH> {

    /** The item type is fixed by the type parameter; the class is taken as the callers pass it. */
    public BaseLeftAdapter(Class<I> itemClass) {
    }
}
