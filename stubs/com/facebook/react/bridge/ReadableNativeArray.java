// Stand-in for React Native's ReadableNativeArray, backed by a Java list (numbers are Doubles as in JS).
package com.facebook.react.bridge;

import java.util.ArrayList;

public class ReadableNativeArray implements ReadableArray {
    final ArrayList<Object> mArray = new ArrayList<>();

    protected ReadableNativeArray() {
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> out = new ArrayList<>();
        for (Object o : mArray) {
            out.add(Arguments.toJava(o));
        }
        return out;
    }

    @Override
    public String toString() {
        return mArray.toString();
    }
}
