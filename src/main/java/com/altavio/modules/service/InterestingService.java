/*
 * Wraps the "interesting" endpoints behind one shared singleton. The enum constructor builds a
 * Retrofit client for InterestingModel once, and every method forwards its arguments to that
 * client. The paged list and search methods hand back the raw Retrofit Response, already
 * subscribed on the io scheduler and observed on the Android main thread, so callers check the
 * HTTP status themselves. Comment creation and the opened-city list go through RxApi.createApi
 * instead, and the delete call is mapped through the no-content response function.
 */
package com.altavio.modules.service;

import com.altavio.constant.C;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.network.RetrofitHelper;
import com.altavio.modules.network.model.InterestingModel;
import com.altavio.modules.network.param.CreateInterestingCommentParam;
import com.altavio.modules.network.response.CreateInterestingCommentResponse;
import com.altavio.modules.network.rx.ResponseFunction;
import com.altavio.modules.network.rx.RxApi;
import com.altavio.modules.pojo.City;
import com.altavio.modules.pojo.interesting.InterestingData;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * The single enum constant makes the constructor run once, so all callers share one
 * InterestingModel client.
 */
public enum InterestingService {
    THIS;

    /**
     * Set only in the constructor and read by every method below.
     */
    InterestingModel mInterestingModel;
    InterestingService() {
        mInterestingModel = RetrofitHelper.create("https://api.service.example", InterestingModel.class);
    }

    /**
     * The city id is sent as a string, and the page size is always C.Page.PAGE_SIZE rather than a
     * caller value.
     */
    public Observable<Response<PagingResponse<InterestingData>>> getInterestingData(int page, int city) {
        return mInterestingModel
                .getInterestingData(false, page, C.Page.PAGE_SIZE, String.valueOf(city))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Reuses the by-status endpoint with the status "wished"; getBeenToList differs only by
     * sending "joined".
     */
    public Observable<Response<PagingResponse<InterestingData>>> getWantToGoList(int page) {
        return mInterestingModel
                .getInterestingListByStatus("wished", page, C.Page.PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Response<PagingResponse<InterestingData>>> getBeenToList(int page) {
        return mInterestingModel
                .getInterestingListByStatus("joined", page, C.Page.PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Scheduling and response unwrapping are left to RxApi.createApi rather than set here.
     */
    public Observable<CreateInterestingCommentResponse> createInterestingComment(int id, CreateInterestingCommentParam param) {
        return RxApi.createApi(mInterestingModel.createInterestingComment(id, param));
    }

    /**
     * The model takes the keyword and city before paging, an order that differs from this method's
     * own parameters.
     */
    public Observable<Response<PagingResponse<InterestingData>>> searchInterestingData(int page, String keyword, int city) {
        return mInterestingModel
                .searchInterestingData(keyword, String.valueOf(city), page, C.Page.PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The no-content mapping comes after observeOn, so it runs on the main thread.
     */
    public Observable<ResponseBody> deleteWantToGo(int id) {
        return mInterestingModel
                .deleteWantToGo(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ResponseFunction.NoContentResponseFunction());
    }

    public Observable<List<City>> getInterestingOpenedCities() {
        return RxApi.createApi(mInterestingModel.getInterestingOpenedCities());
    }
}
