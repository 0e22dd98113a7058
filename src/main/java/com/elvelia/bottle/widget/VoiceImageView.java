/*
 * Builds a looping three-frame AnimationDrawable and sets it as the image. Frame i draws a dot
 * plus i-1 arcs, so playback shows zero, one and then two waves in turn. Each start replays from
 * the first frame. Stopping returns to the last frame, the full icon. The public animation field
 * is the same drawable the view shows.
 */
package com.elvelia.bottle.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;

/**
 * A voice icon (a dot and two sound waves) whose waves cycle while playing. The icon takes the
 * view's tint colour. animation.isRunning() tells whether it is playing.
 */
public class VoiceImageView extends ImageView {
    private static final int FRAMES = 3;
    public AnimationDrawable animation = new AnimationDrawable();

    public VoiceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ColorStateList tint = getImageTintList();
        // The tint is read once, here. The frames paint with this colour, or with grey when no
        // tint is set.
        int color = tint != null ? tint.getDefaultColor() : 0xFF666666;
        // Each frame's intrinsic size is 20dp square, for example 40px at density 2.
        int size = Math.round(20 * getResources().getDisplayMetrics().density);
        // The frames get counts 1, 2 and 3 at 300 ms each, so one cycle lasts 900 ms.
        for (int i = 1; i <= FRAMES; i++) animation.addFrame(new Waves(i, color, size), 300);
        animation.setOneShot(false);
        setImageDrawable(animation);
        // Index 2 is the frame with two arcs, used as the resting icon.
        animation.selectDrawable(FRAMES - 1);
    }

    public void startPlay() {
        // start() only resets to the first frame when the animation is not running. Stopping first
        // makes every call replay from frame 0.
        animation.stop();
        animation.start();
    }

    public void stopPlay() {
        animation.stop();
        animation.selectDrawable(FRAMES - 1);
    }

    private static class Waves extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF arc = new RectF();
        private final int count;
        private final int size;

        Waves(int count, int color, int size) {
            this.count = count;
            this.size = size;
            paint.setColor(color);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            Rect b = getBounds();
            // All geometry scales with the shorter side of the bounds. Example: 40px bounds give a
            // dot 12px left of centre, dot radius 3.2px, stroke 3.6px and arcs at radii 12 and 24.
            float s = Math.min(b.width(), b.height());
            float cx = b.exactCenterX() - s * 0.3f;
            float cy = b.exactCenterY();
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, s * 0.08f, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(s * 0.09f);
            // Runs count-1 times, so the first frame shows only the dot.
            for (int i = 1; i < count; i++) {
                float r = s * 0.3f * i;
                arc.set(cx - r, cy - r, cx + r, cy + r);
                // A 90-degree sweep starting at -45 draws the right-facing part of each circle
                // around the dot.
                canvas.drawArc(arc, -45, 90, false, paint);
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
