/*
 * Builds bar chart views with labels and axes turned off and lays them out at 200 by 100 pixels.
 * It then renders each one into a bitmap of the same size and checks pixel colours where bars
 * should and should not be painted. The first test checks bar heights and horizontal placement.
 * The second checks that a zero-valued bar still owns a touch region, and that a later set is
 * painted over that region. A chart must be built with chart before draw is called, because its
 * layout fixes the size that the pixel coordinates assume.
 */
package com.db.chart.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.db.chart.model.Bar;
import com.db.chart.model.BarSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarChartViewTest {

    /**
     * With labels and axes off, the whole 200 by 100 area goes to bars, so each pixel position
     * follows directly from the bar values.
     */
    private static BarChartView chart(BarSet... sets) {
        BarChartView chart = new BarChartView(RuntimeEnvironment.getApplication());
        chart.setXLabels(ChartView.LabelPosition.NONE);
        chart.setYLabels(ChartView.LabelPosition.NONE);
        chart.setXAxis(false);
        chart.setYAxis(false);
        for (BarSet set : sets)
            chart.addData(set);
        chart.show();
        // show must come before layout and drawing; the bounds match the bitmap that draw creates.
        chart.layout(0, 0, 200, 100);
        return chart;
    }

    /**
     * A fresh ARGB_8888 bitmap starts fully transparent, so an unpainted pixel reads as 0.
     */
    private static Bitmap draw(BarChartView chart) {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void drawsEachBarFromTheZeroLineUpToItsValue() {
        BarSet set = new BarSet();
        set.addEntry(new Bar("low", 1, Color.RED));
        set.addEntry(new Bar("high", 2, Color.BLUE));
        Bitmap bitmap = draw(chart(set));

        // Values 0..2 fill the height; each bar is centred in its half of the width.
        assertEquals(Color.RED, bitmap.getPixel(50, 75));
        // The top value 2 spans 100 pixels, so the value 1 bar rises only to y 50 and y 25 above
        // it stays transparent.
        assertEquals(0, bitmap.getPixel(50, 25));
        assertEquals(Color.BLUE, bitmap.getPixel(150, 75));
        assertEquals(Color.BLUE, bitmap.getPixel(150, 5));
        // x 100 is the border between the two halves and falls in the gap between the bars.
        assertEquals(0, bitmap.getPixel(100, 75));
    }

    @Test
    public void aZeroBarKeepsItsPlaceSoTheNextSetIsDrawnOverItsTouchRegion() {
        BarSet first = new BarSet();
        first.addEntry(new Bar("a", 0, Color.RED));
        first.addEntry(new Bar("b", 2, Color.RED));
        BarSet second = new BarSet();
        second.addEntry(new Bar("a", 2, Color.BLUE));
        second.addEntry(new Bar("b", 2, Color.BLUE));
        BarChartView chart = chart(first, second);
        Bitmap bitmap = draw(chart);

        // The region at indices 1 and 0 of defineRegions is taken from the chart's own data; its
        // centre must read blue, so the zero-height red bar there did not cover it.
        Rect slot = chart.defineRegions(chart.data).get(1).get(0).getBounds();
        assertEquals(Color.BLUE, bitmap.getPixel(slot.centerX(), slot.centerY()));
    }
}
