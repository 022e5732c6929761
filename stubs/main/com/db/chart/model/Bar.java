// Stand-in for the chart library's bar model (williamchart 2.x is not served): an entry with a
// colour. Nothing here gives a bar a gradient, so the chart's gradient getters answer none.
package com.db.chart.model;

public class Bar extends ChartEntry {

    private final int color;

    public Bar(String label, float value, int color) {
        super(label, value);
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public boolean hasGradientColor() {
        return false;
    }

    public int[] getGradientColors() {
        return null;
    }

    public float[] getGradientPositions() {
        return null;
    }
}
