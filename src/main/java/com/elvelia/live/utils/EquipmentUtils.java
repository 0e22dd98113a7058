/*
 * Returns the device maker, the model name and the Android release string straight from the
 * platform Build constants, with no caching or formatting.
 */
package com.elvelia.live.utils;

import android.os.Build;

public class EquipmentUtils {

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
