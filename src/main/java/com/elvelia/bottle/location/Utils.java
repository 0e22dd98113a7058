/*
 * Holds shared constants: three coordinate-type strings, two integer tags and an array of five
 * float weights rising from 0.1 to 0.8.
 */
package com.elvelia.bottle.location;

public class Utils {

    public static final String CoorType_GCJ02 = "gcj02";//国测局坐标类型
    public static final String CoorType_BD09MC = "bd09";//百度墨卡托坐标类型
    public static final String CoorType_BD09LL = "bd09ll";//百度经纬度坐标类型


    public static final int RECEIVE_TAG = 1;
    public static final int DIAGNOSTIC_TAG = 2;

    public static float[] EARTH_WEIGHT = {0.1f, 0.2f, 0.4f, 0.6f, 0.8f};

}
