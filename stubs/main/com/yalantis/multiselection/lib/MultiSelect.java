// Stand-in for the multi-selection library's two-pane view (com.yalantis:multiselection, not
// served): the items not picked yet on the left, the picked ones in a pane of the given width on
// the right. select moves an item from the left to the end of the right; deselect moves it back
// to its first place among the items still on the left.
package com.yalantis.multiselection.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.multiselection.lib.adapter.BaseLeftAdapter;
import com.yalantis.multiselection.lib.adapter.BaseRightAdapter;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class MultiSelect<I> {
    private final BaseLeftAdapter<I, ?> leftAdapter;
    private final BaseRightAdapter<I, ?> rightAdapter;
    private final RecyclerView recyclerLeft;
    private final RecyclerView recyclerRight;
    private final LinearLayout view;
    /** Each item's place in the left list as it was built, to put it back there on deselect. */
    private final Map<I, Integer> order = new IdentityHashMap<>();

    MultiSelect(Context context, BaseLeftAdapter<I, ?> leftAdapter, BaseRightAdapter<I, ?> rightAdapter,
                int sidebarWidthDp) {
        this.leftAdapter = leftAdapter;
        this.rightAdapter = rightAdapter;
        for (int i = 0; i < leftAdapter.getItemCount(); i++)
            order.put(leftAdapter.getItemAt(i), i);

        recyclerLeft = new RecyclerView(context);
        recyclerLeft.setLayoutManager(new LinearLayoutManager(context));
        recyclerLeft.setAdapter(leftAdapter);
        recyclerRight = new RecyclerView(context);
        recyclerRight.setLayoutManager(new LinearLayoutManager(context));
        recyclerRight.setAdapter(rightAdapter);
        recyclerRight.setBackgroundColor(Color.argb(60, 255, 255, 255));

        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.addView(recyclerLeft, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        int sidebarPx = Math.round(sidebarWidthDp * context.getResources().getDisplayMetrics().density);
        view.addView(recyclerRight, new LinearLayout.LayoutParams(sidebarPx, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    View getView() {
        return view;
    }

    public List<I> getSelectedItems() {
        return rightAdapter.getItems();
    }

    public RecyclerView getRecyclerLeft() {
        return recyclerLeft;
    }

    public RecyclerView getRecyclerRight() {
        return recyclerRight;
    }

    /** Picks the item at this position of the left pane; a position no longer there is ignored. */
    public void select(int leftPosition) {
        if (leftPosition < 0 || leftPosition >= leftAdapter.getItemCount())
            return;
        I item = leftAdapter.remove(leftPosition);
        rightAdapter.add(rightAdapter.getItemCount(), item);
    }

    /** Unpicks the item at this position of the right pane; a position no longer there is ignored. */
    public void deselect(int rightPosition) {
        if (rightPosition < 0 || rightPosition >= rightAdapter.getItemCount())
            return;
        I item = rightAdapter.remove(rightPosition);
        int target = 0;
        while (target < leftAdapter.getItemCount() && rank(leftAdapter.getItemAt(target)) < rank(item))
            target++;
        leftAdapter.add(target, item);
    }

    private int rank(I item) {
        Integer place = order.get(item);
        return place == null ? Integer.MAX_VALUE : place;
    }
}
