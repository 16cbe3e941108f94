/*
 * Foreground, sticky service that runs background file uploads called schedules. Once started, it
 * registers with EventBus and reacts to add, retry and give-up events, telling them apart by their
 * action strings. For each business type it builds a schedule handler and gives it the shared
 * callback. It keeps handlers in mRunningTaskMap and in-flight subscriptions in
 * mDisposableTaskMap, both keyed by schedule id. On destroy it disposes subscriptions, passes the
 * tracked schedule ids to UploadScheduleService to persist, and on pre-O devices starts itself
 * again; bound clients get the service instance through UploadScheduleBinder.
 */
package com.altavio.service.slientupload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.utils.AppUtils;
import com.altavio.R;
import com.altavio.common.EventMessage;
import com.altavio.modules.pojo.slientupload.SlientUploadSchedule;
import com.altavio.modules.view.common.slientupload.AddScheduleParam;
import com.altavio.modules.view.common.slientupload.AddScheduleParamExtra;
import com.altavio.modules.view.common.slientupload.UploadScheduleEvent;
import com.altavio.modules.view.common.slientupload.UploadScheduleService;
import com.altavio.modules.view.common.slientupload.uploadhandler.AbstractScheduleHandler;
import com.altavio.modules.view.common.slientupload.uploadhandler.AddDraftScheduleHandler;
import com.altavio.modules.view.common.slientupload.uploadhandler.AddFeedScheduleHandler;
import com.altavio.modules.view.common.slientupload.uploadhandler.AddGalleryScheduleHandler;
import com.altavio.modules.view.common.slientupload.uploadhandler.AddRecordScheduleHandler;
import com.altavio.modules.view.common.slientupload.uploadhandler.AddStoryScheduleHandler;
import com.altavio.utils.UploadUtils;
import com.orhanobut.logger.Logger;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description : 后台静默上传服务
 */

public class SlientUploadService extends Service {

    /**
     * The same id is used to start the foreground notification and to cancel it in onDestroy, so
     * the two must match.
     */
    public static final int NOTIFICATION_ID = 100001;

    /**
     * Static, so the maps outlive any one service instance in the process; onDestroy disposes
     * subscriptions but clears neither map. Handler entries leave mRunningTaskMap only through
     * giveupSchedule.
     */
    public static Map<Long, AbstractScheduleHandler> mRunningTaskMap = new HashMap<>();
    /**
     * Filled by the callback's onDisposable; an entry is removed by onFinish, by retry, or by
     * give-up.
     */
    public static Map<Long, Disposable> mDisposableTaskMap = new HashMap<>();

    /**
     * Returned from onBind.
     */
    UploadScheduleBinder mScheduleBinder = new UploadScheduleBinder();

    // 初始化取消，重试回调
    AbstractScheduleHandler.UploadFileCallback mUploadFileCallback = new AbstractScheduleHandler.UploadFileCallback() {
        @Override
        public void onDisposable(Disposable d, SlientUploadSchedule schedule) {
            mDisposableTaskMap.put(schedule.getId(), d);
        }

        @Override
        public void onFinish(SlientUploadSchedule schedule) {
            mDisposableTaskMap.remove(schedule.getId());
            // Called after every finished schedule, once its subscription has been dropped from
            // the map.
            UploadUtils.checkSilentUploadStatusAfterStart(getApplicationContext());
        }
    };

