/*
 * Declares the sign-in endpoints: requesting a phone verification code, signing in and binding a
 * phone. Each posts a parameter object converted to the request body and emits the full HTTP
 * Response.
 */
package com.altavio.modules.network.model;

import com.altavio.modules.network.param.BindPhoneParam;
import com.altavio.modules.network.param.GetVerifyCodeParam;
import com.altavio.modules.network.param.LoginParam;
import com.altavio.modules.network.response.BindPhoneResponse;
import com.altavio.modules.network.response.GetVerifyCodeResponse;
import com.altavio.modules.network.response.LoginResponse;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LoginModel {

    /**
     * Uses a different path prefix from the two sso calls below but the same base URL.
     */
    @POST("/tie/api/v1/mobilephone/verification/")
    Observable<Response<GetVerifyCodeResponse>> getVerifyCode(@Body GetVerifyCodeParam param);

    @POST("/org/sso/signin/")
    Observable<Response<LoginResponse>> login(@Body LoginParam param);

    @POST("/org/sso/bind/phone/")
    Observable<Response<BindPhoneResponse>> bindPhone(@Body BindPhoneParam param);

}
