package app.touch;

/**
 * The screen that owns the ItemTouchHelper: it is handed to the adapter as its DragStarter.
 */
public interface OnStartDragListener extends DragStarter {
}