    /**
     * 接收创建任务事件
     *
     * @param messageMessage
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startSchedule(EventMessage<AddScheduleParam> messageMessage) {
        // EventBus matches on the raw EventMessage class, so every EventMessage posted reaches
        // this method; the action check filters them, and for this action data must be an
        // AddScheduleParam.
        if ("upload.schedule.add".equals(messageMessage.action)) {
            // 持久化的同时，生成任务
            AddScheduleParam param = messageMessage.data;
            // extra must not be null for known business types, because addSchedule reads
            // extra.tags.
            addSchedule(param.buinessType, param.files, param.isOriginal, param.extra);
        }
    }

    /**
     * 重试上传任务
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void retrySchedule(UploadScheduleEvent event) {
        // retrySchedule and giveupSchedule both subscribe to UploadScheduleEvent, so each event
        // reaches both methods and the action decides which one acts.
        if ("upload.schedule.retry".equals(event.action)) {
            // 如果当前任务正在运行，则停止
            if (mDisposableTaskMap.containsKey(event.scheduleId)) {
                // Any live subscription is disposed first so the retry does not run alongside it.
                if (!mDisposableTaskMap.get(event.scheduleId).isDisposed()) {
                    mDisposableTaskMap.get(event.scheduleId).dispose();
                }
                mDisposableTaskMap.remove(event.scheduleId);
            }

            // 对应的任务是否存在
            AbstractScheduleHandler scheduleHandler = mRunningTaskMap.get(event.scheduleId);
            if (scheduleHandler != null) {
                // A tracked handler retries with its own stored files, original flag, tags and
                // extra; otherwise the schedule is rebuilt from storage.
                scheduleHandler.retrySchedule(scheduleHandler.mFiles, scheduleHandler.isOriginal, scheduleHandler.tags, scheduleHandler.mUploadExtra);
            } else {
                retryNonRunningSchedule(event.scheduleId);
            }

        }
    }

    /**
     * 放弃续传任务
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void giveupSchedule(UploadScheduleEvent event) {
        // Give-up first stops the live upload, the same way retry does.
        if ("upload.schedule.giveup".equals(event.action)) {
            // 如果当前任务正在运行，则停止
            if (mDisposableTaskMap.containsKey(event.scheduleId)) {
                if (!mDisposableTaskMap.get(event.scheduleId).isDisposed()) {
                    mDisposableTaskMap.get(event.scheduleId).dispose();
                }
                mDisposableTaskMap.remove(event.scheduleId);
            }

            // 对应的任务是否存在
            AbstractScheduleHandler scheduleHandler = mRunningTaskMap.get(event.scheduleId);
            if (scheduleHandler != null) {
                // 发送失败通知
                scheduleHandler.sendGiveUpEvent(scheduleHandler.mSchedule);
                // 移除可能存在的任务
                mRunningTaskMap.remove(event.scheduleId);
            } else {
                // 不存在处理业务中，直接放弃任务
                giveupNonRunningSchedule(event.scheduleId);
                // giveupNonRunningSchedule puts a handler under this id, and this line removes it
                // again, so either way the map ends with no entry for the id.
                mRunningTaskMap.remove(event.scheduleId);
            }

            // 在数据库中删除
            UploadScheduleService.THIS.deleteSucceedOrAbandonedSchedule(event.scheduleId);
        }
    }

    /**
     * 增加上传任务
     */
    public void addSchedule(String businessType, List<String> files, boolean isOriginal, AddScheduleParamExtra extra) {
        // 生成任务，根据不同业务类型创建不同Handler
        if ("gallery".equals(businessType)) {
            // 成长册上传
            AddGalleryScheduleHandler addGallerScheduleHandler = new AddGalleryScheduleHandler();
            // The callback is set before addSchedule creates the schedule, so it is in place from
            // the start.
            addGallerScheduleHandler.setScheduleCallback(mUploadFileCallback);
            SlientUploadSchedule schedule = addGallerScheduleHandler.addSchedule(files, isOriginal, extra.tags, extra);
            // The handler is keyed by the id of the schedule it just created; a repeated id
            // replaces the earlier handler.
            mRunningTaskMap.put(schedule.getId(), addGallerScheduleHandler);
        } else if ("record".equals(businessType)) {
            // 记录单上传
            AddRecordScheduleHandler addRecordScheduleHandler = new AddRecordScheduleHandler();
            addRecordScheduleHandler.setScheduleCallback(mUploadFileCallback);
            SlientUploadSchedule schedule = addRecordScheduleHandler.addSchedule(files, isOriginal, extra.tags, extra);
            mRunningTaskMap.put(schedule.getId(), addRecordScheduleHandler);
        } else if ("draft".equals(businessType)) {
            AddDraftScheduleHandler addDraftScheduleHandler = new AddDraftScheduleHandler();
            addDraftScheduleHandler.setScheduleCallback(mUploadFileCallback);
            SlientUploadSchedule schedule = addDraftScheduleHandler.addSchedule(files, isOriginal, extra.tags, extra);
            mRunningTaskMap.put(schedule.getId(), addDraftScheduleHandler);
        } else if ("story".equals(businessType) || "feed".equals(businessType)) {
            // "story" and "feed" share one branch, and the ternary picks the class; for example,
            // "feed" gets AddFeedScheduleHandler. Any other businessType matches no branch, so
            // nothing is created or tracked.
            AbstractScheduleHandler handler = "story".equals(businessType) ? new AddStoryScheduleHandler() : new AddFeedScheduleHandler();
            handler.setScheduleCallback(mUploadFileCallback);
            SlientUploadSchedule schedule = handler.addSchedule(files, isOriginal, extra.tags, extra);
            mRunningTaskMap.put(schedule.getId(), handler);
        }

    }

