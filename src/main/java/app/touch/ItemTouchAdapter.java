package app.touch;

/**
 * An adapter whose rows can be dragged to a new place or swiped away; DragItemTouchCallback
 * reports both gestures to it.
 */
public interface ItemTouchAdapter {
    /**
     * A dragged row passed over the row at toPosition; returns true when the move was applied.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * The row at position was swiped away.
     */
    void onItemDismiss(int position);
}
