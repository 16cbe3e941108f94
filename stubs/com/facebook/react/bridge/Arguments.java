// Stand-in for React Native's Arguments: converts between Java values, bridge maps/arrays and Bundles.
package com.facebook.react.bridge;

import android.os.Bundle;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Arguments {

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableNativeArray fromJavaArgs(Object[] args) {
        WritableNativeArray array = new WritableNativeArray();
        for (Object arg : args) {
            array.mArray.add(fromJava(arg));
        }
        return array;
    }

    public static WritableNativeMap makeNativeMap(Map<String, Object> objects) {
        WritableNativeMap map = new WritableNativeMap();
        if (objects != null) {
            for (Map.Entry<String, Object> e : objects.entrySet()) {
                map.mMap.put(e.getKey(), fromJava(e.getValue()));
            }
        }
        return map;
    }

    public static Bundle toBundle(ReadableMap readableMap) {
        return readableMap == null ? null : toBundle(readableMap.toHashMap());
    }

    @SuppressWarnings("unchecked")
    private static Bundle toBundle(Map<String, Object> map) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            String key = e.getKey();
            Object value = e.getValue();
            if (value == null || value instanceof String) bundle.putString(key, (String) value);
            else if (value instanceof Boolean) bundle.putBoolean(key, (Boolean) value);
            else if (value instanceof Number) bundle.putDouble(key, ((Number) value).doubleValue());
            else if (value instanceof Map) bundle.putBundle(key, toBundle((Map<String, Object>) value));
            else bundle.putSerializable(key, (ArrayList<Object>) value);
        }
        return bundle;
    }

    @SuppressWarnings("unchecked")
    static Object fromJava(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof ReadableNativeMap || value instanceof ReadableNativeArray) return value;
        if (value instanceof Number) return ((Number) value).doubleValue();
        if (value instanceof Character) return value.toString();
        if (value instanceof Map) return makeNativeMap((Map<String, Object>) value);
        if (value instanceof List) return fromJavaArgs(((List<?>) value).toArray());
        if (value.getClass().isArray()) {
            Object[] items = new Object[Array.getLength(value)];
            for (int i = 0; i < items.length; i++) items[i] = Array.get(value, i);
            return fromJavaArgs(items);
        }
        throw new IllegalArgumentException("Could not convert " + value.getClass());
    }

    static Object toJava(Object value) {
        if (value instanceof ReadableNativeMap) return ((ReadableNativeMap) value).toHashMap();
        if (value instanceof ReadableNativeArray) return ((ReadableNativeArray) value).toArrayList();
        return value;
    }
}
