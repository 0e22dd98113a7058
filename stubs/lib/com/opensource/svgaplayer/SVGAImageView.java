// Stand-in for SVGAPlayer's SVGAImageView: plays its SVGADrawable once, for the entity's length.
package com.opensource.svgaplayer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private ValueAnimator animator;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startAnimation() {
        if (!(getDrawable() instanceof SVGADrawable)) {
            return;
        }
        final SVGADrawable drawable = (SVGADrawable) getDrawable();
        if (animator != null) {
            animator.cancel();
        }
        // Plays one pass from 0 to 1, whereas the library view repeats according to its loops
        // setting.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(drawable.getVideoItem().getDuration());
        animator.addUpdateListener(a -> drawable.setProgress((float) a.getAnimatedValue()));
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.end();
        }
    }
}
