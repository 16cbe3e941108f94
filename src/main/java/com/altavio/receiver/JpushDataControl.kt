/*
 * Holds the extras of the latest push and a weak handle to the foreground activity, and acts on
 * them in two ways. When a notification is tapped, handlePushSkip picks an entry of
 * NotificationSkip's map by the extras' target_label, opens it and then clears the extras. When a
 * push arrives, handleParentPush or handleTeacherPush maps the same label to EventBus posts that
 * refresh red points, unread counts or lists. Each path does nothing until setCurrentActivity has
 * supplied an activity that is still alive and jpushExtra has been set.
 */
package com.altavio.receiver

import android.app.Activity
import com.altavio.common.EventMessage
import com.altavio.modules.event.message.RefreshTeacherAbsenceDataListEvent
import com.altavio.modules.event.message.TeacherMessageFragmentUnreadCountEvent
import com.altavio.modules.pojo.notification.JpushExtra
import com.altavio.service.websocket.push.NotificationSkip
import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference

/**
 * @ Description 用来存储和操作极光推送的数据以及相关的类
 */
object JpushDataControl {

    /**
     * Shared by all three handlers; only handlePushSkip resets it to null, so the arrival handlers
     * leave the same extras in place for a later tap.
     */
    var jpushExtra: JpushExtra? = null               //极光推送自定义键值
    /**
     * Weak, so that this process-wide object does not keep a finished activity alive.
     */
    private var mCurrentActivity: WeakReference<Activity>? = null

    fun setCurrentActivity(currentActivity: WeakReference<Activity>) {
        this.mCurrentActivity = currentActivity
    }

    /**
     * Null both before any activity is set and after the referenced one has been
     * garbage-collected.
     */
    fun getCurrentActivity():Activity?{
        return mCurrentActivity?.get()
    }

    /**
     * 点击通知栏 - 进入相关Activity
     */
    fun handlePushSkip() {
        if (getCurrentActivity() == null) return
        if (jpushExtra == null) return

        val notificationSkip = NotificationSkip(getCurrentActivity()!!, jpushExtra!!)

        var key: String? = jpushExtra!!.target_label
        // A missing label takes the same "other" entry as labels outside the list below; for
        // example "gallery" also opens "other".
        if (key == null) key = "other"

        try {
            if (key == "dailyreadlog" || key == "bulletin" || key == "absence" || key == "lesson"
                    || key == "letter" || key == "record" || key == "report" || key == "class_invitation" || key == "kith_invitation"
                    || key == "join_school_application" || key == "user" || key == "class" || key == "entrustment" || key == "dailystate") {

                // If the map has no entry for the key, the safe call opens nothing.
                notificationSkip.getmap()[key]?.openActivity()
            } else {
                notificationSkip.getmap()["other"]?.openActivity()
            }
        } catch (e: Exception) {
            Logger.e(e.message ?: "")
        }

        // Also runs after the catch, so a tap is consumed once even when opening fails; the early
        // returns above leave the extras untouched.
        jpushExtra = null
    }

    /**
     * 家长收到推送消息时进行的操作
     */
    fun handleParentPush() {
        //没有当前Activity时不做处理
        if (getCurrentActivity() == null) return
        val jpushExtra: JpushExtra = jpushExtra ?: return
        val key: String = jpushExtra.target_label ?: return

        when (key) {
            //日志、成长记录只在评分、回复、评论时刷新红点
            "dailyreadlog", "record" -> {
                // For example, a "record" push whose action is "view" posts no event; only rating,
                // reply or comment refresh the red point.
                if (this.jpushExtra?.action == "rating" || this.jpushExtra?.action == "reply" || this.jpushExtra?.action == "comment") {
                    EventBus.getDefault().post(EventMessage("parent.main.refresh.message.red.point"))
                }
            }

            "bulletin", "absence", "lesson", "letter", "school", "class_invitation", "kith_invitation", "gallery", "user", "class", "entrustment", "dailystate" -> {
                EventBus.getDefault().post(EventMessage("parent.main.refresh.message.red.point"))
            }

            "report" -> {
                EventBus.getDefault().post(EventMessage("parent.main.refresh.message.red.point"))
                // Report alone posts a second event besides the red-point refresh.
                EventBus.getDefault().post(EventMessage("refresh_message_data_center"))
            }
        }

    }

    /**
     * 老师收到推送消息时进行的操作
     */
    fun handleTeacherPush() {
        //没有当前Activity时不做处理
        if (getCurrentActivity() == null) return
        val jpushExtra: JpushExtra = jpushExtra ?: return
        val key: String = jpushExtra.target_label ?: return

        // Labels missing from this list, such as "lesson" or "user", post nothing for teachers,
        // although the parent handler reacts to them.
        when (key) {
            //日志、成长记录只在评分、回复、评论时刷新未读数
            "dailyreadlog", "record" -> {
                if (this.jpushExtra?.action == "rating" || this.jpushExtra?.action == "reply" || this.jpushExtra?.action == "comment") {
                    EventBus.getDefault().post(TeacherMessageFragmentUnreadCountEvent())
                }
            }
            "bulletin", "letter", "school", "class_invitation", "join_school_application", "class", "dailystate" -> {
                EventBus.getDefault().post(TeacherMessageFragmentUnreadCountEvent())
            }
            "absence" -> {
                EventBus.getDefault().post(TeacherMessageFragmentUnreadCountEvent())
                // Absence is the only label here that also reloads the teacher's absence list
                // besides the unread count.
                EventBus.getDefault().post(RefreshTeacherAbsenceDataListEvent())
            }
            "report" -> {
                EventBus.getDefault().post(TeacherMessageFragmentUnreadCountEvent())
            }
        }
    }


}
