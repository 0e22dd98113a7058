package com.elvelia.bottle.utils;

import java.util.Calendar;
import java.util.Date;

public class Year {

    private static final String[] ANIMALS = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
    private static final String[] STARS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    /** First day of the second sign in each month, January first. */
    private static final int[] STAR_EDGE = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /**
     * Full years from the birth date to today; 0 for a date in the future.
     */
    public static int getAgeByBirth(Date birth) {
        Calendar now = Calendar.getInstance();
        Calendar b = Calendar.getInstance();
        b.setTime(birth);
        if (b.after(now)) return 0;
        int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < b.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == b.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /**
     * Western zodiac sign of a birthday; month is 1-based.
     */
    public static String getConstellation(int month, int day) {
        return day < STAR_EDGE[month - 1] ? STARS[month - 1] : STARS[month];
    }

    /**
     * Chinese zodiac animal of a (Gregorian) year: 2020 gives "鼠".
     */
    public static String getYear(int year) {
        return ANIMALS[Math.floorMod(year - 4, 12)];
    }
}
