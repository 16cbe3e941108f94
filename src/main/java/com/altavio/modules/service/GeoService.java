/*
 * Searches for places near a coordinate or by text and recognises the place at a coordinate,
 * through a Retrofit model held by an enum singleton. Each method maps its arguments onto one
 * model call and returns it wrapped by RxApi. The two search methods page their results with
 * C.Page.PAGE_SIZE.
 */
package com.altavio.modules.service;

import com.altavio.constant.C;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.network.RetrofitHelper;
import com.altavio.modules.network.model.GeoModel;
import com.altavio.modules.network.response.RecogniseGeoResponse;
import com.altavio.modules.network.rx.RxApi;
import com.altavio.modules.pojo.Geo;

import io.reactivex.Observable;

public enum GeoService {
    THIS;

    private GeoModel mGeoModel;

    GeoService() {
        mGeoModel = RetrofitHelper.create("https://api.campus.example", GeoModel.class);
    }

    /** 搜索周边地点 */
    public Observable<PagingResponse<Geo>> searchAround(double latitude, double longitude, String name,
                                                                 Boolean sensor, int page) {
        return RxApi.createApi(
                mGeoModel.getGeo(name,
                        latitude,
                        longitude,
                        sensor != null ? sensor ? 1 : 0 : null,
                        10000,
                        "distance",
                        page,
                        C.Page.PAGE_SIZE,
                        true));
    }

    /**
     * 根据文字搜索地点
     */
    public Observable<PagingResponse<Geo>> searchByText(String text, String city, Boolean isFuzzy, int page) {
        return RxApi.createApi(
                mGeoModel.getGeoByText(
                        text,
                        city,
                        isFuzzy != null ? isFuzzy ? 1 : 0 : null,
                        page,
                        C.Page.PAGE_SIZE)
        );
    }

    /** 搜索当前地点 */
    public Observable<RecogniseGeoResponse> recogniseGeo(double latitude, double longitude, String name) {
        // Does no paging; only the coordinate and the name are sent.
        return RxApi.createApi(
                mGeoModel.recognoseGeo(latitude, longitude, name));
    }
}
