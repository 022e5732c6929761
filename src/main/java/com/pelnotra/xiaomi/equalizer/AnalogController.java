/*
 * Draws a 270 degree dial with a track, a progress arc, a knob and a pointer dot, and an optional
 * label underneath. A touch is turned into an angle and then into a whole step from 0 to MAX. The
 * listener is told only when a touch changes the step. setProgress sets the value from code
 * without calling the listener, so the equalizer can show a stored value without echoing it back.
 */
package com.pelnotra.xiaomi.equalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round knob for the bass and 3D effects: drag around its centre to turn it through a 270 degree
 * arc. Progress runs from 0 to MAX in whole steps; the equalizer scales it to the effect's range.
 */
public class AnalogController extends View {

    public interface OnProgressChangedListener {
        void onProgressChanged(int progress);
    }

    /** Steps of the knob: the equalizer maps 0..19 to bass strength 0..1000 and 3D presets 0..6. */
    public static final int MAX = 19;
    /**
     * Canvas angles start at 3 o'clock and grow clockwise because y points down. 135 starts the
     * arc at the bottom left, and the 270 sweep ends it at the bottom right, leaving a 90 degree
     * gap at the bottom.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    /** The progress arc around the knob. */
    public Paint circlePaint;
    /** The pointer dot on the knob. */
    public Paint indicatorPaint;
    private final Paint trackPaint;
    private final Paint knobPaint;
    private final Paint labelPaint;
    /**
     * This rectangle is reused on every draw so onDraw allocates nothing.
     */
    private final RectF arcBounds = new RectF();

    private int progress = 0;
    private String label = "";
    private OnProgressChangedListener listener;

    public AnalogController(Context context) {
        this(context, null);
    }

    public AnalogController(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(4 * density);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setColor(Color.WHITE);
        // Copies circlePaint so the track keeps the same stroke width and round caps and differs
        // only in colour.
        trackPaint = new Paint(circlePaint);
        trackPaint.setColor(0xFF616161);
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(Color.WHITE);
        knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        knobPaint.setColor(0xFF37474F);
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(12 * density);
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        invalidate();
    }

    /** Sets the knob without calling the listener; values outside 0..MAX are clamped. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // By default the knob is 96 dp square. resolveSize lets an exact or smaller size from the
        // parent override it.
        int size = (int) (96 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    private float labelSpace() {
        // Reserves 1.5 times the text height below the dial for the label. When the label is empty
        // nothing is reserved.
        return label.isEmpty() ? 0 : labelPaint.getTextSize() * 1.5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        // The label space is taken off the height before halving, so the dial centres in the area
        // above the label. turnTo uses the same formula, so touch angles match the drawing.
        float cy = (getHeight() - labelSpace()) / 2f;
        float radius = Math.min(cx, cy) - circlePaint.getStrokeWidth();
        // This happens in a view too small for the stroke width; drawing is skipped.
        if (radius <= 0) {
            return;
        }
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        // Float division gives the sweep. Progress 10 gives 270 * 10 / 19, about 142.1 degrees,
        // and progress 19 gives the full 270.
        canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE * progress / MAX, false, circlePaint);
        float knobRadius = radius * 0.75f;
        canvas.drawCircle(cx, cy, knobRadius, knobPaint);
        // The dot sits at the same angle as the end of the progress arc, 70% of the way out from
        // the centre to the knob's edge.
        double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * progress / MAX);
        float dotDistance = knobRadius * 0.7f;
        canvas.drawCircle(cx + (float) (Math.cos(angle) * dotDistance),
                cy + (float) (Math.sin(angle) * dotDistance), knobRadius * 0.15f, indicatorPaint);
        if (!label.isEmpty()) {
            // The baseline is lifted by the descent so letters such as g and y are not cut off at
            // the bottom edge.
            canvas.drawText(label, cx, getHeight() - labelPaint.descent(), labelPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture while the finger
                    // circles the knob.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through: a tap turns the knob to the touched point
            case MotionEvent.ACTION_MOVE:
                turnTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                // Reports the finished touch as a click so accessibility services and click
                // handling still work.
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void turnTo(float x, float y) {
        float cx = getWidth() / 2f;
        float cy = (getHeight() - labelSpace()) / 2f;
        double degrees = Math.toDegrees(Math.atan2(y - cy, x - cx));
        // Turns the atan2 angle into degrees past START_ANGLE in 0..360. Touching straight above
        // the centre gives -90, then (-225 % 360 + 360) % 360 = 135, and round(135 / 270 * 19) =
        // round(9.5) = progress 10.
        double fromStart = ((degrees - START_ANGLE) % 360 + 360) % 360;
        if (fromStart > SWEEP_ANGLE) {
            // In the gap below the knob: snap to the nearer end.
            fromStart = fromStart > SWEEP_ANGLE + (360 - SWEEP_ANGLE) / 2 ? 0 : SWEEP_ANGLE;
        }
        int newProgress = (int) Math.round(fromStart / SWEEP_ANGLE * MAX);
        // The listener and redraw run only when the step changes, so small moves within one step
        // send nothing.
        if (newProgress != progress) {
            progress = newProgress;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(progress);
            }
        }
    }
}
