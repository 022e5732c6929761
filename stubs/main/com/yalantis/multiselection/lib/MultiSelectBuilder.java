// Stand-in for the multi-selection library's builder (com.yalantis:multiselection, not served):
// collects the context, the mount point, the width of the picked pane and the two adapters, then
// builds a MultiSelect whose view fills the mount point.
package com.yalantis.multiselection.lib;

import android.content.Context;
import android.view.ViewGroup;

import com.yalantis.multiselection.lib.adapter.BaseLeftAdapter;
import com.yalantis.multiselection.lib.adapter.BaseRightAdapter;

public class MultiSelectBuilder<I> {
    private Context context;
    private ViewGroup mountPoint;
    private int sidebarWidthDp = 0;
    private BaseLeftAdapter<I, ?> leftAdapter;
    private BaseRightAdapter<I, ?> rightAdapter;

    public MultiSelectBuilder(Class<I> itemClass) {
    }

    public MultiSelectBuilder<I> withContext(Context context) {
        this.context = context;
        return this;
    }

    public MultiSelectBuilder<I> mountOn(ViewGroup mountPoint) {
        this.mountPoint = mountPoint;
        return this;
    }

    /** Width of the pane of picked items, in dp. */
    public MultiSelectBuilder<I> withSidebarWidth(int widthDp) {
        this.sidebarWidthDp = widthDp;
        return this;
    }

    public MultiSelectBuilder<I> withLeftAdapter(BaseLeftAdapter<I, ?> adapter) {
        this.leftAdapter = adapter;
        return this;
    }

    public MultiSelectBuilder<I> withRightAdapter(BaseRightAdapter<I, ?> adapter) {
        this.rightAdapter = adapter;
        return this;
    }

    public MultiSelect<I> build() {
        if (context == null || mountPoint == null || leftAdapter == null || rightAdapter == null)
            throw new IllegalStateException("context, mount point and both adapters are needed");
        MultiSelect<I> multiSelect = new MultiSelect<>(context, leftAdapter, rightAdapter, sidebarWidthDp);
        mountPoint.addView(multiSelect.getView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return multiSelect;
    }
}
