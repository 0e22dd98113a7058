/*
 * The adapter owns the set of checked positions, and this layout reads and edits it directly.
 * setAdapter attaches itself, builds one child per item, each with a click handler bound to its
 * position, and paints the checked state. A tap updates the set according to the choice mode and
 * repaints every child. The listener then gets the tapped item and all checked items in ascending
 * position order. Measuring and layout both move a tag to a new row when it would pass the inner
 * width.
 */
package com.elvelia.bottle.widget.flow.tag;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Checkable;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its tags out left to right, wrapping into rows. A tap checks or unchecks a tag and reports
 * it to the OnCheckChangedListener; without a listener the tags only display. The choice mode is
 * the layout's android:choiceMode: multipleChoice (the default) toggles each tapped tag,
 * singleChoice checks the tapped tag alone (a checked tag stays checked), none keeps nothing
 * checked and only reports taps. Checked tags are shown selected (state_selected) and, when
 * Checkable, checked. Gaps between tags come from android:horizontalSpacing and
 * android:verticalSpacing (8dp each by default).
 */
public class TagFlowLayout<T> extends ViewGroup {
    /**
     * The indices 0, 1 and 2 read from the TypedArray below follow this array's order.
     */
    private static final int[] ATTRS = {android.R.attr.horizontalSpacing, android.R.attr.verticalSpacing, android.R.attr.choiceMode};

    public interface OnCheckChangedListener<T> {
        void onChanged(boolean isChecked, int position, T item, List<T> checkedItems);
    }

    private final int horizontalSpacing;
    private final int verticalSpacing;
    private final int choiceMode;
    private TagFlowAdapter<T> adapter;
    private OnCheckChangedListener<T> onCheckChangedListener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        int gap = Math.round(8 * getResources().getDisplayMetrics().density);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        horizontalSpacing = a.getDimensionPixelSize(0, gap);
        verticalSpacing = a.getDimensionPixelSize(1, gap);
        // The choiceMode values equal the AbsListView constants. Any value other than none or
        // single, such as multipleChoiceModal, toggles like multiple.
        choiceMode = a.getInt(2, AbsListView.CHOICE_MODE_MULTIPLE);
        a.recycle();
    }

    public void setAdapter(TagFlowAdapter<T> adapter) {
        this.adapter = adapter;
        // Attached first, so later setChecked calls on the adapter repaint this layout.
        adapter.attach(this);
        // Old tags are dropped and every view is rebuilt, so setting an adapter twice does not
        // duplicate tags.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tag = adapter.getView(this, i, adapter.getItem(i));
            tag.setOnClickListener(v -> onTagClick(position));
            addView(tag);
        }
        // Applies a checked set given to the adapter before it was attached.
        showChecked();
    }

    public void setOnCheckChangedListener(OnCheckChangedListener<T> listener) {
        this.onCheckChangedListener = listener;
    }

    private void onTagClick(int position) {
        // Without a listener a tap changes nothing, not even the checked state.
        if (onCheckChangedListener == null) return;
        boolean isChecked = true;
        if (choiceMode == AbsListView.CHOICE_MODE_SINGLE) {
            // Tapping the tag that is already checked does nothing and does not notify.
            if (adapter.checked.contains(position)) return;
            adapter.checked.clear();
            adapter.checked.add(position);
        } else if (choiceMode != AbsListView.CHOICE_MODE_NONE) {
            // Set.add returns false when the position is already present, which means the tap
            // unchecks. Example: checked {1,3}, tap 3 gives isChecked false and {1}.
            isChecked = adapter.checked.add(position);
            if (!isChecked) adapter.checked.remove(position);
        }
        showChecked();
        List<T> checkedItems = new ArrayList<>();
        // TreeSet iterates in ascending order, so checkedItems follow position order and not tap
        // order.
        for (int i : adapter.checked) checkedItems.add(adapter.getItem(i));
        // In none mode isChecked stays true and checkedItems is empty, because showChecked emptied
        // the set.
        onCheckChangedListener.onChanged(isChecked, position, adapter.getItem(position), checkedItems);
    }

    void showChecked() {
        // Emptied on every repaint in none mode, so positions given through the adapter are
        // discarded.
        if (choiceMode == AbsListView.CHOICE_MODE_NONE) adapter.checked.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View tag = getChildAt(i);
            // The child index serves as the item position, since setAdapter adds one child per
            // item in order.
            boolean isChecked = adapter.checked.contains(i);
            tag.setSelected(isChecked);
            if (tag instanceof Checkable) ((Checkable) tag).setChecked(isChecked);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With an unspecified width nothing wraps and every tag goes on one row.
        int maxLine = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0, lineHeight = 0, widest = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // Wraps only when the row already holds a tag, so an over-wide tag still gets a row of
            // its own. Example: limit 300, spacing 16, row at 200, next tag 90: 306 > 300 starts a
            // new row.
            if (lineWidth > 0 && lineWidth + horizontalSpacing + w > maxLine) {
                height += lineHeight + verticalSpacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? horizontalSpacing : 0) + w;
            lineHeight = Math.max(lineHeight, h);
            widest = Math.max(widest, lineWidth);
        }
        // Adds the last row, which the loop never closes, plus vertical padding. With no visible
        // children this is just the padding.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right limit in local coordinates, because l and r are relative to the parent.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // x already includes the spacing after the previous tag, matching the sum tested while
            // measuring.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + horizontalSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
