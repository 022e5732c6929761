// Stand-in for the chart library's entry model (williamchart 2.x is not served): one labelled
// value and where the chart placed it.
package com.db.chart.model;

public class ChartEntry {

    private final String label;
    private float value;
    private float x;
    private float y;

    public ChartEntry(String label, float value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    /** Horizontal position on the view, set by the chart before it draws. */
    public float getX() {
        return x;
    }

    /** Vertical position of the value on the view, set by the chart before it draws. */
    public float getY() {
        return y;
    }

    public void setCoordinates(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
