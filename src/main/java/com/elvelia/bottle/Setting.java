/*
 * Holds fixed keys and values shared across the app, plus helpers that read and write per-device
 * and per-account values through SPUtil. The profile flag is keyed by the stored phone number, so
 * each account that signs in on the device keeps its own flag.
 */
package com.elvelia.bottle;

import android.content.Context;

import com.elvelia.bottle.utils.EquipmentUtils;
import com.elvelia.bottle.utils.SPUtil;

public final class Setting {

    public static final String  KEY_API_SALT     = "YOUR_API_SALT";
    public static final String  CACHE_VIDEO      = "cache_video";
    public static final String  CACHE_HTTP       = "cache_http";

    public static final String  AUDIO_DIR_NAME   = "chat_audio";

    public static final String  USER_ID          = "user_id";
    public static final String  APP_PHONE        = "app-phone";
    public static final String  APP_PHONE_CODE   = "app-phone-code";
    public static final String  SKEY_NAME        = "skeyName";
    public static final String  SKEY             = "skey";

    public static final String  APP_BROADCAST    = "com.elvelia.bottle.broadcast";
    public static final String  HAS_SYNC_MESSAGE = "0";

    /**
     * Read once when the class initializes; later changes to the system property are not seen.
     */
    public static final String  WS_URL           = System.getProperty("bottle.ws.url", "ws://chat.example:8282");


    public static final Integer accountActivatedFail = -115;

    public static final String  APP_ROLE         = "android-live-4.1.8-baidu-market";
    public static final String  APP_PUBLIST_TAG  = "android-live-4.1.8-baidu-market";

    public static final String  DEFAULT_MAN_AVATAR   = "https://assets.example/man.png";
    public static final String  DEFAULT_WOMAN_AVATAR = "https://assets.example/woman.png";

    public static final String  FREE_VIDEO = "15";
    public static final String  FREE_AUDIO = "15";
    public static final String  FIRST_READ_PRIVATE = "FIRST_READ_PRIVATE";
    public static final String  LAST_READ_PRIVATE_TIME = "LAST_READ_PRIVATE_TIME";
    public static final String  FIRST_READ_GUANPEI = "FIRST_READ_GUANPEI";
    public static final String  FIRST_READ_BOTTLE = "FIRST_READ_BOTTLE";


    /**
     * The fallback device id is computed on every call, even when a stored id exists, and it is
     * returned without being saved.
     */
    public static String getDeviceId(Context context){
        return (String) SPUtil.get(context,"deviceId", EquipmentUtils.getUUDeviceId(context));
    }

    /**
     * Overwrites any stored id with the one computed now.
     */
    public static void setDeviceId(Context context){
        SPUtil.put(context,"deviceId", EquipmentUtils.getUUDeviceId(context));
    }

    /**
     * The key is "initUserInfo" plus the stored phone, e.g. phone "123" gives "initUserInfo123".
     * With no phone stored, the key is just "initUserInfo". The method returns "" until
     * setProfileFlag runs for that phone.
     */
    public static String getProfileFlag(Context context){
        String phone   = (String) SPUtil.get(context, Setting.APP_PHONE,"");
        return (String) SPUtil.get(context,"initUserInfo"+phone,"");
    }

    /**
     * Marks the current phone's profile as initialized by storing "true" under the same per-phone
     * key.
     */
    public static void setProfileFlag(Context context){
        String phone   = (String) SPUtil.get(context, Setting.APP_PHONE,"");
        SPUtil.put(context,"initUserInfo"+phone,"true");
    }


}
