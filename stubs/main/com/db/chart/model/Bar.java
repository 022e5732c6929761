// Stand-in for the chart library's bar model (williamchart 2.x is not served): an entry with a
// colour, or a vertical gradient from the zero line to the bar's top.
package com.db.chart.model;

public class Bar extends ChartEntry {

    private final int color;
    private int[] gradientColors;
    private float[] gradientPositions;

    public Bar(String label, float value, int color) {
        super(label, value);
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /** Paints the bar with a gradient instead of its colour (positions may be null: even). */
    public void setGradientColor(int[] colors, float[] positions) {
        this.gradientColors = colors;
        this.gradientPositions = positions;
    }

    public boolean hasGradientColor() {
        return gradientColors != null;
    }

    public int[] getGradientColors() {
        return gradientColors;
    }

    public float[] getGradientPositions() {
        return gradientPositions;
    }
}
