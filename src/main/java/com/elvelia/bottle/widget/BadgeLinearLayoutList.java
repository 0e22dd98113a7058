package com.elvelia.bottle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * A row of small badge images loaded from their addresses.
 */
public class BadgeLinearLayoutList extends LinearLayout {
    private int space, itemWidth, itemHeight;
    private boolean circle;

    public BadgeLinearLayoutList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(0, 20, 20, false);
    }

    /**
     * Gap between badges, badge width and badge height, all in dp; circle crops every badge round.
     * Applies to the badges of the next setData.
     */
    public void setLayoutParams(int spaceDp, int widthDp, int heightDp, boolean circle) {
        float density = getResources().getDisplayMetrics().density;
        this.space = Math.round(spaceDp * density);
        this.itemWidth = Math.round(widthDp * density);
        this.itemHeight = Math.round(heightDp * density);
        this.circle = circle;
    }

    public void setData(List<String> urls) {
        removeAllViews();
        RequestOptions options = circle ? RequestOptions.circleCropTransform() : RequestOptions.fitCenterTransform();
        for (int i = 0; i < urls.size(); i++) {
            ImageView badge = new ImageView(getContext());
            LayoutParams lp = new LayoutParams(itemWidth, itemHeight);
            if (i > 0) lp.leftMargin = space;
            addView(badge, lp);
            Glide.with(this).load(urls.get(i)).apply(options).into(badge);
        }
    }
}
