// Stand-in for AndroidUtilCode 1.3's StringUtils.
package com.blankj.utilcode.utils;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isSpace(String s) {
        return s == null || s.trim().isEmpty();
    }
}
