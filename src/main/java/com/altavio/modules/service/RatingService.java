/*
 * Submits a thumb-up rating on a feed or a story through one Retrofit client, starting each call
 * asynchronously and reporting back through the caller's DataCallback.
 */
package com.altavio.modules.service;

import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.RetrofitHelper;
import com.altavio.modules.network.model.RatingModel;
import com.altavio.modules.network.param.RatingSubmit;
import com.altavio.modules.pojo.Rating;

public enum RatingService {

    THIS;

    private RatingModel mRatingModel;

    RatingService() {
        mRatingModel = RetrofitHelper.create("https://api.school-platform.example", RatingModel.class);
    }

    /**
     * The id selects the feed being rated; the reply is delivered as a Rating.
     */
    public void feedSubmitRating(int id, RatingSubmit rating, DataCallback<Rating> dataCallback) {
        mRatingModel.feedThumbUp(id, rating).enqueue(dataCallback);
    }

    public void storySubmitRating(int id, RatingSubmit rating, DataCallback<Rating> dataCallback) {
        mRatingModel.storyThumbUp(id, rating).enqueue(dataCallback);
    }

}
