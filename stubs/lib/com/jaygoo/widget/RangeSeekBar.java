// Stand-in for RangeSeekBar: a two-thumb range bar; bounds come from android:min / android:max (default 0..100).
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int NONE = 0;
    private static final int LEFT = 1;
    private static final int RIGHT = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float trackHeight;
    private float minValue = 0f;
    private float maxValue = 100f;
    private float leftValue = minValue;
    private float rightValue = maxValue;
    private int dragging = NONE;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Thumb size, track height and colors are fixed in this stub, while the library lets
        // layout attributes set them.
        thumbRadius = 10 * density;
        trackHeight = 3 * density;
        if (attrs != null) {
            // Bounds come from android:min and android:max in this stub; the library reads its own
            // rsb_min and rsb_max attributes instead, and also takes float values from them.
            minValue = attrs.getAttributeIntValue(ANDROID_NS, "min", 0);
            maxValue = Math.max(minValue + 1, attrs.getAttributeIntValue(ANDROID_NS, "max", 100));
            leftValue = minValue;
            rightValue = maxValue;
        }
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setProgress(float left, float right) {
        leftValue = clamp(Math.min(left, right));
        rightValue = clamp(Math.max(left, right));
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftValue, rightValue, false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getSuggestedMinimumWidth() + (int) (thumbRadius * 10), widthMeasureSpec);
        int height = resolveSize((int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float leftX = toX(leftValue);
        float rightX = toX(rightValue);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFDDDDDD);
        canvas.drawRect(trackStart(), cy - trackHeight / 2, trackEnd(), cy + trackHeight / 2, paint);
        paint.setColor(isEnabled() ? 0xFFFF6C8E : 0xFFBBBBBB);
        canvas.drawRect(leftX, cy - trackHeight / 2, rightX, cy + trackHeight / 2, paint);
        for (float x : new float[]{leftX, rightX}) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFFFFFFF);
            canvas.drawCircle(x, cy, thumbRadius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(trackHeight / 2);
            paint.setColor(0xFFCCCCCC);
            canvas.drawCircle(x, cy, thumbRadius - trackHeight / 4, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            stopDragging();
            return false;
        }
        float value = clamp(minValue + (event.getX() - trackStart()) / (trackEnd() - trackStart()) * (maxValue - minValue));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = Math.abs(value - leftValue) <= Math.abs(value - rightValue)
                        && !(leftValue == rightValue && value > rightValue) ? LEFT : RIGHT;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this, dragging == LEFT);
                }
                moveThumb(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging != NONE) {
                    moveThumb(value);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDragging();
                return true;
            default:
                return true;
        }
    }

    private void moveThumb(float value) {
        if (dragging == LEFT) {
            leftValue = Math.min(value, rightValue);
        } else {
            rightValue = Math.max(value, leftValue);
        }
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftValue, rightValue, true);
        }
    }

    private void stopDragging() {
        if (dragging != NONE && listener != null) {
            listener.onStopTrackingTouch(this, dragging == LEFT);
        }
        dragging = NONE;
    }

    private float clamp(float value) {
        return Math.max(minValue, Math.min(maxValue, value));
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackEnd() {
        return Math.max(trackStart() + 1, getWidth() - getPaddingRight() - thumbRadius);
    }

    private float toX(float value) {
        return trackStart() + (value - minValue) / (maxValue - minValue) * (trackEnd() - trackStart());
    }
}
