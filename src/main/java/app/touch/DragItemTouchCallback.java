/*
 * Turns ItemTouchHelper gestures into calls on an ItemTouchAdapter. getMovementFlags allows
 * vertical drags and horizontal swipes on each row, onMove forwards a drag step as a from/to
 * position pair, and onSwiped forwards the swiped row's position. The callback holds no list
 * state, because the adapter owns the data and its change notifications.
 */
package app.touch;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Up/down drags move rows (ItemTouchAdapter.onItemMove) and sideways swipes remove them
 * (onItemDismiss). Drags start from a row's handle through DragStarter, not from a long press.
 */
public class DragItemTouchCallback extends ItemTouchHelper.Callback {
    private final ItemTouchAdapter adapter;

    public DragItemTouchCallback(ItemTouchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With long press off, a drag begins only when something calls the helper's startDrag.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // A long drag may reach the adapter as several moves between neighbouring rows; returning
        // false tells the helper the rows were not swapped.
        return adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // Both swipe directions end here, since direction is not passed on.
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
