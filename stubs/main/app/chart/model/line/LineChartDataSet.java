// Stand-in for the chart library's line set (williamchart 2.x is not served): labelled points
// drawn by LineChartView as one line.
package app.chart.model.line;

import android.graphics.Color;

import com.db.chart.model.ChartEntry;
import com.db.chart.model.ChartSet;

public class LineChartDataSet extends ChartSet {

    private boolean smooth;
    private float thickness = 4f;
    private int color = Color.GRAY;

    public void addPoint(String label, float value) {
        addEntry(new ChartEntry(label, value));
    }

    /** Gives the points new values, index by index. */
    public void updateValues(float[] values) {
        // Extra values are ignored and too few throw ArrayIndexOutOfBoundsException;
        // williamchart's updateValues throws IllegalArgumentException unless the count equals
        // size().
        for (int i = 0; i < size(); i++) {
            getEntry(i).setValue(values[i]);
        }
    }

    /** Curves the line through its points instead of joining them with straight segments. */
    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }

    public boolean isSmooth() {
        return smooth;
    }

    /** Line width in pixels. */
    public void setThickness(float thickness) {
        this.thickness = thickness;
    }

    public float getThickness() {
        return thickness;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
