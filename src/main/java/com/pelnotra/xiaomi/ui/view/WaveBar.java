/*
 * Draws three blue bars with a bar-wide gap between them. While playing, each draw advances a
 * frame counter and schedules the next draw 120 ms later, so the bar heights follow a sine wave.
 * When paused, all bars sit at 30% of the height.
 */
package com.pelnotra.xiaomi.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Three bars beside the playing row: they move while the song plays and stand still when paused. */
public class WaveBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean playing;
    private int frame;

    public WaveBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF64B5F6);
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The width is split into five slots: the bars take slots 0, 2 and 4, and the gaps take 1
        // and 3.
        float barWidth = getWidth() / 5f;
        for (int i = 0; i < 3; i++) {
            // Each bar runs two frames ahead of the one before it, and the level ranges from 0.3
            // to 1.0. For example, at frame 0 bar 1 gives sin(2/3) ≈ 0.62, so its level is ≈ 0.73.
            float level = playing ? 0.3f + 0.7f * Math.abs((float) Math.sin((frame + i * 2) / 3.0)) : 0.3f;
            float left = barWidth * i * 2;
            canvas.drawRect(left, getHeight() * (1 - level), left + barWidth, getHeight(), paint);
        }
        // Each draw posts the next one, so after setPlaying(false) no further frames are scheduled
        // and the counter stops.
        if (playing) {
            frame++;
            postInvalidateDelayed(120);
        }
    }
}
