/*
 * Shows plain Android toasts for text or string resources, plus two styled upload toasts built
 * with Toasty.
 */
package com.altavio.utils;

import android.content.Context;
import android.graphics.Color;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.altavio.MainApplication;
import com.altavio.R;

public class ToastUtils {
    /**
     * The toast is skipped when StringUtils.isNotEmpty rejects msg. The resource overload below
     * has no such check.
     */
    public static void showToast(Context context, String msg){
        if (StringUtils.isNotEmpty(msg))
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showToastShort(Context context, String msg){
        if (StringUtils.isNotEmpty(msg))
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int msgRes){
        Toast.makeText(context, msgRes, Toast.LENGTH_LONG).show();
    }

    /**
     * Uses the application context for the toast and its text but the caller's context for the
     * icon. Any Exception, such as one from loading the drawable, is swallowed and never reaches
     * the caller.
     */
    public static void showUploadSuccessToast(Context context) {
        try {
            Toasty.custom(MainApplication.getInstance().getApplicationContext(), MainApplication.getInstance().getString(R.string.upload_success), ContextCompat.getDrawable(context, R.mipmap.icon_toast_upload_success),
                    Color.parseColor("#3ab54b"), // background color
                    Toast.LENGTH_SHORT, true, false)
                    .show();
        } catch (Exception e) {

        }
    }

    /**
     * Same as showUploadSuccessToast but with the failure text, the error icon and an orange
     * background.
     */
    public static void showUploadFailedToast(Context context) {
        try {
            Toasty.custom(MainApplication.getInstance().getApplicationContext(), MainApplication.getInstance().getString(R.string.upload_fail), ContextCompat.getDrawable(context, R.mipmap.icon_toast_upload_error),
                    Color.parseColor("#ff6c00"),//背景色
                    Toast.LENGTH_SHORT, true, false)
                    .show();
        } catch (Exception e) {

        }
    }
}
