/*
 * Gives every row of a RecyclerView a fixed bottom gap in pixels and no gap on the other sides;
 * the picker shares one instance between both lists.
 */
package app.multiselect;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private int bottomSpacing;

    public SpacingDecoration(int bottomSpacing) {
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = bottomSpacing;
        outRect.top = 0;
        outRect.left = 0;
        outRect.right = 0;
    }
}
