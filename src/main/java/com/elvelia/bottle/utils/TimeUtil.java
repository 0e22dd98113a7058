package com.elvelia.bottle.utils;

import java.util.Locale;

public class TimeUtil {

    /**
     * Seconds as "mm:ss", e.g. 65 gives "01:05"; from one hour on "h:mm:ss".
     */
    public static String formatSeconds(int seconds) {
        int s = Math.max(seconds, 0);
        if (s >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
