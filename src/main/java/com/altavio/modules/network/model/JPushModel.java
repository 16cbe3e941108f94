/*
 * Declares the device and push-registration endpoints that register this device, check whether it
 * is active for a user, attach a JPush token to it and take it offline. Each call emits the whole
 * HTTP Response, so a failing status still reaches onNext and has to be checked by the caller.
 */
package com.altavio.modules.network.model;

import com.altavio.modules.network.param.GetDeviceParam;
import com.altavio.modules.network.param.JPushDeviceParam;
import com.altavio.modules.network.param.OfflineDeviceParam;
import com.altavio.modules.network.response.DeviceInfoResponse;
import com.altavio.modules.network.response.GetDeviceResponse;
import com.altavio.modules.network.response.JPushDeviceResponse;
import com.altavio.modules.network.response.OfflineDeviceResponse;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Paths sit under two prefixes, /device and /push. Each begins with a slash, so both resolve
 * against the host of the same base URL.
 */
public interface JPushModel {
    // 获取用户的device id
    @POST("/device/api/v1/device/")
    Observable<Response<GetDeviceResponse>> getDeviceId(@Body GetDeviceParam param);

    // 检查用户的device id 在远程服务器上是否处于激活状态
    @GET("/device/api/v1/user_device/check_device_active/")
    Observable<Response<DeviceInfoResponse>> getDeviceInfo(@Query("user_id") int user_id, @Query("device_id") String device_id);

    // 将JPush token 绑定至 deviceId 上
    @POST("/push/api/v1/jpush_device/")
    Observable<Response<JPushDeviceResponse>> jPushDevice(@Body JPushDeviceParam param);

    // 将该设备下线
    @POST("/device/api/v1/user_device/offline/")
    Observable<Response<OfflineDeviceResponse>> offlineDevice(@Body OfflineDeviceParam param);
}
