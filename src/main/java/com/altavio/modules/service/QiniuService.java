/*
 * Requests a token by sending the given parameters through a Retrofit model, and returns the
 * response as an Observable built by RxApi.createApi.
 */
package com.altavio.modules.service;

import com.altavio.modules.network.RetrofitHelper;
import com.altavio.modules.network.model.QiniuModel;
import com.altavio.modules.network.param.GetQiniuTokenParam;
import com.altavio.modules.network.response.GetQiniuTokenResponse;
import com.altavio.modules.network.rx.RxApi;

import io.reactivex.Observable;

public enum QiniuService {
    THIS;

    /**
     * Retrofit client created once with the enum constant and used only by getToken.
     */
    private QiniuModel mQiniuModel = RetrofitHelper.create("https://files.service.example", QiniuModel.class);

    public Observable<GetQiniuTokenResponse> getToken(GetQiniuTokenParam param){
        return RxApi.createApi(mQiniuModel.getToken(param));
    }

}
