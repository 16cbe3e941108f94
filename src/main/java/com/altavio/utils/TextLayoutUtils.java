/*
 * Converts dp to pixels by passing the value on to DensityUtil.dip2px.
 */
package com.altavio.utils;

import android.content.Context;

public class TextLayoutUtils {

    public static int dp2px(Context context, float dp) {
        return DensityUtil.dip2px(context, dp);
    }
}
