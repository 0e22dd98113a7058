/*
 * Formats a clip length for display. Negative input shows as zero and hours are not wrapped, so
 * 360000 gives "100:00:00".
 */
package com.elvelia.live.utils;

import java.util.Locale;

public class StringUtils {

    /**
     * Seconds as "HH:mm:ss", e.g. 3725 gives "01:02:05".
     */
    public static String getVideoFormat(int seconds) {
        int s = Math.max(seconds, 0);
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
