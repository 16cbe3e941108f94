package com.altavio.modules.network.model;

import com.altavio.modules.network.param.RatingSubmit;
import com.altavio.modules.pojo.Rating;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface RatingModel {
    /**
     * Posts the rating and returns the created Rating.
     */
    @POST("/hurray/api/v1/rating/")
    Observable<Response<Rating>> thumbUp(@Body RatingSubmit params);
}
