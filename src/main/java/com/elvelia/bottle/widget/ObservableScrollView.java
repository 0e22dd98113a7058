/*
 * Forwards each scroll change of a standard ScrollView to at most one listener. It passes only the
 * new and old vertical offsets and drops the horizontal ones.
 */
package com.elvelia.bottle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its vertical scroll position to a listener.
 */
public class ObservableScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(int scrollY, int oldScrollY);
    }

    private OnScrollChangedListener onScrollChangedListener;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.onScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener is optional and can be replaced or cleared with null at any time. Super
        // runs first, so the view's own scroll handling is done before the callback.
        if (onScrollChangedListener != null) onScrollChangedListener.onScrollChanged(t, oldt);
    }
}
