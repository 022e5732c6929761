// Stand-in for the chart library's data set (williamchart 2.x is not served): the entries drawn
// as one line or one series of bars.
package com.db.chart.model;

import java.util.ArrayList;

public class ChartSet {

    private final ArrayList<ChartEntry> entries = new ArrayList<>();
    private boolean visible = true;
    private float alpha = 1f;

    public void addEntry(ChartEntry entry) {
        entries.add(entry);
    }

    public ChartEntry getEntry(int index) {
        return entries.get(index);
    }

    public int size() {
        return entries.size();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Opacity of the set, from 0 to 1. */
    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }
}
