// Stand-in for SuperLike's BitmapProvider: the pictures a SuperLikeLayout throws, the combo digits and the level badges.
package com.sum.slike;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class BitmapProvider {

    public interface Provider {
        /** Null when no pictures were given. */
        Bitmap getRandomBitmap();

        /** The picture of one digit 0..9, or null. */
        Bitmap getNumberBitmap(int digit);

        /** The badge of a combo level (clamped to the last one), or null. */
        Bitmap getLevelBitmap(int level);
    }

    public static class Builder {
        private final Context context;
        private int[] drawables = new int[0];
        private int[] numbers = new int[0];
        private int[] levels = new int[0];

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDrawableArray(int[] drawableIds) {
            drawables = drawableIds;
            return this;
        }

        public Builder setNumberDrawableArray(int[] drawableIds) {
            numbers = drawableIds;
            return this;
        }

        public Builder setLevelDrawableArray(int[] drawableIds) {
            levels = drawableIds;
            return this;
        }

        public Provider build() {
            return new CachingProvider(context, drawables, numbers, levels);
        }
    }

    private static class CachingProvider implements Provider {
        private final Context context;
        private final int[] drawables;
        private final int[] numbers;
        private final int[] levels;
        private final Map<Integer, Bitmap> cache = new HashMap<>();
        private final Random random = new Random();

        CachingProvider(Context context, int[] drawables, int[] numbers, int[] levels) {
            this.context = context;
            this.drawables = drawables;
            this.numbers = numbers;
            this.levels = levels;
        }

        @Override
        public Bitmap getRandomBitmap() {
            return drawables.length == 0 ? null : bitmap(drawables[random.nextInt(drawables.length)]);
        }

        @Override
        public Bitmap getNumberBitmap(int digit) {
            return digit >= 0 && digit < numbers.length ? bitmap(numbers[digit]) : null;
        }

        @Override
        public Bitmap getLevelBitmap(int level) {
            return levels.length == 0 ? null : bitmap(levels[Math.max(0, Math.min(level, levels.length - 1))]);
        }

        private Bitmap bitmap(int id) {
            Bitmap bitmap = cache.get(id);
            if (bitmap == null) {
                Drawable drawable = context.getResources().getDrawable(id, context.getTheme());
                if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                } else {
                    int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 48;
                    int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 48;
                    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    drawable.setBounds(0, 0, w, h);
                    drawable.draw(new Canvas(bitmap));
                }
                cache.put(id, bitmap);
            }
            return bitmap;
        }
    }
}
