// Stand-in for the chart library's line chart (williamchart 2.x is not served): draws each
// LineChartDataSet as a straight or smooth line through its points.
package com.db.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import app.chart.model.line.LineChartDataSet;
import com.db.chart.model.ChartEntry;
import com.db.chart.model.ChartSet;

import java.util.ArrayList;

public class LineChartView extends ChartView {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Only the line is drawn here, while williamchart's LineChartView also draws each set's dots
     * and its fill where the set asks for them.
     */
    @Override
    protected void onDrawChart(Canvas canvas, ArrayList<ChartSet> data) {
        for (ChartSet chartSet : data) {
            LineChartDataSet set = (LineChartDataSet) chartSet;
            if (!set.isVisible() || set.size() == 0) {
                continue;
            }
            path.reset();
            ChartEntry previous = set.getEntry(0);
            path.moveTo(previous.getX(), previous.getY());
            for (int i = 1; i < set.size(); i++) {
                ChartEntry entry = set.getEntry(i);
                if (set.isSmooth()) {
                    // Level at each point, turning halfway between them.
                    float midX = (previous.getX() + entry.getX()) / 2;
                    path.cubicTo(midX, previous.getY(), midX, entry.getY(), entry.getX(), entry.getY());
                } else {
                    path.lineTo(entry.getX(), entry.getY());
                }
                previous = entry;
            }
            linePaint.setColor(set.getColor());
            linePaint.setAlpha((int) (set.getAlpha() * 255));
            linePaint.setStrokeWidth(set.getThickness());
            canvas.drawPath(path, linePaint);
        }
    }
}
