// Stand-in for FlycoTabLayoutZ's SlidingScaleTabLayout: the served SlidingTabLayout under that name.
package com.flyco.tablayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Selected tabs are never enlarged here, unlike the library.
 */
public class SlidingScaleTabLayout extends SlidingTabLayout {
    public SlidingScaleTabLayout(Context context) {
        super(context);
    }

    public SlidingScaleTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingScaleTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
