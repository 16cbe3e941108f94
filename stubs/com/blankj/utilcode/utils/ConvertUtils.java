// Stand-in for AndroidUtilCode 1.3's ConvertUtils.
package com.blankj.utilcode.utils;

public final class ConvertUtils {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private ConvertUtils() {
    }

    public static String bytes2HexString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        char[] chars = new char[bytes.length << 1];
        for (int i = 0; i < bytes.length; i++) {
            chars[i << 1] = HEX_DIGITS[(bytes[i] >>> 4) & 0x0f];
            chars[(i << 1) + 1] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(chars);
    }
}
