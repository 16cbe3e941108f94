/*
 * Rounding and parsing helpers built on BigDecimal, plus a price-string validator. The arithmetic
 * methods take BigDecimal from the exact binary double, while round and the format methods go
 * through the decimal string form, so the two groups can round differently. Every rounding step
 * uses HALF_UP.
 */
package com.altavio.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberUtils {

    //加法
    public static double add(double v1, double v2) {
        // new BigDecimal(double) keeps the exact binary value, so the sum is rounded only once,
        // when converted back to double.
        BigDecimal b1 = new BigDecimal(Double.valueOf(v1));
        BigDecimal b2 = new BigDecimal(Double.valueOf(v2));
        return b1.add(b2).doubleValue();
    }

    //减法
    public static double sub(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.valueOf(v1));
        BigDecimal b2 = new BigDecimal(Double.valueOf(v2));
        return b1.subtract(b2).doubleValue();
    }

    //乘法
    public static double mul(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.valueOf(v1));
        BigDecimal b2 = new BigDecimal(Double.valueOf(v2));

        // The product is rounded to 2 places half-up: mul(2.5, 1.25) is exactly 3.125 and becomes
        // 3.13.
        return b1.multiply(b2).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指定精度，以后的数字四舍五入。
     *
     * @param v1    被除数
     * @param v2    除数
     * @param scale 表示表示需要精确到小数点以后几位。
     * @return 两个参数的商
     * @throws IllegalAccessException scale 小于0时抛出
     */
    public static double div(double v1, double v2, int scale) throws IllegalAccessException {
        if (scale < 0) {
            throw new IllegalAccessException("精确度不能小于0");
        }
        BigDecimal b1 = new BigDecimal(Double.valueOf(v1));
        BigDecimal b2 = new BigDecimal(Double.valueOf(v2));
        // The quotient is rounded to scale half-up, so div(1, 3, 4) gives
        // 0.3333. A zero divisor throws ArithmeticException.
        double mul = b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
        return mul;
    }

    /**
     * 提供精确的小数位四舍五入处理。
     *
     * @param v     需要四舍五入的数字
     * @param scale 小数点后保留几位
     * @return 四舍五入后的结果
     */
    public static double round(double v, int scale) {
        // Going through Double.toString rounds the printed decimal, so round(2.675, 2) gives 2.68;
        // dividing by one is just a way to apply the scale.
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        BigDecimal b = new BigDecimal(Double.toString(v));
        BigDecimal one = new BigDecimal("1");
        return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static float parseFloat(String str) {
        float res = 0;
        try {
            // Any failure, including a null or non-numeric string, returns 0.
            res = Float.parseFloat(str);
        } catch (Exception e) {

        }
        return res;
    }

    /**
     * 格式化小数
     *
     * @param s 数值
     * @return 格式化后的结果
     */
    public static double formatDouble(double s) {
        // Concatenating with "" uses the decimal text of s, then keeps 2 places half-up, so 1.005
        // becomes 1.01.
        BigDecimal bd = new BigDecimal(s + "");
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    public static float formatFloat(float s) {
        BigDecimal bd = new BigDecimal(s + "");
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

    /**
     * Same as formatFloat(float) but with num decimal places; a negative num rounds to tens,
     * hundreds and so on.
     */
    public static float formatFloat(float s, int num) {
        BigDecimal bd = new BigDecimal(s + "");
        bd = bd.setScale(num, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

    /**
     * Returns an error message, or "" when the price is valid. The pattern accepts digits with an
     * optional one or two decimals: "12.5" passes, while "12.345" and ".5" fail. Only the literal
     * zero forms are then rejected.
     */
    public String checkPrice(String s) {
        String zeroLabel = "不能为0";

        if (TextUtils.isEmpty(s)) {
            return "不能为空";
        }

        Pattern pattern = Pattern.compile("^[0-9]+(\\.[0-9]{1,2})?$");
        Matcher m = pattern.matcher(s);
        if (!m.matches()) {
            return "只能为数字";
        }

        if ("0".equals(s) || "0.0".equals(s) || "0.00".equals(s)) {
            return zeroLabel;
        }

        return "";
    }
}
