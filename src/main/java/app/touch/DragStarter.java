package app.touch;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Starts a drag of a row, as when its handle is pressed.
 */
public interface DragStarter {
    /**
     * SongsAdapter calls this on the touch-down of a row's sort handle.
     */
    void startDrag(RecyclerView.ViewHolder viewHolder);
}
