/*
 * Keeps one shared set of face-beauty settings for the ZEGO Express engine and sends them to it.
 * initEffectsSDK fills two string-keyed maps with default strengths (four basic, seven advanced).
 * It then builds a ZegoEffectsBeautyParam with the four basic intensities at 50, hands it to the
 * engine and calls the advanced setters. Each of the four basic setters changes one field of that
 * same param object and resends the whole object, so param must already exist. clearEffectData
 * empties the maps but leaves param and the engine's settings as they are.
 */
package com.elvelia.live.effects;

import android.util.Log;

import im.zego.zegoexpress.ZegoExpressEngine;
import im.zego.zegoexpress.entity.ZegoEffectsBeautyParam;

import java.util.HashMap;

public class EffectsBeautyManager {
    public String TAG = "EffectsBeautyManager";
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile EffectsBeautyManager singleton;
    private HashMap<String, Integer> beautyMap = new HashMap<>();
    private HashMap<String, Integer> beautyTypeMap = new HashMap<>();

    ZegoEffectsBeautyParam param;


    public static EffectsBeautyManager getInstance() {
        // The first check skips the lock once the instance exists; the second check inside the
        // lock stops two threads that both saw null from each creating one.
        if (singleton == null) {
            synchronized (EffectsBeautyManager.class) {
                if (singleton == null) {
                    singleton = new EffectsBeautyManager();
                }
            }
        }
        return singleton;
    }

    //设置美颜初始数据
    public void initEffectsSDK() {


        setBeautyInitData();

    }


    /**
     * Order matters: the maps are filled before the engine calls, and initBeautyData must run
     * before any basic setter because it is what creates param.
     */
    public void setBeautyInitData() {
        //基础美颜数据
        setBeautyMap();
        //高级美颜数据
        setBeautyTypeMap();
        //设置基础美颜初始数据
        initBeautyData();
        //设置高级美容初始数据
        initBeautyTypeData();
    }

    //存储基础美颜信息
    public void setBeautyMap() {
        // Clearing first means a repeated init resets the map to exactly these four keys.
        beautyMap.clear();
        //美白
        beautyMap.put("whitenEffectStrength", 50);
        //润肤
        beautyMap.put("smoothEffectStrength", 50);
        //红润
        beautyMap.put("rosyEffectStrength", 50);
        //锐化
        beautyMap.put("sharpenEffectStrength", 50);
    }

    //存储高级美颜信息
    public void setBeautyTypeMap() {
        beautyTypeMap.clear();
        //大眼
        beautyTypeMap.put("bigEyeEffectStrength", 50);
        //瘦脸
        beautyTypeMap.put("faceLiftingEffectStrength", 50);
        //小嘴
        beautyTypeMap.put("smallMouthEffectStrength", 0);
        //亮眼
        beautyTypeMap.put("eyesBrighteningEffectStrength", 50);
        //窄鼻
        beautyTypeMap.put("noseNarrowingEffectStrength", 50);
        //牙齿美白
        beautyTypeMap.put("teethWhiteningEffectStrength", 50);
        //长下巴
        beautyTypeMap.put("longChinEffectStrength", 0);
    }

    //初始化基础美颜参数
    public void initBeautyData() {
        // 初始化特效美颜参数并设置
        param = new ZegoEffectsBeautyParam();
        param.whitenIntensity = 50;
        param.rosyIntensity = 50;
        param.smoothIntensity = 50;
        param.sharpenIntensity = 50;

        // The engine receives the whole param object. Each basic setter later edits this same
        // object and sends it again, so earlier values persist. For example, whiten 80 then smooth
        // 30 sends whiten 80, smooth 30, rosy 50, sharpen 50.
        ZegoExpressEngine.getEngine().setEffectsBeautyParam(param);
    }

