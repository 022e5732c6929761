/*
 * Keeps a copy of each waveform handed in by VisualizerManager. Once start has been called, it
 * redraws 48 bars whose heights follow the sample magnitude around the vertical middle. Nothing is
 * drawn before start.
 */
package com.pelnotra.xiaomi.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Draws the last captured waveform as bars across the view. */
public class VisualizerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private byte[] waveform;
    private boolean started;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF64B5F6);
    }

    public void start() {
        started = true;
        invalidate();
    }

    void updateWaveform(byte[] bytes) {
        // A copy is kept so later writes to the caller's array cannot change a frame that is being
        // drawn.
        waveform = bytes == null ? null : bytes.clone();
        if (started) {
            // postInvalidate can be called from any thread, unlike invalidate.
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started || waveform == null || waveform.length == 0) {
            return;
        }
        int bars = 48;
        float barWidth = getWidth() / (float) bars;
        float mid = getHeight() / 2f;
        for (int i = 0; i < bars; i++) {
            // Samples are unsigned bytes with 128 as silence. For example, with 1024 samples, bar
            // 10 reads index 213; a byte of 0xC0 gives 192 − 128 = 64, so the bar's half-height is
            // mid/2.
            int sample = (waveform[i * waveform.length / bars] & 0xFF) - 128;
            // A minimum of 2 px keeps silence visible as a thin line.
            float half = Math.max(2f, Math.abs(sample) / 128f * mid);
            canvas.drawRect(i * barWidth + 1, mid - half, (i + 1) * barWidth - 1, mid + half, paint);
        }
    }
}
