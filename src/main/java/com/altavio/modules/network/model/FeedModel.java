/*
 * Retrofit service for feed records, their type and tag lists, and a school's hierarchical tag
 * tree. Listing calls page with a max_position cursor plus a limit. They return RxJava Observables
 * of the full Response, so callers can read the HTTP status as well as the decoded body. Create
 * and update each come twice on one URL: a Call decoding a Note and an Observable decoding a
 * FeedRecord, so a path change must be made in both.
 */
package com.altavio.modules.network.model;

import com.altavio.modules.network.param.FeedRecordSubmit;
import com.altavio.modules.network.response.FeedRecordWrapper;
import com.altavio.modules.pojo.HierarchyTag;
import com.altavio.modules.pojo.Note;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.feed.Feed;
import com.altavio.modules.pojo.feed.FeedRecord;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface FeedModel {

    /**
     * Retrofit leaves a null created_by out of the query, so the list is then not filtered by
     * author; max_position carries the cursor returned with the previous page.
     */
    @GET("/v3/feed/record/")
    Observable<Response<Feed>> getFeedCombine(@Query("school_id") int schoolId, @Query("created_by") Integer created_by,
                                              @Query("max_position") String max_position, @Query("limit") int limit, @Query("ordering") String ordering);

    @POST("/feed/api/v1/record/")
    Call<com.altavio.modules.pojo.Note> submitFeed(@Body FeedRecordSubmit submitFeeds);

    @POST("/feed/api/v1/record/")
    Observable<Response<FeedRecord>> submitFeedRecord(@Body FeedRecordSubmit feedRecordSubmit);

    @PUT("/feed/api/v1/record/{feedId}/")
    Call<com.altavio.modules.pojo.Note> updateFeed(@Path("feedId") int feedId, @Body FeedRecordSubmit submitFeeds);

    @PUT("/feed/api/v1/record/{feedId}/")
    Observable<Response<FeedRecord>> updateFeedRecord(@Path("feedId") int feedId, @Body FeedRecordSubmit feedRecordSubmit);

    @GET("/v3/feed/record/{record_id}/")
    Observable<Response<FeedRecordWrapper>> getFeedById(@Path("record_id") Integer id);

    @GET("/v3/feed/record/")
    Observable<Response<Feed>> getFeedByLesson(@Query("school_id") int school_id, @Query("lesson_id") int lesson_id,
                                               @Query("max_position") String max_position, @Query("limit") int limit);

    /**
     * The record id is a String here, unlike the int ids that updateFeed and updateFeedRecord take
     * for the same path.
     */
    @DELETE("/feed/api/v1/record/{feedId}/")
    Call<Feed> deleteFeed(@Path("feedId") String feedId);

    /**
     * school_id is a String for this call, while the other school-scoped calls in this interface
     * send an int.
     */
    @GET("/feed/types/")
    Observable<Response<List<Tag>>> getInitFeedTypes(@Query("school_id") String schoolId);

    @GET("/tag/api/v1/tag_node/tree/")
    Observable<Response<List<HierarchyTag>>> getHierarchyTagBySchoolId(@Query("school_id") int schoolId);

    @GET("/feed/recommend_tags/")
    Observable<Response<List<Tag>>> getInitFeedTags(@Query("school_id") int schoolId);
}