    //初始化高级美颜参数
    public void initBeautyTypeData() {
        // 初始大眼
        setBigEyeParam(50);
        // 瘦脸
        setFaceLiftingParam(50);
        // 小嘴强度
        setSmallMouthParam(0);
        // 亮眼强度
        setEyesBrighteningParam(50);
        // 窄鼻强度
        setNoseNarrowingParam(50);
        //牙齿美白
        setTeethWhiteningParam(50);
        // 长下巴
        setLongChinParam(0);
    }


    //返回基础美颜数据
    public HashMap<String, Integer> getBeautyMap() {
        // Returns the map object itself, so a caller's edits change it here, and clearEffectData
        // empties the map that callers hold.
        return beautyMap;
    }


    //返回高级美容数据
    public HashMap<String, Integer> getBeautyTypeMap() {
        return beautyTypeMap;
    }


    //美白
    public void setWhitenParam(int whitenEffectStrength) {
        // Throws NullPointerException if called before initBeautyData, since param is still null
        // until then; the same holds for the other three basic setters.
        Log.v(TAG, "setWhitenParam :whitenEffectStrength" + whitenEffectStrength);
        //特效美颜-->美白
        param.whitenIntensity = whitenEffectStrength;
        ZegoExpressEngine.getEngine().setEffectsBeautyParam(param);
    }

    //润肤
    public void setSmoothParam(int smoothEffectStrength) {
        Log.v(TAG, "setSmoothParam :smoothEffectStrength" + smoothEffectStrength);
        //特效美颜-->润肤
        param.smoothIntensity = smoothEffectStrength;
        ZegoExpressEngine.getEngine().setEffectsBeautyParam(param);
    }

    //红润
    public void setRosyParam(int rosyEffectStrength) {
        Log.v(TAG, "setRosyParam :rosyEffectStrength" + rosyEffectStrength);
        //特效美颜-->红润
        param.rosyIntensity = rosyEffectStrength;
        ZegoExpressEngine.getEngine().setEffectsBeautyParam(param);
    }

    //锐化
    public void setSharpenParam(int sharpenEffectStrength) {
        Log.v(TAG, "setSharpenParam :sharpenEffectStrength" + sharpenEffectStrength);
        //特效美颜-->锐化
        param.sharpenIntensity = sharpenEffectStrength;
        ZegoExpressEngine.getEngine().setEffectsBeautyParam(param);
    }

    //大眼
    public void setBigEyeParam(int bigEyeEffectStrength) {
        Log.v(TAG, "setBigEyeParam :bigEyeEffectStrength" + bigEyeEffectStrength);


    }

    //瘦脸
    public void setFaceLiftingParam(int faceLiftingEffectStrength) {
        Log.v(TAG, "setFaceLiftingParam :faceLiftingEffectStrength" + faceLiftingEffectStrength);


    }

    //小嘴
    public void setSmallMouthParam(int smallMouthEffectStrength) {
        Log.v(TAG, "setSmallMouthParam :smallMouthEffectStrength" + smallMouthEffectStrength);


    }

    //亮眼
    public void setEyesBrighteningParam(int eyesBrighteningEffectStrength) {
        Log.v(TAG, "setEyesBrighteningParam :eyesBrighteningEffectStrength" + eyesBrighteningEffectStrength);


    }

    //窄鼻
    public void setNoseNarrowingParam(int noseNarrowingEffectStrength) {
        Log.v(TAG, "setNoseNarrowingParam :noseNarrowingEffectStrength" + noseNarrowingEffectStrength);


    }

    //美牙
    public void setTeethWhiteningParam(int teethWhiteningEffectStrength) {
        Log.v(TAG, "setTeethWhiteningParam :teethWhiteningEffectStrength" + teethWhiteningEffectStrength);


    }

    //长下巴
    public void setLongChinParam(int longChinEffectStrength) {
        Log.v(TAG, "setLongChinParam :longChinEffectStrength" + longChinEffectStrength);


    }


    //清空美颜数据
    public void clearEffectData() {

        // Only the stored default maps are emptied. param keeps its values and nothing is sent to
        // the engine, so the current effect stays until a setter or initBeautyData runs.
        beautyMap.clear();
        beautyTypeMap.clear();

    }


}
