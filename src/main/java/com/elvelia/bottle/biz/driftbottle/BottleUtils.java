/*
 * Decides from the device clock's hour whether the app should use its night display mode.
 */
package com.elvelia.bottle.biz.driftbottle;

import java.util.Calendar;

public class BottleUtils {
    /** 18 点以后或 6 点（含）之前，就是夜色模式 */
    public static boolean isNightMode() {
        //晚18:00点以后
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Hour 6 also counts as night, so 6:59 still returns true while 7:00 returns false.
        return hour >= 18 || hour <= 6;
    }
}
