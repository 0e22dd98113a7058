/*
 * Lays out children as a RelativeLayout over a filled circle centred in the view, with a radius of
 * half the smaller side. The colour is fixed in the constructor and can be changed later through
 * setColor.
 */
package com.elvelia.bottle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.elvelia.bottle.R;

/**
 * A RelativeLayout on a filled circle. A plain colour background from the layout becomes the
 * circle's colour; without one the circle takes colorAccent.
 */
public class CircleRelativeLayout extends RelativeLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default, and the circle needs it, all the more once the
        // background is removed.
        setWillNotDraw(false);
        if (getBackground() instanceof ColorDrawable) {
            paint.setColor(((ColorDrawable) getBackground()).getColor());
            // Removed so the rectangle isn't painted behind the circle.
            setBackground(null);
        } else {
            paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        }
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
        super.onDraw(canvas);
    }
}
