/*
 * Declares the tag endpoints for bulk creation and search by name, each emitting the full HTTP
 * Response. The searches send no page parameter, so they get whatever page the server returns by
 * default.
 */
package com.altavio.modules.network.model;

import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.network.param.BulkCreateTagParam;
import com.altavio.modules.pojo.Tag;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * createTags and bulkCreateTags send identical requests, as do searchTagByName and
 * searchTagByNameObservable. Either method of a pair reaches the same endpoint with the same body
 * or query.
 */
public interface TagModel {

    /**
     * 批量创建标签
     *
     * @param params 批量创建参数
     */@POST("/tag/api/v1/tag/bulk_create/")
    Observable<Response<List<Tag>>> createTags(
            @Body BulkCreateTagParam params);

    /**
     * 搜索标签
     *
     * @param name 标签名
     */@GET("/tag/api/v1/tag/")
    Observable<Response<PagingResponse<Tag>>> searchTagByName(
            @Query("name") String name);

    /**
     * 搜索标签
     *
     * @param name 标签名
     */
    @GET("/tag/api/v1/tag/")
    Observable<Response<PagingResponse<Tag>>> searchTagByNameObservable(
            @Query("name") String name);
    /**
     * 批量创建标签
     *
     * @param params 批量创建参数
     */@POST("/tag/api/v1/tag/bulk_create/")
    Observable<Response<List<Tag>>> bulkCreateTags(
            @Body BulkCreateTagParam params);
}
