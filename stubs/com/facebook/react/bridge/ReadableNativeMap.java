// Stand-in for React Native's ReadableNativeMap, backed by a Java map (values: null, Boolean, Double, String, maps, arrays).
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

public class ReadableNativeMap implements ReadableMap {
    final HashMap<String, Object> mMap = new HashMap<>();

    protected ReadableNativeMap() {
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : mMap.entrySet()) {
            out.put(e.getKey(), Arguments.toJava(e.getValue()));
        }
        return out;
    }

    @Override
    public String toString() {
        return mMap.toString();
    }
}
