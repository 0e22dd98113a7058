package com.elvelia.bottle.utils;

import android.content.Context;
import android.content.res.Resources;

public class StatusBarUtils {

    /**
     * Height of the system status bar in px; 24dp when the platform does not say.
     */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : DensityUtils.dp2px(context, 24);
    }
}
