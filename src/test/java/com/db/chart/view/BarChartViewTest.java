package com.db.chart.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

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

    @Test
    public void drawsEachBarFromTheZeroLineUpToItsValue() {
        BarChartView chart = new BarChartView(RuntimeEnvironment.getApplication());
        chart.setXLabels(ChartView.LabelPosition.NONE);
        chart.setYLabels(ChartView.LabelPosition.NONE);
        chart.setXAxis(false);
        chart.setYAxis(false);
        BarSet set = new BarSet();
        set.addEntry(new Bar("low", 1, Color.RED));
        set.addEntry(new Bar("high", 2, Color.BLUE));
        chart.addData(set);
        chart.show();
        chart.layout(0, 0, 200, 100);

        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));

        // Values 0..2 fill the height; each bar is centred in its half of the width.
        assertEquals(Color.RED, bitmap.getPixel(50, 75));
        assertEquals(0, bitmap.getPixel(50, 25));
        assertEquals(Color.BLUE, bitmap.getPixel(150, 75));
        assertEquals(Color.BLUE, bitmap.getPixel(150, 5));
        assertEquals(0, bitmap.getPixel(100, 75));
    }
}
