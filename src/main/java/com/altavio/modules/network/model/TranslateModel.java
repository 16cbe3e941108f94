/*
 * Posts a TranslateTextParam as the request body to the translation endpoint and emits the parsed
 * TranslateTextReaponse inside a Retrofit Response.
 */
package com.altavio.modules.network.model;

import com.altavio.modules.network.param.TranslateTextParam;
import com.altavio.modules.network.response.TranslateTextReaponse;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface TranslateModel {

    @POST("/rosetta/api/v1/translation/")
    Observable<Response<TranslateTextReaponse>> translateText(@Body TranslateTextParam param);
}
