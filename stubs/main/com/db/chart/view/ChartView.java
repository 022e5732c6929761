// Stand-in for the chart library's base view (williamchart 2.x is not served): places the sets'
// entries over the inner chart area, then draws grid, axes, labels and the sets.
package com.db.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.db.chart.model.ChartEntry;
import com.db.chart.model.ChartSet;

import java.util.ArrayList;

/**
 * Places every set's entries over the inner chart area, which is the view minus its padding and
 * the room that outside labels need, then draws the grid, the axes, the labels and finally the
 * sets through onDrawChart. Nothing is drawn until show() is called, or while no set has been
 * added. Without setAxisBorderValues, each draw refits the value range to the data, and that range
 * always includes 0. The x labels come only from the first set's entries.
 */
public abstract class ChartView extends View {

    /** Only the vertical layout (values grow upwards) is drawn. */
    public enum Orientation { VERTICAL }

    public enum LabelPosition { NONE, OUTSIDE }

    public enum GridType { NONE, HORIZONTAL, VERTICAL, FULL }

    /** The sets in the order they were added. */
    protected final ArrayList<ChartSet> data = new ArrayList<>();

    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float borderSpacing;
    private boolean xAxis = true;
    private boolean yAxis = true;
    private LabelPosition xLabels = LabelPosition.OUTSIDE;
    private LabelPosition yLabels = LabelPosition.OUTSIDE;
    private GridType gridType = GridType.NONE;
    private int gridRows;
    private int gridColumns;
    private Paint gridPaint;
    private boolean hasBorderValues;
    private int minValue;
    private int maxValue = 1;
    private int step = 1;
    private boolean entriesInSlots;
    private boolean shown;
    private float innerLeft;
    private float innerTop;
    private float innerRight;
    private float innerBottom;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        borderSpacing = 4 * density;
        axisPaint.setColor(0xFF9E9E9E);
        axisPaint.setStrokeWidth(density);
        labelPaint.setColor(0xFF757575);
        labelPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * The argument is ignored, and the chart is always laid out vertically. The library's
     * ChartView also offers a horizontal orientation and switches to it here.
     */
    public void setOrientation(Orientation orientation) {
        // VERTICAL is the one layout there is.
    }

    public void setXAxis(boolean hasAxis) {
        xAxis = hasAxis;
    }

    public void setYAxis(boolean hasAxis) {
        yAxis = hasAxis;
    }

    public void setXLabels(LabelPosition position) {
        xLabels = position;
    }

    public void setYLabels(LabelPosition position) {
        yLabels = position;
    }

    /** Grid lines that split the inner chart area into rows and columns. */
    public void setGrid(GridType type, int rows, int columns, Paint paint) {
        gridType = type;
        gridRows = rows;
        gridColumns = columns;
        gridPaint = paint;
    }

    /** Fixes the value range of the vertical axis; without it the range fits the data. */
    public ChartView setAxisBorderValues(int min, int max, int step) {
        if (min >= max || step <= 0) {
            throw new IllegalArgumentException("min must be below max and step positive");
        }
        hasBorderValues = true;
        minValue = min;
        maxValue = max;
        this.step = step;
        return this;
    }

    public ChartView setAxisBorderValues(int min, int max) {
        return setAxisBorderValues(min, max, autoStep(min, max));
    }

    public void addData(ChartSet set) {
        data.add(set);
    }

    /** Shows the chart: nothing is drawn before. */
    public void show() {
        shown = true;
        invalidate();
    }

    /** Draws again with the sets' current values. */
    public void notifyDataUpdate() {
        invalidate();
    }

    /**
     * Spaces the entries in equal slots with one in the middle of each, so the first and last
     * keep half a slot to the border (room for bars); otherwise they sit on the borders.
     */
    protected void setMandatoryBorderSpacing() {
        entriesInSlots = true;
    }

    public float getBorderSpacing() {
        return borderSpacing;
    }

    public int getStep() {
        return step;
    }

    public float getInnerChartLeft() {
        return innerLeft;
    }

    public float getInnerChartTop() {
        return innerTop;
    }

    public float getInnerChartRight() {
        return innerRight;
    }

    public float getInnerChartBottom() {
        return innerBottom;
    }

    /** Vertical position of value 0, or of the range's end nearest to it. */
    public float getZeroPosition() {
        return valueToY(Math.max(minValue, Math.min(0, maxValue)));
    }