    /**
     * 重试未执行的schedule
     *
     * @param scheduleId
     */
    private void retryNonRunningSchedule(long scheduleId) {
        // Loads the schedule from storage; an unknown id, or an unmatched business_type, does
        // nothing.
        SlientUploadSchedule schedule = UploadScheduleService.THIS.getUploadScheduleById(scheduleId);
        if (schedule != null) {
            if ("gallery".equals(schedule.business_type)) {
                AddGalleryScheduleHandler addGallerScheduleHandler = new AddGalleryScheduleHandler();
                addGallerScheduleHandler.setScheduleCallback(mUploadFileCallback);
                // The map key is the id of the schedule that retrySchedule returns.
                SlientUploadSchedule retriedSchedule = addGallerScheduleHandler.retrySchedule(schedule);
                mRunningTaskMap.put(retriedSchedule.getId(), addGallerScheduleHandler);
            } else if ("record".equals(schedule.business_type)) {
                AddRecordScheduleHandler addRecordScheduleHandler = new AddRecordScheduleHandler();
                addRecordScheduleHandler.setScheduleCallback(mUploadFileCallback);
                SlientUploadSchedule retriedSchedule = addRecordScheduleHandler.retrySchedule(schedule);
                mRunningTaskMap.put(retriedSchedule.getId(), addRecordScheduleHandler);
            } else if ("draft".equals(schedule.business_type)) {
                AddDraftScheduleHandler addDraftScheduleHandler = new AddDraftScheduleHandler();
                addDraftScheduleHandler.setScheduleCallback(mUploadFileCallback);
                SlientUploadSchedule retriedSchedule = addDraftScheduleHandler.retrySchedule(schedule);
                mRunningTaskMap.put(retriedSchedule.getId(), addDraftScheduleHandler);
            } else if ("story".equals(schedule.business_type) || "feed".equals(schedule.business_type)) {
                AbstractScheduleHandler handler = "story".equals(schedule.business_type) ? new AddStoryScheduleHandler() : new AddFeedScheduleHandler();
                handler.setScheduleCallback(mUploadFileCallback);
                SlientUploadSchedule retriedSchedule = handler.retrySchedule(schedule);
                mRunningTaskMap.put(retriedSchedule.getId(), handler);
            }
        }
    }

