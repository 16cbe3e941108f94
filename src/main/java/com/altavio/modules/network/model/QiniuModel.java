/*
 * Declares two upload-token requests that post the same parameter type and expect the same
 * response, differing only in path prefix.
 */
package com.altavio.modules.network.model;

import com.altavio.modules.network.param.GetQiniuTokenParam;
import com.altavio.modules.network.response.GetQiniuTokenResponse;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface QiniuModel {
    @POST("/api/v1/files/qiniu/token/")
    Observable<Response<GetQiniuTokenResponse>> getToken(@Body GetQiniuTokenParam param);

    /**
     * Sends the same body as getToken, but under the /bos prefix.
     */
    @POST("/bos/api/v1/files/qiniu/token/")
    Observable<Response<GetQiniuTokenResponse>> getTokenObserable(@Body GetQiniuTokenParam param);

}
