/*
 * Declares the Retrofit endpoints for parent and teacher timelines, daily reading logs, likes,
 * comments, pinned ("top") records and tag suggestions, and each returns an RxJava Observable of a
 * Retrofit Response. Both timelines page the same way: the caller passes a max_position string and
 * a limit, and each page comes back as a TimelineResponse. Liking, commenting and deleting a
 * comment put a role string into the {role} path segment, so one method serves both roles. Pinned
 * records are listed, created and deleted through the same /ascendio/v1/tops/ path, and the delete
 * names its target by obj_id, obj_label and school_id. TimelineTeacherQueryFilter keeps the
 * teacher-timeline filter values together in one Serializable object.
 */
package com.altavio.modules.network.model;

import com.altavio.modules.network.param.TimelineCommentSubmit;
import com.altavio.modules.network.param.TimelineLikeSubmit;
import com.altavio.modules.network.param.TimelineReadSubmit;
import com.altavio.modules.network.param.TimelineTopSubmit;
import com.altavio.modules.network.response.BookReadLogResponse;
import com.altavio.modules.network.response.TimelineCommentSubmitResponse;
import com.altavio.modules.network.response.TimelineLikeSubmitResponse;
import com.altavio.modules.network.response.TimelineReadSubmitResponse;
import com.altavio.modules.network.response.TimelineResponse;
import com.altavio.modules.network.response.TimelineTopSubmitResponse;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.top.TopResponse;
import com.altavio.modules.pojo.unread.StoryUnReadCount;

import io.reactivex.Observable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * With RxJava's Retrofit adapter, an Observable<Response<T>> emits a Response for any HTTP status,
 * so an error status arrives as a value rather than through onError. Callers must check
 * isSuccessful() before using body(), and only transport or conversion failures reach onError.
 * Query arguments passed as null are left out of the URL, which makes the boxed Integer and String
 * filters optional; primitive int arguments such as limit and school_id are always sent.
 */
public interface TimelineModel {
    /**
     * 家长 - 家长时间线
     *
     * @param filter_user
     * @param children_scope
     * @param object_labels
     * @param created_by_role
     * @param created_at_start
     * @param created_at_end
     * @param max_position
     * @param limit
     * @param order_type
     * @return
     */
    @GET("/turner/v1/timelines/parent/")
    Observable<Response<TimelineResponse>> getParentTimeline(@Query("filter_users") String filter_user,
                                                             @Query("children_scope") String children_scope,
                                                             @Query("object_labels") String object_labels,
                                                             @Query("created_by_role") String created_by_role,
                                                             @Query("created_at_start") String created_at_start,
                                                             @Query("created_at_end") String created_at_end,
                                                             @Query("max_position") String max_position,
                                                             @Query("limit") int limit,
                                                             @Query("ordering") String order_type);

    /**
     * Takes the same children_scope as getParentTimeline, but uses a single position string
     * instead of max_position and limit, and returns a StoryUnReadCount rather than a page of
     * items; a null position is dropped from the query.
     */
    @GET("/turner/v1/timelines/parent/count/")
    Observable<Response<StoryUnReadCount>> getParentTimelineUnReadCount(@Query("children_scope") String children_scope,
                                                                        @Query("position") String position);

    /**
     * 获取每日阅读记录
     *
     * @param dailyReadLogId
     * @return
     */
    @GET("/reading/api/v1/readlogs/daily/{daily_read_log_id}/")
    Observable<Response<BookReadLogResponse>> getBookReadLogById(@Path("daily_read_log_id") String dailyReadLogId);

    /**
     * 家长 - 已读
     *
     * @param submit
     * @return
     */
    @POST("/turner/v1/timelines/read/")
    Observable<Response<ArrayList<TimelineReadSubmitResponse>>> submitRead(@Body TimelineReadSubmit submit);

    /**
     * 家长 - 点赞
     *
     * @param like_label
     * @param school_id
     * @param like_object
     * @return
     */
    @POST("/turner/v1/timelines/{role}/like/")
    Observable<Response<TimelineLikeSubmitResponse>> submitLike(@Path("role") String like_label,
                                                                @Query("school_id") String school_id,
                                                                @Body TimelineLikeSubmit like_object);

    /**
     * 家长 - 评论
     *
     * @param comment_title
     * @param school_id
     * @param comment_object
     * @return
     */
    @POST("/turner/v1/timelines/{role}/comment/")
    Observable<Response<TimelineCommentSubmitResponse>> submitComment(@Path("role") String comment_title,
                                                                      @Query("school_id") String school_id,
                                                                      @Body TimelineCommentSubmit comment_object);

    /**
     * 教师 - 删除记录
     *
     * @param docId
     * @return
     */
    @DELETE("/remembrall/v1/records/{record_id}/")
    Observable<Response<ResponseBody>> deleteNewRecord(@Path("record_id") String docId);

