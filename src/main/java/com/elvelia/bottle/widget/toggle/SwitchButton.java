/*
 * Draws a rounded track and a white knob from one value, position, which runs from 0 (off) to 1
 * (on) and drives both the knob's place and the track colour. performClick flips on at once,
 * reports the change, and animates position toward the new end. onOrOff cancels any animation and
 * jumps position without reporting. While a slide runs, on can differ from position.
 */
package com.elvelia.bottle.widget.toggle;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.elvelia.bottle.R;

/**
 * A drawn on/off toggle. A tap flips it with a short slide and tells the listener; onOrOff sets
 * the state quietly. The starting state is the layout's android:checked (off by default).
 */
public class SwitchButton extends View {

    public interface OnStateChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isOn);
    }

    private static final int OFF_COLOR = 0xFFDDDDDD;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final ArgbEvaluator argb = new ArgbEvaluator();
    /**
     * Colour of the track when fully on, read once from the app's primary colour.
     */
    private final int onColor;
    private boolean on;
    /**
     * Knob travel and colour blend, from 0 to 1; after construction only the animator and onOrOff
     * change it.
     */
    private float position;
    private ValueAnimator animator;
    private OnStateChangeListener onStateChangeListener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.checked});
        on = a.getBoolean(0, false);
        a.recycle();
        position = on ? 1 : 0;
        onColor = ContextCompat.getColor(context, R.color.colorPrimary);
        setClickable(true);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.onStateChangeListener = listener;
    }

    public void onOrOff(boolean isOn) {
        // Cancelling first keeps a running slide from overwriting the position set here on its
        // next update.
        if (animator != null) animator.cancel();
        on = isOn;
        position = isOn ? 1 : 0;
        invalidate();
    }

    @Override
    public boolean performClick() {
        on = !on;
        if (animator != null) animator.cancel();
        // Starts from the current position rather than 0 or 1, so a tap during a slide reverses
        // from where the knob is.
        animator = ValueAnimator.ofFloat(position, on ? 1 : 0).setDuration(200);
        animator.addUpdateListener(a -> {
            position = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
        // The listener hears the new state right away, before the 200 ms slide ends.
        if (onStateChangeListener != null) onStateChangeListener.onCheckedChanged(this, on);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Defaults to 50 by 30 dp; resolveSize keeps an exact size from the layout and caps the
        // default at an at-most limit.
        setMeasuredDimension(resolveSize(Math.round(50 * density), widthMeasureSpec),
                resolveSize(Math.round(30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        track.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        // ArgbEvaluator blends the two colours by position, so the track colour changes as the
        // knob slides.
        paint.setColor((Integer) argb.evaluate(position, OFF_COLOR, onColor));
        canvas.drawRoundRect(track, h / 2, h / 2, paint);
        float inset = h * 0.08f;
        float r = h / 2 - inset;
        paint.setColor(0xFFFFFFFF);
        // The knob centre moves from left + h/2 to left + w - h/2; with no padding, w = 100 and h
        // = 60 give x from 30 to 70 and a radius of 30 - 4.8 = 25.2.
        canvas.drawCircle(track.left + h / 2 + (w - h) * position, track.centerY(), r, paint);
    }
}
