/*
 * Holds app-wide constants: a status code, tag strings, preference keys, default avatar URLs, a
 * broadcast action name and cache directory names. GIFT_CACHE names the subdirectory of external
 * cache storage where LiveAudioRoomActivity stores gift videos and checks that gift paths stay
 * inside it.
 */
package com.elvelia.live;

/**
 * 说明：全局设置类
 */

public final class Setting {

    public static final Integer accountActivatedFail = -115;

    /**
     * Both tags hold the same string value.
     */
    public static final String APP_PUBLIST_TAG = "android-live-4.1.8-baidu-market";
    public static final String APP_ROLE = "android-live-4.1.8-baidu-market";

    // app phone number
    public static final String APP_PHONE = "app-phone";

    // app phone code
    public static final String APP_PHONE_CODE = "app-phone-code";


    public static final String DEFAULT_MAN_AVATAR = "https://cdn.example/man.png";
    public static final String DEFAULT_WOMAN_AVATAR = "https://cdn.example/woman.png";

    public static final String APP_BROADCAST = "com.elvelia.bottle.broadcast";

    //请求密钥
    public static final String KEY_API_SALT = "YOUR_API_SALT";

    /**
     * SKEY and SKEY_NAME are key names, not values.
     */
    public static final String SKEY = "skey";

    public static final String SKEY_NAME = "skeyName";

    //缓存目录
    public static final String CACHE_HTTP = "cache_http";

    //缓存视频目录
    public static final String CACHE_VIDEO = "cache_video";

    //audio Dir
    public static final String AUDIO_DIR_NAME = "chat_audio";
    //礼物Dir
    public static final String GIFT_CACHE = "gift_cache";


    //第一次看到漂流瓶
    public static final String FIRST_READ_BOTTLE = "FIRST_READ_BOTTLE";
    //第一次看到关配
    public static final String FIRST_READ_GUANPEI = "FIRST_READ_GUANPEI";
    //打招呼
    public static final String FIRST_READ_PRIVATE = "FIRST_READ_PRIVATE";


}
