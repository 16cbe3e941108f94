/*
 * Static helpers for app-wide setup: locking activities to portrait with a special case for
 * Android 8.0 (API 26), registering a silent notification channel on API 26 and later, and picking
 * an icon resource from the cached user role and test mode. The methods share no state and need no
 * call order.
 */
package com.altavio.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;

import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.modules.cache.UserCache;

public class AppUtils {

    /**
     * Outside API 26 the flag is ignored and portrait is always requested; on API 26 nothing
     * happens unless the flag is true.
     */
    private static void setActivityOrientation(Activity activity, boolean restoreDefaultActivityTheme) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (restoreDefaultActivityTheme) {
            // android 8.0 上仅在切换为非透明主题后才锁定竖屏
            activity.setTheme(R.style.AppTheme_NoTranslucent);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * On API 26 this leaves the activity's orientation untouched.
     */
    public static void setActivityOrientation(Activity activity) {
        setActivityOrientation(activity, false);
    }

    public static void setActivityOrientationPortrait(Activity activity) {
        setActivityOrientation(activity, true);
    }

    /**
     * 创建以包名为id、应用名为名称的通知渠道，不振动、无提示音
     *
     * @param context the application context
     */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel =
                    new NotificationChannel(com.blankj.utilcode.utils.AppUtils.getAppPackageName(context),
                            com.blankj.utilcode.utils.AppUtils.getAppName(MainApplication.getInstance().getApplicationContext()),
                            NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(false);
            channel.setSound(null, null);
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Two flags pick one of four icons: a parent role in test mode gets icon_test, and a
     * non-parent outside test mode gets icon_professor.
     */
    public static int getAppIcon(Context context) {
        boolean isParent = UserCache.THIS.currentRoleIsParent();
        if (LetuUtils.isTestMode(context)) {
            return isParent ? R.mipmap.icon_test : R.mipmap.icon_professor_test;
        } else {
            return isParent ? R.mipmap.icon : R.mipmap.icon_professor;
        }
    }
}
