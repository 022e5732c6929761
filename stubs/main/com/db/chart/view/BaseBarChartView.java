// Stand-in for the chart library's bar chart base (williamchart 2.x is not served): bar width,
// group offset, bar paints and the drawing of one bar.
package com.db.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Region;
import android.util.AttributeSet;

import com.db.chart.model.Bar;
import com.db.chart.model.ChartSet;

import java.util.ArrayList;

public abstract class BaseBarChartView extends ChartView {

    /** Paints and spacing of the bars. */
    protected final Style style;

    /** Width of one bar, worked out before each draw. */
    protected float barWidth;

    /** Distance from an entry's position back to the left edge of its group of bars. */
    protected float drawingOffset;

    public BaseBarChartView(Context context) {
        this(context, null);
    }

    public BaseBarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        style = new Style(getResources().getDisplayMetrics().density);
    }

    /** One region per bar, set by set, for finding the bar under a touch. */
    public abstract ArrayList<ArrayList<Region>> defineRegions(ArrayList<ChartSet> data);

    /** Shares the room between two neighbouring entries among the sets' bars. */
    void calculateBarsWidth(int nSets, float first, float second) {
        barWidth = ((second - first) - style.barSpacing - style.setSpacing * (nSets - 1)) / nSets;
    }

    /** Centres each group of bars on its entry's position. */
    void calculatePositionOffset(int nSets) {
        drawingOffset = (nSets * barWidth + (nSets - 1) * style.setSpacing) / 2;
    }

    /**
     * Finishes the paint for one bar, after its colour or gradient and the set's alpha are on it:
     * a gradient left there by an earlier bar goes when this bar has none.
     */
    void applyEntryPaint(Paint paint, float alpha, Bar bar) {
        if (!bar.hasGradientColor()) {
            paint.setShader(null);
        }
    }

    void drawBarBackground(Canvas canvas, float left, float top, float right, float bottom) {
        canvas.drawRect(left, top, right, bottom, style.barBackgroundPaint);
    }

    void drawBar(Canvas canvas, float left, float top, float right, float bottom) {
        canvas.drawRect(left, top, right, bottom, style.barPaint);
    }

    public static class Style {
        public final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final Paint barBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /** Whether each bar's full height is painted with barBackgroundPaint behind it. */
        public boolean hasBarBackground;
        /** Gap between the groups of bars of neighbouring entries. */
        public float barSpacing;
        /** Gap between the bars of one group. */
        public float setSpacing;

        Style(float density) {
            barBackgroundPaint.setColor(0x1F000000);
            barSpacing = 10 * density;
            setSpacing = 2 * density;
        }
    }
}
