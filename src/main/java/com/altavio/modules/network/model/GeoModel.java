/*
 * Declares the Retrofit endpoints for place lookup: a radius search around a coordinate, a keyword
 * search, and a reverse lookup of one coordinate. Each call returns an RxJava Observable that
 * emits the whole HTTP Response, so non-2xx statuses arrive as values the caller must check rather
 * than as errors.
 */
package com.altavio.modules.network.model;

import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.network.response.RecogniseGeoResponse;
import com.altavio.modules.pojo.Geo;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GeoModel {
    /**
     * The first argument is sent as the city query parameter whatever its Java name. Because
     * overseas is a boxed Integer, passing null makes Retrofit omit it from the query.
     */
    @GET("/geo/api/v1/search_around/")
    Observable<Response<PagingResponse<Geo>>> getGeo(
            @Query("city") String degree,
            @Query("longitude") double longitude,
            @Query("latitude") double latitude,
            @Query("overseas") Integer overseas,
            @Query("radius") int radius,
            @Query("sortrule") String sortrule,
            @Query("page") int page,
            @Query("page_size") int page_size,
            @Query("is_gcj02") boolean is_gcj02);

    @GET("/geo/api/v1/search_by_text/")
    Observable<Response<PagingResponse<Geo>>> getGeoByText(
            @Query("keyword") String keyword,
            @Query("city") String city,
            @Query("overseas") Integer overseas,
            @Query("page") int page,
            @Query("page_size") int page_size);

    /**
     * A null language is left out of the query, so the server gets only the two coordinates.
     */
    @GET("/geo/api/v1/regeo/")
    Observable<Response<RecogniseGeoResponse>> recognoseGeo(
            @Query("longitude") double longitude,
            @Query("latitude") double latitude,
            @Query("language") String language);
}
