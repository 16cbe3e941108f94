/*
 * Declares Retrofit calls for unread notification counts, the notification summary list, and
 * clearing unread marks. Unread counts come from two endpoints: a summary count filtered by
 * app_name and types, and a teacher count scoped to one school. Clearing works either as a DELETE
 * on the summary with app, type and school as query parameters, or as a PUT on a single
 * notification id.
 */
package com.altavio.modules.network.model

import com.altavio.modules.pojo.message.response.MessageResponse
import com.altavio.modules.pojo.message.response.TeacherUnreadMessageCountResponse
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface MessageModel {
    /**
     * Holds the single count returned by getAllUnreadCount, starting at 0 until a reply fills it.
     */
    class UnreadCount {
        var unread_count: Int = 0
    }

    /**
     * 获取未读消息数量
     */
    @GET("/notification/api/v1/summary/unread_count/")
    fun getAllUnreadCount(
        @Query("app_name") appName: String,
        @Query("types") types: String
    ): Observable<Response<UnreadCount>>

    /**
     * 获取未读消息数量
     */
    @GET("/v2/teachers/notifications/count/")
    fun getTeacherAllUnreadCount(
        @Query("school_id") school_id: Int
    ): Observable<Response<TeacherUnreadMessageCountResponse>>

    /**
     * 获取消息列表，官方消息、报告消息
     */
    @GET("/notification/api/v1/summary/")
    fun getMessageList(
        @Query("app_name") appName: String
    ): Observable<Response<MessageResponse>>

    /**
     * 取消对某一条消息的所有未读
     */
    @DELETE("/notification/api/v1/summary/clear/")
    fun putClearMessageUnread(
        @Query("app_name") app: String,
        @Query("type") type: String,
        @Query("school_id") schoolId: Int
    ): Observable<Response<ResponseBody>>

    /**
     * 清除某条报告通知的未读
     * 这里使用的是 notification id。
     */
    @PUT("/notification/api/v1/notification/{notification_id}/set_read/")
    fun clearReportUnread(@Path("notification_id") notification_id: Int): Observable<Response<ResponseBody>>
}
