/*
 * Registers this device with the backend and links it to the JPush registration id, then undoes
 * that link on logout. bindDevice first posts a device description built by getDeviceParam. It
 * then stores the returned id in UserCache and sends that id with the JPush registration id.
 * unBindDevice, getDeviceInfo and updateDeviceInfo all read the device id back from UserCache, so
 * they rely on an earlier bind having stored it. The two subscribe-and-forget wrappers post the
 * "login.success" or "login.out" EventBus message whether the request succeeded or failed.
 */
package com.altavio.modules.service;

import android.os.Build;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.utils.AppUtils;
import com.blankj.utilcode.utils.DeviceUtils;
import com.altavio.MainApplication;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.RetrofitHelper;
import com.altavio.modules.network.model.JPushModel;
import com.altavio.modules.network.param.GetDeviceParam;
import com.altavio.modules.network.param.JPushDeviceParam;
import com.altavio.modules.network.param.OfflineDeviceParam;
import com.altavio.modules.network.response.DeviceInfoResponse;
import com.altavio.modules.network.response.GetDeviceResponse;
import com.altavio.modules.network.response.JPushDeviceResponse;
import com.altavio.modules.network.response.OfflineDeviceResponse;
import com.altavio.modules.network.rx.ResponseFunction;
import com.altavio.modules.network.rx.RxApi;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public enum JPushService {
    THIS;

    /**
     * Initialised inline, once, when the enum constant is created.
     */
    private JPushModel mPushModel = RetrofitHelper.create("https://api.service.example", JPushModel.class);

    /**
     * 第一步
     */
    private Observable<GetDeviceResponse> getDeviceId(GetDeviceParam param) {
        // The ResponseFunction map turns the Retrofit Response into the GetDeviceResponse body
        // that bindDevice's flatMap reads.
        return mPushModel
                .getDeviceId(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ResponseFunction<GetDeviceResponse>());
    }

    /**
     * 第二步
     * 获取deviceId成功后绑定Jpush ID
     */
    private Observable<JPushDeviceResponse> jPushDevice(JPushDeviceParam param) {
        return mPushModel
                .jPushDevice(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ResponseFunction<JPushDeviceResponse>());
    }

    /**
     * Used only by unBindDevice, which fills the device field from UserCache.
     */
    private Observable<OfflineDeviceResponse> offlineDevice(OfflineDeviceParam param) {
        return mPushModel
                .offlineDevice(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ResponseFunction<OfflineDeviceResponse>());
    }

    /**
     * The flatMap runs after observeOn(mainThread), so the UserCache write and the registration-id
     * lookup happen on the main thread. A null response or empty id is thrown as an exception, so
     * the chain ends in onError and jPushDevice is never called. For example, a returned id of
     * "42" is cached and sent as device_id together with the JPush registration id.
     */
    public Observable<JPushDeviceResponse> bindDevice() {
        return getDeviceId(getDeviceParam())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<GetDeviceResponse, ObservableSource<JPushDeviceResponse>>() {
                    @Override
                    public ObservableSource<JPushDeviceResponse> apply(GetDeviceResponse getDeviceResponse) throws Exception {
                        if (getDeviceResponse != null && StringUtils.isNotEmpty(getDeviceResponse.getId())) {
                            JPushDeviceParam requestInfo = new JPushDeviceParam();
                            requestInfo.device_id = getDeviceResponse.getId();
                            //保存device_id，用于登出时提交
                            UserCache.THIS.updateDeviceId(getDeviceResponse.getId());
                            requestInfo.jpush_id = JPushInterface.getRegistrationID(MainApplication.getInstance().getApplicationContext());
                            return jPushDevice(requestInfo);
                        }else {
                            // Throwing here surfaces as onError in the subscriber, which
                            // bindUserDevice routes to its failed callback.
                            throw new IllegalAccessException("JPush bind failed");
                        }
                    }
                });
    }

    /**
     * 当用户成功登录后调用该方法绑定用户和设备
     */
    public void bindUserDevice() {
        // Both callbacks post "login.success", so the login flow goes on even when the device
        // binding fails; only success is logged.
        bindDevice().subscribe(new DataCallback<JPushDeviceResponse>() {
            @Override
            public void successful(JPushDeviceResponse object, Response response) {
                Logger.i("JPush和用户绑定成功");
                EventBus.getDefault().post(new EventMessage<>("login.success", ""));
            }

            @Override
            public void failed(String message, Call<JPushDeviceResponse> call) {
                EventBus.getDefault().post(new EventMessage<>("login.success", ""));
            }
        });
    }

    /**
     * The device id comes from UserCache as stored by bindDevice; nothing here checks that it was
     * ever set.
     */
    public Observable<OfflineDeviceResponse> unBindDevice() {
        OfflineDeviceParam param = new OfflineDeviceParam();
        param.device = UserCache.THIS.getDeviceId();
        return offlineDevice(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void unBindUserDevice() {
        // OrgCache is destroyed and "login.out" is posted in both callbacks, so local organisation
        // data is cleared whether or not the server accepted the offline request.
        unBindDevice().subscribe(new DataCallback<OfflineDeviceResponse>() {

            @Override
            public void successful(OfflineDeviceResponse object, Response response) {
                OrgCache.THIS.destroy();
                EventBus.getDefault().post(new EventMessage<>("login.out", ""));
            }

            @Override
            public void failed(String message, Call<OfflineDeviceResponse> call) {
                Logger.e(message);
                OrgCache.THIS.destroy();
                //登出时需确保清除功能执行，所以添加下面语句
                EventBus.getDefault().post(new EventMessage<>("login.out", ""));
            }
        });
    }

    //获取设备信息
    public Observable<DeviceInfoResponse> getDeviceInfo(int user_role) {
        // Reads the cached device id at call time, so a bind done later is not reflected in an
        // observable created earlier.
        String deviceId = UserCache.THIS.getDeviceId();
        return RxApi
                .createApi(mPushModel
                .getDeviceInfo(user_role,deviceId));
    }

    /**
     * 更新设备接口
     */
    public void updateDeviceInfo() {
        // Reuses the first-step endpoint, but with id set to the stored device id, so the server
        // receives a fresh description for that existing device.
        GetDeviceParam param = getDeviceParam();
        param.id = UserCache.THIS.getDeviceId();
        // observeOn(io) overrides the main-thread observation inside getDeviceId, so the callbacks
        // run on an io thread. retry(3) resubscribes after an error up to three times, which means
        // up to four requests in total; the result is discarded either way.
        THIS
                .getDeviceId(param)
                .observeOn(Schedulers.io())
                .retry(3)
                .subscribe(new DataCallback<GetDeviceResponse>() {
                    @Override
                    public void successful(GetDeviceResponse object, Response response) {
                        //no op
                    }

                    @Override
                    public void failed(String message, Call<GetDeviceResponse> call) {
                        //no op
                    }
                });
    }

    /**
     * Builds a new description on each call. created_at is today's date formatted by
     * formatDateToyyyyMMdd, and type is fixed at 2. system is "release,sdk", for example "9,28",
     * and machine is "manufacturer,model". app_name is the build role in lower case, and language
     * is the default locale's language code, such as "en".
     */
    private GetDeviceParam getDeviceParam() {
        GetDeviceParam param = new GetDeviceParam();
        param.created_at = DateTimeUtils.formatDateToyyyyMMdd(new Date());
        param.type = 2;
        param.app_version = AppUtils.getAppVersionName(MainApplication.getInstance());
        param.system = String.format("%1$s,%2$s", Build.VERSION.RELEASE, DeviceUtils.getSDKVersion());
        param.machine = String.format("%1$s,%2$s", DeviceUtils.getManufacturer(), DeviceUtils.getModel());
        param.identifying = DeviceUtils.getAndroidID(MainApplication.getInstance());
        param.app_name = LetuUtils.getCurrentBuildRole().toLowerCase();
        param.language = Locale.getDefault().getLanguage();
        return param;
    }
}
