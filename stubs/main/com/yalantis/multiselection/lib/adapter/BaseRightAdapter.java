// Stand-in for the multi-selection library's right-pane adapter (com.yalantis:multiselection, not
// served): holds the picked items, in the order they were picked.
package com.yalantis.multiselection.lib.adapter;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseRightAdapter<I, VH extends RecyclerView.ViewHolder> extends SelectionAdapter<I, VH> {
}
