/*
 * Draws a ring, fitted to a square, whose arc covers progress/max of a full turn, and animates
 * that value. setProgress and setMax clamp their input and redraw. showAnimation drives
 * setProgress on each frame from the one animator held in a field, and setCurAniStatus(Cancel) or
 * detaching the view cancels that animator. Cancel stays in force until Ok is set again, and while
 * it holds showAnimation returns at once.
 */
package com.elvelia.bottle.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.elvelia.bottle.R;

/**
 * A progress ring that fills clockwise from the top. showAnimation runs the progress up to a
 * target over a given time; the Cancel status stops it and keeps further animations from starting.
 */
public class CircleProgressView extends View {
    public enum Status { Ok, Cancel }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;
    private Status curAniStatus = Status.Ok;
    private ValueAnimator animator;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 4 dp turned into pixels, e.g. 8 px at density 2. Both paints use it, so
        // the arc lies exactly over the track.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x22000000);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public void setProgress(int progress) {
        // Clamped to 0..max, so an animation or caller past either end leaves an empty or a full
        // ring.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setMax(int max) {
        // Kept at 1 or more so the sweep in onDraw never divides by zero.
        this.max = Math.max(1, max);
        invalidate();
    }

    public void setCurAniStatus(Status status) {
        curAniStatus = status;
        if (status == Status.Cancel && animator != null) animator.cancel();
    }

    public void showAnimation(int target, int durationMs) {
        if (curAniStatus == Status.Cancel) return;
        // Only one animator runs at a time. Cancelling leaves progress where it stopped, and the
        // new animator starts from that value.
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofInt(progress, target);
        animator.setDuration(durationMs);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> setProgress((Integer) a.getAnimatedValue()));
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = progressPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        // Each edge is inset by half the stroke so the stroke isn't clipped. E.g. a 200x100 view
        // with no padding and an 8 px stroke gives size 100, left 50, top 0 and an oval of
        // 54,4,146,96.
        oval.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawOval(oval, trackPaint);
        // Starts at -90 degrees (12 o'clock). Progress 25 of 100 sweeps 90 degrees and ends at 3
        // o'clock.
        if (progress > 0) canvas.drawArc(oval, -90, 360f * progress / max, false, progressPaint);
    }
}
