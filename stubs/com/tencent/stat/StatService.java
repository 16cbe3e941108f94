// Stand-in for Tencent MTA: custom events are written to the log instead of being sent to the service.
package com.tencent.stat;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class StatService {
    private static final String TAG = "MTA";
    private static final Map<String, Long> sBegins = new HashMap<>();
    private static String sAppKey;

    public static boolean startStatService(Context context, String appKey, String sdkVersion) throws MtaSDkException {
        if (context == null || appKey == null || appKey.trim().isEmpty()) {
            throw new MtaSDkException("MTA: appkey and context must not be empty");
        }
        sAppKey = appKey;
        Log.i(TAG, "started " + appKey + " sdk " + sdkVersion);
        return true;
    }

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
        Log.i(TAG, "event " + eventId + " " + properties + (sAppKey == null ? " (service not started)" : ""));
    }

    public static synchronized void trackCustomBeginKVEvent(Context context, String eventId, Properties properties) {
        sBegins.put(eventId + properties, SystemClock.elapsedRealtime());
    }

    public static synchronized void trackCustomEndKVEvent(Context context, String eventId, Properties properties) {
        Long begin = sBegins.remove(eventId + properties);
        Log.i(TAG, "event " + eventId + " " + properties + (begin == null ? "" : " duration " + (SystemClock.elapsedRealtime() - begin) + " ms"));
    }
}
