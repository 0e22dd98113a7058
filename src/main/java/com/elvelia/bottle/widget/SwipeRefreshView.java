/*
 * Touch events mark an upward push once the finger rises more than the touch slop above where it
 * went down. That move, and every later scroll change in the view tree, runs the same end-of-list
 * check. The check uses the first list-like child and the pushedUp flag shared by both paths. A
 * successful check clears the flag, sets the loading state and notifies the listener. The loading
 * flag then blocks further loads until the caller resets it.
 */
package com.elvelia.bottle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh that also loads more: after the user pushes its list up and the list has
 * reached its end, it enters the loading state and calls OnLoadListener.onLoad once. A ListView
 * shows a footer while loading. The caller ends the state with setLoading(false).
 */
public class SwipeRefreshView extends SwipeRefreshLayout {

    public interface OnLoadListener {
        void onLoad();
    }

    private final int touchSlop;
    /**
     * One instance is held so that onDetachedFromWindow removes exactly the listener that was
     * added. A method reference written anew there would be a different object and would not
     * match.
     */
    private final ViewTreeObserver.OnScrollChangedListener scrollWatcher = this::loadIfAtEnd;
    private OnLoadListener onLoadListener;
    private boolean loading;
    private boolean pushedUp;
    private float downY;
    private View footer;

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.onLoadListener = listener;
    }

    public void setLoading(boolean loading) {
        // Repeated calls with the same value return early, so the footer is added at most once and
        // is not removed twice.
        if (this.loading == loading) return;
        this.loading = loading;
        View list = findList();
        // Only a ListView gets a footer. With a RecyclerView, or no list at all, the flag still
        // changes but nothing is shown.
        if (!(list instanceof ListView)) return;
        if (loading) {
            if (footer == null) {
                TextView text = new TextView(getContext());
                // 12dp in pixels, for example 24px at density 2.
                int padding = Math.round(12 * getResources().getDisplayMetrics().density);
                text.setPadding(0, padding, 0, padding);
                text.setGravity(Gravity.CENTER);
                text.setText("正在加载...");
                footer = text;
            }
            ((ListView) list).addFooterView(footer, null, false);
        } else {
            ((ListView) list).removeFooterView(footer);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && downY - ev.getY() > touchSlop) {
            pushedUp = true;
            loadIfAtEnd();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollWatcher);
        super.onDetachedFromWindow();
    }

    private void loadIfAtEnd() {
        View list = findList();
        // Gives up unless a push happened, nothing is loading, no refresh is running, a listener
        // is set and a list child exists.
        if (!pushedUp || loading || isRefreshing() || onLoadListener == null || list == null) return;
        // Scrollable up but not down means the list is at its end and not at its top, so a list
        // too short to scroll never triggers a load.
        if (list.canScrollVertically(-1) && !list.canScrollVertically(1)) {
            // Cleared before loading, so the next load needs a new upward push and not just more
            // scroll events.
            pushedUp = false;
            setLoading(true);
            onLoadListener.onLoad();
        }
    }

    /**
     * Returns the first direct child that is an AbsListView or RecyclerView, or null; lists nested
     * deeper are not found.
     */
    private View findList() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AbsListView || child instanceof RecyclerView) return child;
        }
        return null;
    }
}