    /**
     * 放弃未执行的schedule
     *
     * @param scheduleId
     */
    private void giveupNonRunningSchedule(long scheduleId) {
        // A fresh handler is built here only to send the give-up event for a stored schedule; an
        // unknown id does nothing.
        SlientUploadSchedule schedule = UploadScheduleService.THIS.getUploadScheduleById(scheduleId);
        if (schedule != null) {
            if ("gallery".equals(schedule.business_type)) {
                AddGalleryScheduleHandler addGallerScheduleHandler = new AddGalleryScheduleHandler();
                addGallerScheduleHandler.setScheduleCallback(mUploadFileCallback);
                addGallerScheduleHandler.sendGiveUpEvent(schedule);
                mRunningTaskMap.put(schedule.getId(), addGallerScheduleHandler);
            } else if ("record".equals(schedule.business_type)) {
                AddRecordScheduleHandler addRecordScheduleHandler = new AddRecordScheduleHandler();
                addRecordScheduleHandler.setScheduleCallback(mUploadFileCallback);
                addRecordScheduleHandler.sendGiveUpEvent(schedule);
                mRunningTaskMap.put(schedule.getId(), addRecordScheduleHandler);
            } else if ("draft".equals(schedule.business_type)) {
                AddDraftScheduleHandler addDraftScheduleHandler = new AddDraftScheduleHandler();
                addDraftScheduleHandler.setScheduleCallback(mUploadFileCallback);
                addDraftScheduleHandler.sendGiveUpEvent(schedule);
                mRunningTaskMap.put(schedule.getId(), addDraftScheduleHandler);
            } else if ("story".equals(schedule.business_type) || "feed".equals(schedule.business_type)) {
                AbstractScheduleHandler handler = "story".equals(schedule.business_type) ? new AddStoryScheduleHandler() : new AddFeedScheduleHandler();
                handler.setScheduleCallback(mUploadFileCallback);
                handler.sendGiveUpEvent(schedule);
                mRunningTaskMap.put(schedule.getId(), handler);
            }

        }
    }

    /**
     * 生成并绑定通知
     */
    private void createNotification() {
        // The foreground notification is created only on Android O and above; on older versions
        // the service runs without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // The channel id passed is the app's package name.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                        AppUtils.getAppPackageName(this))
                        .setContentTitle(String.format(getString(R.string.upload_service_notification_title), AppUtils.getAppName(this)))
                        .setContentText(getString(R.string.upload_service_notification_content))
                        .setSmallIcon(R.mipmap.icon_notification_up_lollipop)
                        .setAutoCancel(false)
                        .setOngoing(true);
                Notification notification = builder.build(); // 获取构建好的Notification
                // Any exception while building or starting the notification is swallowed, so the
                // service keeps running without foreground status.
                startForeground(NOTIFICATION_ID, notification);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on every start, and EventBus throws if the same subscriber is
        // registered twice, hence the guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Runs on every start command as well as in onBind.
        createNotification();

        // START_STICKY asks the system to recreate the service after a kill; the intent is not
        // read, so a null intent does no harm.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.e("onDestroy UploadScheduleService ............");

        // The service is unregistered first so no new add, retry or give-up event arrives during
        // teardown.
        EventBus.getDefault().unregister(this);
        // 取消正在执行的上传任务
        for (Disposable disposable : mDisposableTaskMap.values()) {
            // Subscriptions are disposed, but their entries stay in the static map.
            disposable.dispose();
        }

        // 持久化需要执行的schedule
        UploadScheduleService.THIS.saveScheduleStatusBeforeServiceDestroy(new ArrayList<>(mRunningTaskMap.keySet()));

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = getSystemService(NotificationManager.class);
                // On O and above, the foreground notification is cancelled by its id.
                manager.cancel(NOTIFICATION_ID);
            } else {
                Intent intent = new Intent(getApplicationContext(), SlientUploadService.class);
                // Below O, a destroyed service immediately starts itself again.
                startService(intent);
            }
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding also tries to start the foreground notification, so a bound-only service gets
        // one too.
        createNotification();
        return mScheduleBinder;
    }

    /**
     * Gives bound clients the service instance itself, so they can call methods such as
     * addSchedule directly.
     */
    public class UploadScheduleBinder extends Binder {
        public SlientUploadService getService() {
            // java的内部类可以引用他外部类的成员
            return SlientUploadService.this;
        }

    }
}
