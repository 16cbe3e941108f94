/*
 * Controls the silent-upload background service. It starts and stops the service, with a
 * foreground start on Android O and newer. Before O, screen-on and user-present events restart the
 * service. From O on, checkSilentUploadStatusAfterStart starts or stops it according to how many
 * scheduled uploads have not yet succeeded. All service and receiver calls log exceptions instead
 * of throwing.
 */
package com.altavio.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Pair;

import com.altavio.modules.view.common.slientupload.UploadScheduleService;
import com.altavio.service.slientupload.SlientUploadService;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

public class UploadUtils {

    /**
     * 开启静默上传服务
     */
    public static void startUploadScheduleService(Context context) {
        try {
            // From Android O, a service started from the background must be started as a
            // foreground service.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                context.startForegroundService(new Intent(context, SlientUploadService.class));
            }else {
                context.startService(new Intent(context, SlientUploadService.class));
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    public static void stopUploadScheduleService(Context context) {
        try {
            context.stopService(new Intent(context, SlientUploadService.class));
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * 注册静默上传服务的屏幕状态监听服务
     */
    public static void registerScreenReceiver(final Context context) {
        // On O and newer, the screen receiver is not used; service state is driven by
        // checkSilentUploadStatusAfterStart instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            return;
        }
        try {
            // Both screen-on and user-present restart the service, and screen-off does nothing.
            ScreenReceiverUtil.getScreenReceiverInstance(context).setScreenReceiverListener(new ScreenReceiverUtil.ScreenStateListener() {
                @Override
                public void onScreenOn() {
                    startUploadScheduleService(context);
                }

                @Override
                public void onScreenOff() {

                }

                @Override
                public void onUserPresent() {
                    startUploadScheduleService(context);
                }
            });
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * 注销静默上传服务的屏幕状态监听服务
     */
    public static void unRegisterScreenReceiver(final Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            return;
        }
        try {
            ScreenReceiverUtil.getScreenReceiverInstance(context);
            ScreenReceiverUtil.stopScreenReceiverListener(true);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }
    /**
     * 获取应用上活动上传数量
     */
    public static void checkSilentUploadStatusAfterStart(final Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            Pair<Integer, Integer>  counts =  new Pair<>(0,0);
            if(LetuUtils.isCurrentBuildRoleParent()) {
                 counts = UploadScheduleService.THIS.getNonSuccessScheduleCount(new ArrayList<String>() {{
                    add("gallery");
                    add("record");
                }});
            } else if(LetuUtils.isCurrentBuildRoleTeacher()){
                 counts = UploadScheduleService.THIS.getNonSuccessScheduleCount(new ArrayList<String>() {{
                    add("record");
                    add("draft");
                }});
            }
            if(counts.first+counts.second > 0){
                startUploadScheduleService(context);
            }else{
                stopUploadScheduleService(context);
            }
        }
    }
}
