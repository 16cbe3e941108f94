/*
 * Builds the request parameters for the login flows and sends them through one LoginModel client.
 * The flows are requesting a verification code, phone-code login, third-party login and binding a
 * phone number. Every call goes through RxApi.createApi. Only getVerifyCode adds its own io and
 * main-thread schedulers on top. The three login and bind calls tag the request with the
 * lowercased build role as app_name.
 */
package com.altavio.modules.service;

import com.altavio.modules.network.RetrofitHelper;
import com.altavio.modules.network.model.LoginModel;
import com.altavio.modules.network.param.BindPhoneParam;
import com.altavio.modules.network.param.GetVerifyCodeParam;
import com.altavio.modules.network.param.LoginParam;
import com.altavio.modules.network.response.BindPhoneResponse;
import com.altavio.modules.network.response.GetVerifyCodeResponse;
import com.altavio.modules.network.response.LoginResponse;
import com.altavio.modules.network.rx.RxApi;
import com.altavio.utils.LetuUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public enum LoginService {
    THIS;

    LoginModel mLoginModel;

    LoginService() {
        mLoginModel = RetrofitHelper.create("https://api.service.example", LoginModel.class);
    }

    /**
     * The prefix and number are sent as given, and the schedulers are added after RxApi.createApi
     * wraps the call.
     */
    public Observable<GetVerifyCodeResponse> getVerifyCode(String prefix, String phoneNumber) {
        GetVerifyCodeParam param = new GetVerifyCodeParam();
        param.global_prefix = prefix;
        param.phone_number = phoneNumber;
        return RxApi
                .createApi(mLoginModel.getVerifyCode(param))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Phone login and thirdPartyLogin hit the same endpoint. Here the provider is fixed to
     * "mobilephone", and the prefix, number and code are all filled in.
     */
    public Observable<LoginResponse> login(String prefix, String phoneNumber, String code) {
        LoginParam param = new LoginParam();
        param.app_name = LetuUtils.getCurrentBuildRole().toLowerCase();
        param.code = code;
        param.phone_global_prefix = prefix;
        param.phone_number = phoneNumber;
        param.provider = "mobilephone";
        return RxApi.createApi(mLoginModel.login(param));
    }

    /**
     * The phone fields are left unset, so the provider string and code alone identify the account.
     */
    public Observable<LoginResponse> thirdPartyLogin(String provider, String code) {
        LoginParam param = new LoginParam();
        param.app_name = LetuUtils.getCurrentBuildRole().toLowerCase();
        param.code = code;
        param.provider = provider;
        return RxApi.createApi(mLoginModel.login(param));
    }

    /**
     * Sends the same phone fields as login plus the ticket id, on a separate bind endpoint.
     */
    public Observable<BindPhoneResponse> bindPhone(String prefix, String phoneNumber, String code,String ticketId) {
        BindPhoneParam param = new BindPhoneParam();
        param.app_name = LetuUtils.getCurrentBuildRole().toLowerCase();
        param.code = code;
        param.phone_global_prefix = prefix;
        param.phone_number = phoneNumber;
        param.bind_phone_ticket_id = ticketId;
        return RxApi.createApi(mLoginModel.bindPhone(param));
    }

}