    /**
     * 教师 - 时间线
     *
     * @param school_id
     * @param class_id
     * @param teacher_id
     * @param student_id
     * @param labels
     * @param template_id
     * @param record_categorys
     * @param created_by_id
     * @param created_at_start
     * @param created_at_end
     * @param order_type
     * @param max_position
     * @param limit
     * @return
     */
    @GET("/turner/v1/timelines/teacher/")
    Observable<Response<TimelineResponse>> getTeacherTimeline(@Query("school_id") int school_id,
                                                               @Query("class_id") Integer class_id,
                                                               @Query("teacher_id") Integer teacher_id,
                                                               @Query("student_id") Integer student_id,
                                                               @Query("tag_id") Integer labels,
                                                               @Query("template_id") Integer template_id,
                                                               @Query("record_categories") String record_categorys,
                                                               @Query("created_by") Integer created_by_id,
                                                               @Query("created_at_start") String created_at_start,
                                                               @Query("created_at_end") String created_at_end,
                                                               @Query("created_by_role") String order_type,
                                                               @Query("max_position") String max_position,
                                                               @Query("limit") int limit);

    /**
     * 教师 - 教师时间线
     *
     * @param school_id
     * @param max_position
     * @param limit
     * @return
     */
    @GET("/turner/v1/timelines/teacher/top_rated/")
    Observable<Response<TimelineResponse>> getTeacherTopRatedTimeline(@Query("school_id") int school_id,
                                                                      @Query("max_position") String max_position,
                                                                      @Query("limit") int limit);

    /**
     * 教师 - 置顶记录 - 获取置顶列表
     *
     * @param schoolId
     * @return
     */
    @GET("/ascendio/v1/tops/")
    Observable<Response<ArrayList<TopResponse>>> getTopTimeline(@Query("school_id") int schoolId);

    /**
     * 教师 - 置顶记录 - 新建置顶
     *
     * @param recordBody
     * @return
     */
    @POST("/ascendio/v1/tops/")
    Observable<Response<TimelineTopSubmitResponse>> submitTop(@Body TimelineTopSubmit recordBody);

    /**
     * 教师 - 置顶记录 - 删除置顶
     *
     * @param objId
     * @param objLabel
     * @param schoolId
     * @return
     */
    @HTTP(method = "DELETE", path = "/ascendio/v1/tops/", hasBody = true)
    Observable<Response<ResponseBody>> deleteTop(@Query("obj_id") String objId,
                                                 @Query("obj_label") String objLabel,
                                                 @Query("school_id") int schoolId);

    /**
     * 标签选择
     *
     * @return
     */
    @GET("/feed/recommend_tags/")
    Observable<Response<List<Tag>>> getInitTeacherTags(@Query("school_id") int school_id);

    /**
     * Unlike getInitTeacherTags, which needs a school_id, this takes no arguments: the
     * name=behavior_recommend query is fixed in the relative URL and Retrofit sends it as written,
     * so every call asks for the same named tag list.
     */
    @GET("/tag/api/v1/named_tag_list/tags/?name=behavior_recommend")
    Observable<Response<List<Tag>>> getInitParentTags();

    /**
     * 时间线删除评论
     *
     * @param role        角色类型，教师，家长
     * @param commentId
     * @param objectId
     * @param objectLabel
     * @return
     */
    @DELETE("/turner/v1/timelines/{role}/comment/{comment_id}/")
    Observable<Response<ResponseBody>> deleteComment(@Path("role") String role,
                                                     @Path("comment_id") int commentId,
                                                     @Query("object_id") String objectId,
                                                     @Query("object_label") String objectLabel);

    /**
     * Groups the optional teacher-timeline filters so they can be kept or handed on as one
     * Java-serializable value. Each field lines up with one argument of getTeacherTimeline.
     * school_id, max_position and limit are not in it and must be supplied separately. The Integer
     * fields stay null when unset, and a null filter is omitted from the query once it is passed
     * to that method.
     */
    class TimelineTeacherQueryFilter implements Serializable {
        /**
         * Null means no class filter; a primitive int could not express "unset".
         */
        public Integer class_id;
        public Integer teacher_id;
        /**
         * Lines up with getTeacherTimeline's labels argument, whose query key is tag_id.
         */
        public Integer tag_id;
        /**
         * Spelled as the getTeacherTimeline argument record_categorys; the query key that argument
         * feeds is record_categories.
         */
        public String record_categorys;
        /**
         * Lines up with the created_by_id argument, which is sent under the created_by key.
         */
        public Integer created_by;
        /**
         * Lines up with the getTeacherTimeline argument named order_type, which Retrofit sends as
         * created_by_role.
         */
        public String created_by_role;
        /**
         * This bound and created_at_end are plain strings forwarded as created_at_start and
         * created_at_end; no date format is checked or parsed here.
         */
        public String created_at_start;
        public String created_at_end;
        /**
         * Boxed like the other id filters, so null leaves the student_id query out.
         */
        public Integer student_id;
        public Integer template_id;
    }
}
