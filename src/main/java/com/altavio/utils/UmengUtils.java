/*
 * Wraps Umeng analytics through MobclickAgent: static methods forward lifecycle and page calls,
 * and a lazily created singleton builds event parameters. Parameters collect in a shared HashMap;
 * its string form is sent as the event's value, and the map is cleared afterwards. umengPoint puts
 * "type" and a "quantity" of "1", reports and clears; reactUmeng first replaces the map with one
 * converted from a React Native map, so those entries are sent too. release drops the map, the
 * type and the instance, and the next getInstance starts fresh.
 */
package com.altavio.utils;

import android.content.Context;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * UmengUtils:封装友盟统计
 * Title: UmengUtils
 */
public class UmengUtils {
    /**
     * The one shared instance; the instance methods read and write its fields rather than this.
     */
    private static UmengUtils umengUtils = null;
    /**
     * Null until mapPut creates it or reactUmeng replaces it.
     */
    private HashMap<String, Object> mMap;
    /**
     * mType:事件参数中 key 为 type 的值
     */
    private String mType;

    private UmengUtils() {}

    /**
     * 单例模式
     */
    public static UmengUtils getInstance(){
        // Created on first use, and created again after release has cleared it.
        if(umengUtils==null) {
            umengUtils = new UmengUtils();
        }
        return umengUtils;
    }

    public static void setScenarioType(Context context, MobclickAgent.EScenarioType scenarioType){
        MobclickAgent.setScenarioType(context, scenarioType);
    }

    public static void setDebugMode(boolean boolDegugMode){
        MobclickAgent.setDebugMode(boolDegugMode);
    }

    public static void openActivityDurationTrack(boolean boolActiviDurationTrack){
        MobclickAgent.openActivityDurationTrack(boolActiviDurationTrack);
    }

    public static void onResume(Context mContext)  {
        MobclickAgent.onResume(mContext);
    }

    public static void onPause(Context mContext) {
        MobclickAgent.onPause(mContext);
    }

    public static  void onPageStart(String ClassName){
        MobclickAgent.onPageStart(ClassName);
    }

    public static void onPageEnd(String PageName){
        MobclickAgent.onPageEnd(PageName);
    }

    public static void onKillProcess(Context mContext){
        MobclickAgent.onKillProcess(mContext);
    }

    /**
     * Pairs the session and page calls in a fixed order: resume before page start, and in
     * onPauseAndPageEnd pause before page end.
     */
    public static void onResumeAndPageStart(Context mContext, String ClassName){
        onResume(mContext);
        onPageStart(ClassName);
    }

    public static void onPauseAndPageEnd(Context mContext, String ClassName){
        onPause(mContext);
        onPageEnd(ClassName);
    }

    /**
     * Umeng
     * 功能描述：以当前 mMap 的字符串形式作为参数上报事件
     * 注意：调用后需执行 mapClear()，否则下次上报会累加之前的数据
     * @param mContext 上下文
     * @param strEventId 点击位置id(eventId)
     * @return  返回umengUtils的引用，配合链式调用把HashMap清空
     */
    public UmengUtils onEvent(Context mContext, String strEventId) {
        // The map is sent as its toString text, e.g. "{type=share, quantity=1}" with no fixed key
        // order; a null map is sent as the text "null".
        MobclickAgent.onEvent(mContext,strEventId,String.valueOf(umengUtils.mMap));
        return umengUtils;
    }

    /**
     * 功能描述：为map对象添加元素
     * @param strKey 参数名
     * @param strValue 参数值
     * @return  返回umengUtils的引用，用于链式调用
     */
    public UmengUtils mapPut(String strKey,String strValue){
        // Values with an existing key are overwritten, so each event holds one "type" and one
        // "quantity".
        if(umengUtils.mMap==null){
            umengUtils.mMap = new HashMap<>();
        }
        umengUtils.mMap.put(strKey,strValue);
        return umengUtils;
    }

    /**
     * 清空mMap对象，避免之前plus的HashMap对象累加
     * @return 返回umengUtils的引用，配合链式调用把HashMap清空
     */
    public UmengUtils mapClear(){
        // Expects mMap to exist; the chains in this class reach it only after mapPut or reactUmeng
        // has set it.
        umengUtils.mMap.clear();
        return umengUtils;
    }


    /**
     * 功能描述：用链式调用组装key为type和quantity的参数
     * @param strValue type 的值
     * @return 返回umengUtils的引用，用于链式调用
     */
    public static UmengUtils umengMap(String strValue){
        // Makes sure the singleton exists before its fields are used.
        UmengUtils.getInstance();
        umengUtils.mType = strValue;
        umengUtils.mapPut("type", umengUtils.mType).mapPut("quantity", "1");
        return umengUtils;
    }

    /**
     * 功能描述：用链式调用组装Map，上报事件后清空Map对象
     * @param mContext 上下文
     * @param strType eventId
     */
    public void umengEvent(Context mContext, String strType){
        // Re-puts the stored type, so strType serves only as the event id; after reporting, the
        // map is emptied for the next event.
        umengMap(mType).onEvent(mContext,strType).mapClear();
    }

    /**
     *  功能描述：以同一个值作为 eventId 和 type 上报事件
     * @param mContext 上下文
     * @param strEventIdAndType eventId以及type值
     */
    public static void umengPoint(Context mContext, String strEventIdAndType){
        // For example, umengPoint(ctx, "share") reports event "share" with {type=share,
        // quantity=1}, then clears the map.
        umengMap(strEventIdAndType).umengEvent(mContext,strEventIdAndType);

    }


    /**
     * reactNative桥接方法，通过jsMap对象为真实的umengAP赋值
     * @param context 上下文
     * @param eventId 点击位置id(eventId)
     * @param jsMap Rn传过来的java集合参数
     */
    public static void reactUmeng(Context context, String eventId, ReadableMap jsMap){
        UmengUtils.getInstance();
        // The cast expects React Native to hand over a ReadableNativeMap; the resulting HashMap
        // replaces any parameters collected earlier.
        ReadableNativeMap rnMap = (ReadableNativeMap) jsMap;
        umengUtils.mMap = rnMap.toHashMap();
        umengPoint(context,eventId);
    }


    /**
     * 释放Umeng所有对象
     */
    public static void release() {
        // After release the map and the type are gone, and getInstance will build a new instance
        // with no parameters.
        if (umengUtils != null) {
            // 释放Map对象
            if (umengUtils.mMap != null) {
                umengUtils.mMap.clear();
                umengUtils.mMap = null;
            }
            // 释放strType引用
            if (umengUtils.mType != null) {
                umengUtils.mType = null;
            }
            // 释放umengUtils引用
            if (umengUtils != null) {
                umengUtils = null;
            }
        }
    }
}
