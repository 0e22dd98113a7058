/*
 * Holds shared, app-wide state and fixed codes for the live-stream app. The app ID, preset, engine
 * and media player are non-final statics, so any code may assign them and later readers see the
 * change. The rest are integer codes for room roles, operation types, actions, stage states and
 * mic/camera state, plus string keys for effect strengths.
 */
package com.elvelia.live;

import im.zego.zegoexpress.ZegoExpressEngine;
import im.zego.zegoexpress.ZegoMediaPlayer;

public class Constants {
    //Live stream application AppID
    public static long LIVE_APPID;
    public static int LIVE_APP_PRESET = 4;

    //ZegoExpressSDK engine
    public static ZegoExpressEngine engine;

    //live stream player
    public static ZegoMediaPlayer mediaPlayer;

    //Messages and commands
    public static final int ROOM_ROLE_AUDIENCE = 1;
    public static final int ROOM_ROLE_HOST = 3;

    /**
     * Type codes 1–7 overlap in value with action codes 1–4, so a reader must know which field a
     * number came from.
     */
    public static final int OPERATION_TYPE_MIC = 1;
    public static final int OPERATION_TYPE_CAMERA = 2;
    public static final int OPERATION_TYPE_STAGE_STATE = 3;
    public static final int OPERATION_TYPE_INVITE = 4;
    public static final int OPERATION_TYPE_INVITE_CANCEL = 5;
    public static final int OPERATION_TYPE_INVITE_REFUSE = 6;
    public static final int OPERATION_TYPE_ONSTAGE_FULL = 7;

    public static final int OPERATION_ACTION_APPLY = 1;
    public static final int OPERATION_ACTION_CANCEL = 2;
    public static final int OPERATION_ACTION_ACCEPT = 3;
    public static final int OPERATION_ACTION_REFUSE = 4;

    public static final int STATE_OFF_STAGE = 1;
    public static final int STATE_ON_STAGE = 2;
    public static final int STATE_INVITE_CON_MIC = 3;

    /**
     * Closed is 1 and open is 2, so 0 matches neither.
     */
    public static final int MIC_CAMERA_CLOSE = 1;
    public static final int MIC_CAMERA_OPEN = 2;

    public static final String EFFECT_WHITE = "whitenEffectStrength";
    public static final String EFFECT_ROSY = "rosyEffectStrength";
    public static final String EFFECT_SMOOTH = "smoothEffectStrength";
    public static final String EFFECT_SHARPEN = "sharpenEffectStrength";
    public static final String EFFECT_TEETH_WHITENING = "teethWhiteningEffectStrength";
    public static final String EFFECT_EYES_BRIGHTENING = "eyesBrighteningEffectStrength";

    public static final String EFFECT_BIG_EYE = "bigEyeEffectStrength";
    public static final String EFFECT_SMALL_MOUTH = "smallMouthEffectStrength";
    public static final String EFFECT_NOSE_NARROWING = "noseNarrowingEffectStrength";
    public static final String EFFECT_FACE_LIFTING = "faceLiftingEffectStrength";
    public static final String EFFECT_LONG_CHIN = "longChinEffectStrength";
}
