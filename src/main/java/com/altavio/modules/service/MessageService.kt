package com.altavio.modules.service

import com.altavio.modules.network.RetrofitHelper
import com.altavio.modules.network.model.MessageModel
import com.altavio.modules.pojo.message.response.MessageResponse
import com.altavio.modules.pojo.message.response.TeacherUnreadMessageCountResponse
import com.altavio.modules.network.rx.RxApi
import com.altavio.utils.LetuUtils
import io.reactivex.Observable
import okhttp3.ResponseBody

/**
 * The message centre: unread counts and clearing them. The app name sent is this build's role
 * ("parent" or "teacher").
 */
object MessageService {
    private val messageModel = RetrofitHelper.create("https://api.service.example", MessageModel::class.java)

    private fun appName() = LetuUtils.getCurrentBuildRole().toLowerCase()

    fun getMessageList(): Observable<MessageResponse> = RxApi.createApi(messageModel.getMessageList(appName()))

    /**
     * Unread messages of the given summary types (all types when empty).
     */
    fun getAllUnreadCount(types: String): Observable<MessageModel.UnreadCount> =
            RxApi.createApi(messageModel.getAllUnreadCount(appName(), types))

    fun getTeacherAllUnreadCount(schoolId: Int): Observable<TeacherUnreadMessageCountResponse> =
            RxApi.createApi(messageModel.getTeacherAllUnreadCount(schoolId))

    /**
     * Clears the unread mark of every message of a type (for example "bulletin") in a school.
     */
    fun putClearMessageUnread(type: String, schoolId: Int): Observable<ResponseBody> =
            RxApi.createNoContentResponseApi(messageModel.putClearMessageUnread(appName(), type, schoolId))

    /**
     * Marks one report notification read.
     */
    fun clearReportUnread(notificationId: Int): Observable<ResponseBody> =
            RxApi.createNoContentResponseApi(messageModel.clearReportUnread(notificationId))
}
