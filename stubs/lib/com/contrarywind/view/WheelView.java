// Stand-in for Android-PickerView: one picker column; drag it up or down to move the centred (selected) item.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> items = new ArrayList<>();
    private String label = "";
    private boolean labelOnCenterOnly;
    private int selected;
    private int visibleCount = 7;
    private float itemHeight, dragOffset, lastY;
    private int downSelected;
    private int textColorCenter = 0xFF2A2A2A, textColorOut = 0xFFA8A8A8, dividerColor = 0xFFD5D5D5;
    private OnItemSelectedListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(18);
    }

    /**
     * Takes strings and a start index, whereas the library takes a WheelAdapter through
     * setAdapter.
     */
    public void setItems(List<String> items, int index) {
        this.items = new ArrayList<>(items);
        selected = Math.max(0, Math.min(index, this.items.size() - 1));
        invalidate();
    }

    public int getCurrentItem() {
        return selected;
    }

    public void setCurrentItem(int index) {
        setItems(items, index);
    }

    public void setLabel(String label, boolean onCenterOnly) {
        this.label = label == null ? "" : label;
        labelOnCenterOnly = onCenterOnly;
        invalidate();
    }

    public void setVisibleCount(int count) {
        visibleCount = Math.max(3, count | 1);
        requestLayout();
    }

    public void setTextSize(float sp) {
        paint.setTextSize(sp * getResources().getDisplayMetrics().scaledDensity);
        itemHeight = paint.getFontSpacing() * 1.8f;
        requestLayout();
    }

    public void setTextColorCenter(int color) {
        textColorCenter = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight * visibleCount), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        int half = visibleCount / 2;
        for (int i = -half - 1; i <= half + 1; i++) {
            int index = selected + i;
            if (index < 0 || index >= items.size()) {
                continue;
            }
            boolean center = i == 0;
            String text = items.get(index) + (center || !labelOnCenterOnly ? label : "");
            paint.setColor(center ? textColorCenter : textColorOut);
            canvas.drawText(text, cx, cy + i * itemHeight + dragOffset - (paint.ascent() + paint.descent()) / 2, paint);
        }
        paint.setColor(dividerColor);
        canvas.drawLine(0, cy - itemHeight / 2, getWidth(), cy - itemHeight / 2, paint);
        canvas.drawLine(0, cy + itemHeight / 2, getWidth(), cy + itemHeight / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                downSelected = selected;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            // Follows the finger item by item and stops at the ends, with no fling, inertia or
            // looping as the library offers.
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                while (dragOffset > itemHeight / 2 && selected > 0) {
                    selected--;
                    dragOffset -= itemHeight;
                }
                while (dragOffset < -itemHeight / 2 && selected < items.size() - 1) {
                    selected++;
                    dragOffset += itemHeight;
                }
                dragOffset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, dragOffset));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragOffset = 0;
                invalidate();
                if (selected != downSelected && listener != null) {
                    listener.onItemSelected(selected);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
