/*
 * Declares the search endpoints. Most share /search/api/v2/search/ and differ by the selector they
 * send: a record type, free text q, a tag_id or a whole map. They also send a type, a scope
 * (school_id or user_id), paging, and the pre_tag and post_tag strings. Results are typed by
 * audience as TeacherSearch, BookSearch, NotificationSearch or ParentSearch. One more call fetches
 * the source record behind a hit as a raw body. Each call emits the full HTTP Response.
 */
package com.altavio.modules.network.model;

import com.altavio.modules.pojo.org.User;
import com.altavio.modules.pojo.search.book.BookSearch;
import com.altavio.modules.pojo.search.notification.NotificationSearch;
import com.altavio.modules.pojo.search.parent.ParentSearch;
import com.altavio.modules.pojo.search.teacher.TeacherSearch;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface SearchModel {
    /**
     * 按记录类型搜索
     *
     * @param record_type 记录类型
     * @param type        搜索类型
     * @param school_id   学校 ID
     */
    @GET("/search/api/v2/search/")
    Observable<Response<TeacherSearch>> teacherSearchByType(
            @Query("record_type") String record_type,
            @Query("is_behavior") Integer is_behavior,
            @Query("type") String type,
            @Query("school_id") int school_id,
            @Query("page") int page,
            @Query("page_size") int page_size,
            @Query("pre_tag") String pre_tag,
            @Query("post_tag") String post_tag);

    /**
     * 老师搜索同事
     *
     * @param school_id 学校 ID
     * @param name      姓名关键字
     */

    @GET("/org/api/v1/school/{school_id}/users/lite/")
    Observable<Response<List<User>>> teacherSearchPerson(
            @Path("school_id") int school_id,
            @Query("name") String name
    );

    /**
     * 老师搜索数据
     *
     * @param q         关键字
     * @param type      搜索类型
     * @param school_id 学校 ID
     */

    @GET("/search/api/v2/search/")
    Observable<Response<TeacherSearch>> teacherSearchByText(
            @Query("q") String q,
            @Query("type") String type,
            @Query("school_id") int school_id,
            @Query("page") int page,
            @Query("page_size") int page_size,
            @Query("pre_tag") String pre_tag,
            @Query("post_tag") String post_tag);


    /**
     * Builds the same request as teacherSearchByText with tag_id in place of q, so results are
     * selected by tag rather than by text.
     */
    @GET("/search/api/v2/search/")
    Observable<Response<TeacherSearch>> teacherSearchByTag(
            @Query("tag_id") int tag_id,
            @Query("type") String type,
            @Query("school_id") int school_id,
            @Query("page") int page,
            @Query("page_size") int page_size,
            @Query("pre_tag") String pre_tag,
            @Query("post_tag") String post_tag);

    /**
     * Carries no school or user scope: only text, type, paging and the pre_tag and post_tag
     * strings.
     */
    @GET("/search/api/v2/search/")
    Observable<Response<BookSearch>> bookSearchByText(
            @Query("q") String q,
            @Query("type") String type,
            @Query("page") int page,
            @Query("page_size") int page_size,
            @Query("pre_tag") String pre_tag,
            @Query("post_tag") String post_tag);


    /**
     * Every parameter comes from the map, so the caller must supply keys such as q and type
     * itself. A null key or value in the map makes Retrofit fail the request.
     */
    @GET("/search/api/v2/search/")
    Observable<Response<NotificationSearch>> notificationSearchByText(
            @QueryMap Map<String, String> params);

    /**
     * user_id is a String here, while other calls take an int school_id. A null user_id is omitted
     * from the query.
     */
    @GET("/search/api/v2/search/")
    Observable<Response<ParentSearch>> parentSearchByText(
            @Query("q") String q,
            @Query("type") String type,
            @Query("user_id") String user_id,
            @Query("page") int page,
            @Query("page_size") int page_size,
            @Query("pre_tag") String pre_tag,
            @Query("post_tag") String post_tag);

    /**
     * Builds the same request as parentSearchByText with tag_id in place of q.
     */
    @GET("/search/api/v2/search/")
    Observable<Response<ParentSearch>> parentSearchByTag(
            @Query("tag_id") int tag_id,
            @Query("type") String type,
            @Query("user_id") String user_id,
            @Query("page") int page,
            @Query("page_size") int page_size,
            @Query("pre_tag") String pre_tag,
            @Query("post_tag") String post_tag);


    /**
     * id and school_id are boxed, so either may be null and is then left out of the query.
     */
    @GET("/search/api/v2/original/")
    Observable<Response<ResponseBody>> getSearchOriginalData(
            @Query("type") String type,
            @Query("id") Integer id,
            @Query("school_id") Integer school_id);
}
