/*
 * Single Retrofit call that pages through discovery articles and wraps them in PagingResponse with
 * count and next/previous links.
 */
package com.altavio.modules.network.model;

import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.pojo.Article;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ArticleModel {
    @GET("/discovery/api/v1/article/")
    Observable<Response<PagingResponse<Article>>> getTodayArticles(@Query("page") int page
            , @Query("page_size") int page_size);
}
