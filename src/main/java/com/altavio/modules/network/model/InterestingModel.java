/*
 * Declares the discovery-event endpoints: a paged list, search and per-user lists of events, the
 * cities that have events, removing a wish, and posting a rating. Every call wraps the HTTP
 * Response in an Observable, so callers read the status and body themselves. Paged calls take page
 * and page_size and return a PagingResponse.
 */
package com.altavio.modules.network.model;

import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.network.param.CreateInterestingCommentParam;
import com.altavio.modules.network.response.CreateInterestingCommentResponse;
import com.altavio.modules.pojo.City;
import com.altavio.modules.pojo.interesting.InterestingData;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface InterestingModel {
    /**
     * city_ids is a single string, so several ids must already be joined by the caller.
     * searchInterestingData uses the same path but filters by title instead of expiry.
     */
    @GET("/discovery/api/v1/event/")
    Observable<Response<PagingResponse<InterestingData>>> getInterestingData(
            @Query("is_expired") boolean is_expired,
            @Query("page") int page,
            @Query("page_size") int page_size,
            @Query("city_ids") String city_ids);

    @GET("/discovery/api/v1/city/")
    Observable<Response<List<City>>> getInterestingOpenedCities();

    @GET("/discovery/api/v1/event/")
    Observable<Response<PagingResponse<InterestingData>>> searchInterestingData(
            @Query("title") String text,
            @Query("city_ids") String city_ids,
            @Query("page") int page,
            @Query("page_size") int page_size);

    @GET("/discovery/api/v1/event/mine/")
    Observable<Response<PagingResponse<InterestingData>>> getInterestingListByStatus(
            @Query("status") String status,
            @Query("page") int page,
            @Query("page_size") int page_size);

    /**
     * The body stays a raw ResponseBody, so success is judged by the status code alone.
     */
    @DELETE("/discovery/api/v1/event/{id}/wish/")
    Observable<Response<ResponseBody>> deleteWantToGo(@Path("id") int interesting_id);

    @POST("/discovery/api/v1/event/{interesting_id}/rate/")
    Observable<Response<CreateInterestingCommentResponse>> createInterestingComment(@Path("interesting_id") int interesting_id, @Body CreateInterestingCommentParam param);

}
