package com.elvelia.bottle.biz.dynamic;

import android.content.Context;

import com.elvelia.bottle.R;
import com.sum.slike.BitmapProvider;

/**
 * Bitmaps of the like burst on the feed and the dynamic detail.
 */
public class BitmapProviderFactory {

    public static BitmapProvider.Provider getHDProvider(Context context) {
        return new BitmapProvider.Builder(context)
                .setDrawableArray(new int[]{R.drawable.ic_match_love, R.drawable.ic_love_white_color,
                        R.drawable.ic_love_white_color_super, R.drawable.ic_star_white_color, R.drawable.tab_love_fill})
                .build();
    }
}
