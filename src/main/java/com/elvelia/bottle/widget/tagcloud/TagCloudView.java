/*
 * Places the adapter's views on a unit sphere, centres them all in onLayout, and then moves each
 * one only through view properties. place() turns a point's x and y into a translation scaled by
 * radius, and its z into scale, alpha and translationZ. While attached, the view posts itself as a
 * Runnable every FRAME_MS, and each run rotates all points slightly and calls place again. Touch
 * only changes the per-frame rotation angles, so a drag sets a spin that continues after release.
 * points and the children share indexes: point i belongs to child i.
 */
package com.elvelia.bottle.widget.tagcloud;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A turning 3D cloud: the adapter's tag views sit evenly on a sphere that slowly rotates; nearer
 * tags are larger, more opaque and on top. Dragging turns the sphere in the drag's direction.
 */
public class TagCloudView extends ViewGroup implements Runnable {
    /**
     * Delay between rotation steps; the turning rate per second depends on this value as well as
     * on speedX and speedY.
     */
    private static final long FRAME_MS = 16;

    public abstract static class Adapter {
        public abstract int getCount();

        public abstract View getView(Context context, int position, ViewGroup parent);
    }

    /**
     * Unit vectors (x, y, z), one per child in add order; run rotates them in place, so their
     * length stays close to 1.
     */
    private final List<float[]> points = new ArrayList<>();
    private final int touchSlop;
    /**
     * Rotation per frame in radians about the x axis (speedX) and the y axis (speedY); the
     * defaults give a slow drift until a drag replaces them.
     */
    private float speedX = 0.004f;
    private float speedY = 0.006f;
    private float lastX, lastY;
    private boolean dragging;
    /**
     * Sphere radius in pixels, set in onMeasure; it is 0 until then, which also blocks speed
     * updates in onTouchEvent.
     */
    private float radius;

    public TagCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        removeAllViews();
        points.clear();
        int n = adapter.getCount();
        for (int i = 0; i < n; i++) {
            // phi spreads z = cos(phi) = -1 + (2i+1)/n evenly; for example, n = 4 gives -0.75,
            // -0.25, 0.25 and 0.75. theta winds a spiral so the points do not line up. With n = 0
            // the loop never runs, so the divisions are never reached.
            double phi = Math.acos(-1 + (2.0 * i + 1) / n);
            double theta = Math.sqrt(n * Math.PI) * phi;
            points.add(new float[]{(float) (Math.cos(theta) * Math.sin(phi)),
                    (float) (Math.sin(theta) * Math.sin(phi)), (float) Math.cos(phi)});
            addView(adapter.getView(getContext(), i, this));
        }
        // Applies the points at once; radius may still be 0 here, which leaves the tags at the
        // centre until the view is measured.
        place();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are measured without limits, so each takes its natural size, and the widest
            // one shrinks the sphere below.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            widest = Math.max(widest, child.getMeasuredWidth());
        }
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(w, h);
        // Subtracting the widest tag leaves room for half of it on each side. For example, w =
        // 1000, widest = 200 and h = 900 give min(800, 900) / 2 * 0.9 = 360. A tag wider than the
        // view would make the value negative, so it is clamped to 0.
        radius = Math.max(0, Math.min(w - widest, h) / 2f * 0.9f);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cx = (r - l) / 2, cy = (b - t) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // Every child is laid out centred; its place on the sphere comes only from the
            // translations set in place().
            child.layout(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
        }
        place();
    }

    @Override
    public void run() {
        // Rotates about the y axis by speedY, then about the x axis by speedX; pure rotations keep
        // the points on the sphere.
        double cosX = Math.cos(speedX), sinX = Math.sin(speedX);
        double cosY = Math.cos(speedY), sinY = Math.sin(speedY);
        for (float[] p : points) {
            double x = p[0] * cosY + p[2] * sinY;
            double z = -p[0] * sinY + p[2] * cosY;
            double y = p[1] * cosX - z * sinX;
            // p[2] is written while p[1] still holds the old y that its formula needs; assigning
            // p[1] first would give a wrong z.
            p[2] = (float) (p[1] * sinX + z * cosX);
            p[0] = (float) x;
            p[1] = (float) y;
        }
        place();
        // Reschedules itself, so the loop runs until onDetachedFromWindow removes the callback.
        postDelayed(this, FRAME_MS);
    }

    private void place() {
        // Bounded by both counts so that neither list is indexed past its end.
        for (int i = 0; i < getChildCount() && i < points.size(); i++) {
            View child = getChildAt(i);
            float[] p = points.get(i);
            // depth maps z from -1..1 to 0..1. z = 1 gives scale 1 and alpha 1, z = 0 gives 0.8
            // and 0.65, and z = -1 gives 0.6 and 0.3. translationZ = z draws nearer tags over
            // farther ones.
            float depth = (p[2] + 1) / 2;
            child.setTranslationX(p[0] * radius);
            child.setTranslationY(p[1] * radius);
            child.setTranslationZ(p[2]);
            child.setScaleX(0.6f + 0.4f * depth);
            child.setScaleY(0.6f + 0.4f * depth);
            child.setAlpha(0.3f + 0.7f * depth);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taps pass through to the tag views; this returns true and takes the gesture only after
        // the finger moves more than touchSlop from the down point.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = ev.getX();
            lastY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.hypot(ev.getX() - lastX, ev.getY() - lastY) > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = ev.getX();
            lastY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && radius > 0) {
            // The move since the last event, divided by radius and by 4, becomes the per-frame
            // angle; for example, dx = 40 with radius 360 gives about 0.028 rad. Dragging down
            // makes speedX negative. The radius check avoids dividing by zero.
            speedY = (ev.getX() - lastX) / radius / 4;
            speedX = -(ev.getY() - lastY) / radius / 4;
            lastX = ev.getX();
            lastY = ev.getY();
        }
        // Always consumes the event so the following MOVE events keep arriving here.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the frame loop; removeCallbacks in onDetachedFromWindow ends it, so nothing is
        // posted while the view is detached.
        postDelayed(this, FRAME_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }
}
