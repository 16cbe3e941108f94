/*
 * Declares thumb-up endpoints: a general rating returned as an Observable, and feed and story
 * ratings returned as Retrofit Calls.
 */
package com.altavio.modules.network.model;

import com.altavio.modules.network.param.RatingSubmit;
import com.altavio.modules.pojo.Rating;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface RatingModel {
    @POST("/hurray/api/v1/rating/")
    Observable<Response<Rating>> thumbUp(@Body RatingSubmit params);

    /**
     * A Call does nothing until the caller runs execute or enqueue, and its body is the Rating
     * itself, not a wrapped Response.
     */
    @POST("/feed/api/v1/record/{record_id}/rate/")
    Call<Rating> feedThumbUp(@Path("record_id") int record_id, @Body RatingSubmit params);

    @POST("/story/api/v1/behavior/{behavior_id}/rate/")
    Call<Rating> storyThumbUp(@Path("behavior_id") int behavior_id, @Body RatingSubmit params);
}
