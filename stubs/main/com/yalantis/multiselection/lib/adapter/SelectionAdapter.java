// Stand-in for the multi-selection library's adapter base (com.yalantis:multiselection, not
// served): a RecyclerView adapter over a plain list that MultiSelect moves items in and out of.
package com.yalantis.multiselection.lib.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectionAdapter<I, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final List<I> items = new ArrayList<>();

    public void addAll(List<I> list) {
        int start = items.size();
        items.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public I getItemAt(int position) {
        return items.get(position);
    }

    public void add(int position, I item) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    public I remove(int position) {
        I item = items.remove(position);
        notifyItemRemoved(position);
        return item;
    }

    public List<I> getItems() {
        return new ArrayList<>(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Subclasses bind their rows and call this first; the base has nothing of its own to bind. */
    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
    }
}