    /** Runs after the entries are placed and before anything is drawn. */
    protected void onPreDrawChart(ArrayList<ChartSet> data) {
    }

    protected abstract void onDrawChart(Canvas canvas, ArrayList<ChartSet> data);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!shown || data.isEmpty()) {
            return;
        }
        if (!hasBorderValues) {
            fitBorderValues();
        }
        placeEntries();
        onPreDrawChart(data);
        drawGrid(canvas);
        if (xAxis) {
            canvas.drawLine(innerLeft, innerBottom, innerRight, innerBottom, axisPaint);
        }
        if (yAxis) {
            canvas.drawLine(innerLeft, innerTop, innerLeft, innerBottom, axisPaint);
        }
        drawLabels(canvas);
        onDrawChart(canvas, data);
    }

    private static int autoStep(int min, int max) {
        return Math.max(1, (max - min) / 4);
    }

    private void fitBorderValues() {
        float min = 0;
        float max = 0;
        for (ChartSet set : data) {
            for (int i = 0; i < set.size(); i++) {
                min = Math.min(min, set.getEntry(i).getValue());
                max = Math.max(max, set.getEntry(i).getValue());
            }
        }
        minValue = (int) Math.floor(min);
        maxValue = Math.max((int) Math.ceil(max), minValue + 1);
        step = autoStep(minValue, maxValue);
    }

    private float valueToY(float value) {
        return innerBottom - (value - minValue) * (innerBottom - innerTop) / (maxValue - minValue);
    }

    private void placeEntries() {
        float textHeight = labelPaint.descent() - labelPaint.ascent();
        innerLeft = getPaddingLeft();
        innerTop = getPaddingTop();
        innerRight = getWidth() - getPaddingRight();
        innerBottom = getHeight() - getPaddingBottom();
        if (yLabels == LabelPosition.OUTSIDE) {
            innerLeft += Math.max(labelPaint.measureText(String.valueOf(minValue)),
                    labelPaint.measureText(String.valueOf(maxValue))) + textHeight / 2;
            innerTop += textHeight / 2;
        }
        if (xLabels == LabelPosition.OUTSIDE) {
            innerBottom -= textHeight * 1.5f;
        }
        float x0 = innerLeft + borderSpacing;
        float span = innerRight - borderSpacing - x0;
        for (ChartSet set : data) {
            int n = set.size();
            for (int i = 0; i < n; i++) {
                float x = entriesInSlots ? x0 + span * (i + 0.5f) / n
                        : n == 1 ? x0 + span / 2 : x0 + span * i / (n - 1);
                ChartEntry entry = set.getEntry(i);
                entry.setCoordinates(x, valueToY(entry.getValue()));
            }
        }
    }

    private void drawGrid(Canvas canvas) {
        if (gridType == GridType.HORIZONTAL || gridType == GridType.FULL) {
            for (int row = 0; row <= gridRows; row++) {
                float y = innerTop + (innerBottom - innerTop) * row / gridRows;
                canvas.drawLine(innerLeft, y, innerRight, y, gridPaint);
            }
        }
        if (gridType == GridType.VERTICAL || gridType == GridType.FULL) {
            for (int column = 0; column <= gridColumns; column++) {
                float x = innerLeft + (innerRight - innerLeft) * column / gridColumns;
                canvas.drawLine(x, innerTop, x, innerBottom, gridPaint);
            }
        }
    }

    private void drawLabels(Canvas canvas) {
        float textHeight = labelPaint.descent() - labelPaint.ascent();
        if (xLabels == LabelPosition.OUTSIDE) {
            labelPaint.setTextAlign(Paint.Align.CENTER);
            ChartSet first = data.get(0);
            for (int i = 0; i < first.size(); i++) {
                ChartEntry entry = first.getEntry(i);
                canvas.drawText(entry.getLabel(), entry.getX(),
                        innerBottom + textHeight / 2 - labelPaint.ascent(), labelPaint);
            }
        }
        if (yLabels == LabelPosition.OUTSIDE) {
            labelPaint.setTextAlign(Paint.Align.RIGHT);
            for (int value = minValue; value <= maxValue; value += step) {
                canvas.drawText(String.valueOf(value), innerLeft - textHeight / 2,
                        valueToY(value) - (labelPaint.ascent() + labelPaint.descent()) / 2,
                        labelPaint);
            }
        }
    }
}
