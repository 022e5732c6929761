/*
 * Writes a small red PNG to the cache and loads it with Glide into a custom target, so a full load
 * passes through the pools Glide's engine takes from FactoryPools. The loaded bitmap's size and a
 * sampled pixel show that the decoded image is the file's.
 */
package com.bumptech.glide.util.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Glide's engine takes its pools from the project's FactoryPools, which stands in for its own. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FactoryPoolsGlideTest {

    @Test
    public void glideLoadsAFileThroughTheProjectsPools() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // 4x3 rather than square, so a swapped or wrong size would fail the width check; native
        // graphics mode gives real pixels.
        Bitmap source = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        File file = new File(context.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // A one-element array lets the anonymous target hand the bitmap back to the test.
        Bitmap[] loaded = new Bitmap[1];
        Glide.with(context).asBitmap().load(file).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                loaded[0] = resource;
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
        // Glide decodes on background threads and delivers to the main looper, so the loop idles
        // the looper and sleeps, for up to 500 rounds of 10 ms.
        for (int i = 0; i < 500 && loaded[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertNotNull(loaded[0]);
        assertEquals(4, loaded[0].getWidth());
        // (2, 1) lies inside the 4x3 image and must still be red after the PNG round trip.
        assertEquals(Color.RED, loaded[0].getPixel(2, 1));
    }
}
