/*
 * Declares the notification endpoints: paged lists, unread counts, clearing unread items and
 * fetching the object a notification points to, filtered either by target labels or by actions.
 * The two list calls return NotificationData directly, so a non-2xx status surfaces as an
 * Observable error. The other calls wrap the Response and leave status checks to the caller.
 */
package com.altavio.modules.network.model;

import com.altavio.modules.pojo.notification.NotificationData;
import com.altavio.modules.view.common.absence.pojo.AbsenceCount;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface NotificationModel {
    /**
     * target_labels and app_name are plain strings, and passing null for either makes Retrofit
     * drop that parameter.
     */
    @GET("/v3/notification/")
    Observable<NotificationData> getNotifications(
            @Query("target_labels") String target_labels,
            @Query("page") int page,
            @Query("page_size") int pageSize,
            @Query("app_name") String app_name,
            @Query("org_id") int org_id);

    @GET("/v3/notification/")
    Observable<NotificationData> getNotificationsByAction(
            @Query("actions") String actions,
            @Query("page") int page,
            @Query("page_size") int pageSize,
            @Query("org_id") int org_id);

    @GET("/notification/api/v1/notification/count/")
    Observable<Response<Integer>> getNotificationCounts(
            @Query("target_labels") String notification_types,
            @Query("unread") boolean unread,
            @Query("org_id") int org_id);


    /**
     * Uses the same path as getNotificationCounts but filters by actions instead of target labels.
     */
    @GET("/notification/api/v1/notification/count/")
    Observable<Response<Integer>> getNotificationCountsByAction(
            @Query("actions") String notification_actions,
            @Query("unread") boolean unread,
            @Query("org_id") int org_id);

    /**
     * The target is returned unparsed, so the caller decides how to read it and must close the
     * body.
     */
    @GET("/notification/api/v1/notification/target/")
    Observable<Response<okhttp3.ResponseBody>> getNotificationTargetData(
            @Query("org_id") int org_id,
            @Query("target_id") String target_id,
            @Query("target_label") String target_label,
            @Query("source_id") String source_id,
            @Query("source_label") String source_label);

    @DELETE("/notification/api/v1/notification/clear/?unread=true")
    Observable<Response<ResponseBody>> clearUnreadNotifications(
            @Query("org_id") int org_id,
            @Query("target_labels") String notification_types);

    /**
     * Unlike the other two clear calls, this one sends no org_id, only the single target.
     */
    @DELETE("/notification/api/v1/notification/clear/?unread=true")
    Observable<Response<ResponseBody>> clearNotificationById(
            @Query("target_id") int target_id,
            @Query("target_label") String target_label);

    /**
     * Uses the same fixed unread=true path as the two calls above but selects by actions.
     */
    @DELETE("/notification/api/v1/notification/clear/?unread=true")
    Observable<Response<ResponseBody>> clearUnreadNotificationsByAction(
            @Query("org_id") int org_id,
            @Query("actions") String notification_actions);

    @GET("/teachers/notifications/count/")
    Observable<Response<NotificationCountWithTeacher>> getNotificationCountWithTeacher(
            @Query("school_id") int school_id,
            @Query("target_labels") String target_labels,
            @Query("unread") boolean unread,
            @Query("role") String role);

    @GET("/attendance/api/v1/absence/pending_count/")
    Observable<Response<AbsenceCount>> getUnHandleAbsentsCount(
            @Query("school_id") int school_id
    );


    /**
     * Carries the three counts returned by getNotificationCountWithTeacher in one object.
     */
    class NotificationCountWithTeacher {
        public int notification_count;
        public int absence_pending_count;
        public int unread_letters_count;
    }
}
