/*
 * Builds one TextView tab per adapter page inside a single horizontal LinearLayout, so a tab's
 * child index always equals its page position. The page listener and onDraw share two fields,
 * current and offset: the listener writes them while the pager moves, and onDraw reads them to
 * place the underline between two tabs. setViewPager must come before notifyDataSetChanged, which
 * reads the pager and its adapter, and notifyDataSetChanged must be called again whenever the
 * adapter's pages change.
 */
package com.elvelia.bottle.biz.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elvelia.bottle.R;

/**
 * A scrolling row of tabs, one per page of a ViewPager, labelled with the page title (or the page
 * number when the adapter has no title). The current tab is underlined; the line follows the
 * pager while it is dragged, and tapping a tab shows its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * Only child of the scroll view; tab lookups by page position depend on its children being in
     * adapter order.
     */
    private final LinearLayout tabs;
    private final Paint indicator = new Paint();
    private final int indicatorHeight;
    private final int tabPadding;
    private final int selectedColor;
    private ViewPager pager;
    /**
     * Page the underline starts from, and the fraction, from 0 up to 1, of the way it has moved
     * toward the next page.
     */
    private int current;
    private float offset;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            current = position;
            offset = positionOffset;
            View tab = tabs.getChildAt(position);
            // Keeps the moving tab about a third of the way in from the left edge. Example: tab
            // left 300, width 120, offset 0.5, strip width 900 gives 300 + 60 - 300 = 60.
            if (tab != null) smoothScrollTo(tab.getLeft() + Math.round(positionOffset * tab.getWidth()) - getWidth() / 3, 0);
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            showSelected(position);
        }
    };

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are given in dp and turned into px; at density 3 the line is 6 px high and the
        // side padding is 48 px.
        indicatorHeight = Math.round(2 * density);
        tabPadding = Math.round(16 * density);
        selectedColor = ContextCompat.getColor(context, R.color.colorAccent);
        indicator.setColor(selectedColor);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // ViewGroups skip onDraw by default, so without this the underline would never be painted.
        setWillNotDraw(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        // Detaches from the previous pager so its scrolling no longer moves this strip.
        if (this.pager != null) this.pager.removeOnPageChangeListener(pageListener);
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public ViewPager getViewPager() {
        return pager;
    }

    public void notifyDataSetChanged() {
        tabs.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter gives an empty strip rather than an error.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Final copy of the index for the click lambda, which jumps straight to that page.
            final int position = i;
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setText(title != null ? title : String.valueOf(i + 1));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            tabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Starts the underline at the pager's current page with no partial offset.
        current = pager.getCurrentItem();
        offset = 0;
        showSelected(current);
    }

    /**
     * The tab at position gets the accent colour and every other tab gets a fixed grey; the
     * underline is repainted too.
     */
    private void showSelected(int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(i == position ? selectedColor : 0xFF999999);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabs.getChildAt(current);
        // No tab at current, for example before the tabs are built, means no underline is drawn.
        if (tab == null) return;
        float left = tab.getLeft(), right = tab.getRight();
        View next = tabs.getChildAt(current + 1);
        // Moves both edges toward the next tab. Example: tab 0..100, next 100..220, offset 0.25
        // gives left 25 and right 130.
        if (offset > 0 && next != null) {
            left += (next.getLeft() - left) * offset;
            right += (next.getRight() - right) * offset;
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicator);
    }
}
