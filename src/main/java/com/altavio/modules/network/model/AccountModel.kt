/*
 * Declares Retrofit endpoints for account bindings, magnet QR login and phone credentials. Each
 * call returns an RxJava Observable of the full Retrofit Response, so callers can check the HTTP
 * status before reading the body, and nothing is sent until the Observable is subscribed. Changing
 * a phone number spans two calls: the POST validates the number and creates a credential, and the
 * PUT then addresses a credential by its Int id.
 */
package com.altavio.modules.network.model

import com.altavio.modules.network.param.PhoneCredentialParam
import com.altavio.modules.network.param.WeiXinOrMagnetBindParam
import com.altavio.modules.network.response.PhoneCredentialResponse
import com.altavio.modules.pojo.account.response.AccountBindResponse
import com.altavio.modules.pojo.account.response.AccountMagnetQRCodeResponse
import com.altavio.modules.pojo.account.response.BindWeiXinOrMagnetResponse

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface AccountModel {

    /**
     * GET with no parameters, and the reply is parsed as a list of AccountBindResponse.
     */
    @GET("/org/api/v1/bind/")
    fun bind(): Observable<Response<List<AccountBindResponse>>>

    /**
     * 微信或磁力扫码绑定
     */
    @POST("/org/sso/bind/")
    fun postBind(@Body weiXinBindParam: WeiXinOrMagnetBindParam): Observable<Response<BindWeiXinOrMagnetResponse>>

    /**
     * 磁力登录二维码
     */
    @POST("/org/sso/login/magnet/qrcode/")
    fun postMagnetQRCode(): Observable<Response<AccountMagnetQRCodeResponse>>

    /**
     * Removes one binding chosen by its Int id in the path, and the reply is left unparsed as a
     * raw ResponseBody.
     */
    @DELETE("/org/api/v1/bind/{bind_id}/")
    fun deleteUnbind(@Path("bind_id") bindId: Int): Observable<Response<ResponseBody>>


    /**
     * 验证手机号，并且创建凭证
     */
    @POST("/org/api/v1/user/phone_credential/")
    fun checkPhoneNumberAndCreateCredential(@Body param: PhoneCredentialParam): Observable<Response<PhoneCredentialResponse>>

    /**
     * 修改手机号
     */
    @PUT("/org/api/v1/user/phone_credential/{credential_id}/")
    fun putChangePhoneCredential(@Path("credential_id") credentialId: Int): Observable<Response<ResponseBody>>
}
