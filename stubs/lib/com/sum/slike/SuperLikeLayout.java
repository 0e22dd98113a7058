// Stand-in for SuperLike's SuperLikeLayout: each launch throws a few pictures up from a point;
// quick repeats show the combo count and its level badge.
package com.sum.slike;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class SuperLikeLayout extends View {
    private static final long DURATION_MS = 900;
    private static final long COMBO_WINDOW_MS = 1000;
    private static final int PICTURES_PER_LAUNCH = 4;
    private static final int COMBO_PER_LEVEL = 10;

    private final List<Particle> particles = new ArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Random random = new Random();
    private BitmapProvider.Provider provider;
    private int combo;
    private long lastLaunch;

    public SuperLikeLayout(Context context) {
        super(context);
    }

    public SuperLikeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperLikeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProvider(BitmapProvider.Provider provider) {
        this.provider = provider;
    }

    public void launch(int x, int y) {
        if (provider == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        combo = now - lastLaunch <= COMBO_WINDOW_MS ? combo + 1 : 1;
        lastLaunch = now;
        float rise = getResources().getDisplayMetrics().density * 160;
        for (int i = 0; i < PICTURES_PER_LAUNCH; i++) {
            add(provider.getRandomBitmap(), x, y, (random.nextFloat() - 0.5f) * rise, -rise * (0.6f + random.nextFloat() * 0.4f), now);
        }
        if (combo > 1) {
            String digits = String.valueOf(combo);
            float left = x - digits.length() * rise / 16;
            for (int i = 0; i < digits.length(); i++) {
                add(provider.getNumberBitmap(digits.charAt(i) - '0'), left + i * rise / 8, y - rise / 2, 0, -rise / 4, now);
            }
            add(provider.getLevelBitmap(combo / COMBO_PER_LEVEL), x, y - rise * 0.8f, 0, -rise / 4, now);
        }
        invalidate();
    }

    private void add(Bitmap bitmap, float x, float y, float dx, float dy, long start) {
        if (bitmap != null) {
            particles.add(new Particle(bitmap, x, y, dx, dy, start));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        Iterator<Particle> it = particles.iterator();
        while (it.hasNext()) {
            Particle p = it.next();
            float t = (now - p.start) / (float) DURATION_MS;
            if (t >= 1f) {
                it.remove();
                continue;
            }
            paint.setAlpha((int) (255 * (1f - t)));
            canvas.drawBitmap(p.bitmap, p.x + p.dx * t - p.bitmap.getWidth() / 2f,
                    p.y + p.dy * t - p.bitmap.getHeight() / 2f, paint);
        }
        if (!particles.isEmpty()) {
            postInvalidateOnAnimation();
        }
    }

    private static class Particle {
        final Bitmap bitmap;
        final float x;
        final float y;
        final float dx;
        final float dy;
        final long start;

        Particle(Bitmap bitmap, float x, float y, float dx, float dy, long start) {
            this.bitmap = bitmap;
            this.x = x;
            this.y = y;
            this.dx = dx;
            this.dy = dy;
            this.start = start;
        }
    }
}
