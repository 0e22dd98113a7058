/*
 * A Glide transformation that circle-crops a bitmap and then strokes a border inside the crop.
 * equals, hashCode and updateDiskCacheKey all depend on the border width in pixels and on the
 * colour, so Glide treats transforms with the same pair as equal and reuses their cached results.
 */
package com.elvelia.bottle.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Crops an image to a circle and rings it with a border of the given width (dp) and colour.
 */
public class GlideCircleTransform extends BitmapTransformation {
    private static final String ID = "com.elvelia.bottle.widget.GlideCircleTransform";
    private final float borderWidth;
    private final int borderColor;

    public GlideCircleTransform(Context context, int borderWidthDp, int borderColor) {
        // Converted to pixels once, so the same dp on screens of different density gives different
        // cache keys.
        this.borderWidth = borderWidthDp * context.getResources().getDisplayMetrics().density;
        this.borderColor = borderColor;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
        if (borderWidth > 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            paint.setColor(borderColor);
            float half = Math.min(circle.getWidth(), circle.getHeight()) / 2f;
            // The radius is shrunk by half the stroke so the border's outer edge meets the crop
            // edge. A 100 px bitmap with a 4 px border gets radius 48 and is painted from 46 to
            // 50.
            new Canvas(circle).drawCircle(circle.getWidth() / 2f, circle.getHeight() / 2f, half - borderWidth / 2, paint);
        }
        return circle;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideCircleTransform && ((GlideCircleTransform) o).borderWidth == borderWidth
                && ((GlideCircleTransform) o).borderColor == borderColor;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + 31 * Float.floatToIntBits(borderWidth) + borderColor;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Width 6.0 and colour -1 give ID followed by 6.0,-1.
        messageDigest.update((ID + borderWidth + "," + borderColor).getBytes(CHARSET));
    }
}
