/*
 * Retrofit endpoints for report data keyed by a user id. Each call is paged by page and page_size.
 */
package com.altavio.modules.network.model;

import com.altavio.modules.pojo.analysis.Analysis;
import com.altavio.modules.pojo.analysis.ReadBookReportData;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AnalysisModel {
    /**
     * Returns a bare list with no count or next link to mark the last page.
     */
    @GET("/reporthub/v1/reports/read_report/")
    Observable<Response<List<ReadBookReportData>>> getReadBookReportList(@Query("user_id") int userId,
                                                                         @Query("page_size") int page_size,
                                                                         @Query("page") int page);


    /**
     * Same report service root, but each page request yields one Analysis object instead of a
     * list.
     */
    @GET("/reporthub/v1/reports/")
    Observable<Response<Analysis>> getParentAnalysisData(@Query("user_id") int user_id
            , @Query("page") int page
            , @Query("page_size") int page_size);
}
