/*
 * Tracks location with the AMap location SDK. requestLocation builds a fresh high-accuracy client,
 * either single-shot or repeating, and runs it in background mode with a foreground notification,
 * with this object as its listener. Each result arrives in onLocationChanged, which turns it into
 * a Point and reports it to the shared listener, first asking GeoService for the country when the
 * SDK leaves it empty. stopLocation halts the client, and destroy also frees it so the next
 * requestLocation starts clean.
 */
package com.altavio.utils.location;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.utils.AppUtils;
import com.melsadex.android.log.MELog;
import com.altavio.R;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.response.RecogniseGeoResponse;
import com.altavio.modules.service.GeoService;
import com.altavio.utils.GsonHelper;
import com.altavio.utils.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

public class GaodeLocationHelper extends BaseLocationHelper implements ILocationHelper, AMapLocationListener {

    private AMapLocationClient mClient;

    private AMapLocationClientOption mClientOption;
    //创建一个渠道
    boolean isCreateChannel = false;
    /**
     * Fetched lazily, and only on API 26 and above, where a channel has to be created.
     */
    private NotificationManager notificationManager = null;

    public GaodeLocationHelper(Context context) {
        super(context);
    }

    @SuppressLint("NewApi")
    private Notification buildNotification() {
        Notification.Builder builder = null;
        // From API 26 a notification must name a channel, so the builder is tied to one; older
        // versions build without a channel.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            // 获取系统通知服务
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getContext()
                        .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            }

            String channelId = getContext().getPackageName();
            // The channel is created at most once per helper instance. Its id and name are both
            // the package name, so the builder below refers to the same channel.
            if (!isCreateChannel) {
                // 如果通道尚未创建，创建一个通道
                NotificationChannel mChannel = new NotificationChannel(channelId,
                        getContext().getPackageName(), NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.BLUE);
                mChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(mChannel);
                isCreateChannel = true;
            }

            builder = new Notification.Builder(getContext().getApplicationContext(), channelId);
        } else {
            builder = new Notification.Builder(getContext().getApplicationContext());
        }

        // The notification shows the app icon, the app name as its title and the locating hint as
        // its text.
        builder.setSmallIcon(com.altavio.utils.AppUtils.getAppIcon(getContext()))
                .setContentTitle(AppUtils.getAppName(getContext()))
                .setContentText(getContext().getString(R.string.hint_locating))
                .setWhen(System.currentTimeMillis());

        return builder.build();
    }

    @Override
    public void requestLocation(int interval) {

        MELog.i("***app.location*** requestLocation");

        // Any existing client is stopped and freed first, so a repeated request does not leave the
        // previous client running against this listener.
        if (mClient != null) {
            destroy();
        }
        mClient = new AMapLocationClient(getContext());
        mClient.setLocationListener(this);
        mClientOption = new AMapLocationClientOption();
        //定位精度 高精度
        mClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // This follows the interface rule: an interval of 0 or less gives one fix, while 5000 asks
        // for a fix every 5000 milliseconds.
        if (interval <= 0) {
            mClientOption.setOnceLocation(true);
        } else {
            mClientOption.setInterval(interval);
        }
        // Address lookup is requested so that the address, city and country fields used for the
        // Point are filled.
        mClientOption.setNeedAddress(true);
        mClient.setLocationOption(mClientOption);

        // Background mode uses the notification built above, under a fixed notification id.
        mClient.enableBackgroundLocation(2001, buildNotification());

        mClient.startLocation();
    }

    @Override
    public void stopLocation() {

        MELog.i("***app.location*** stopLocation");

        // Only a started client is stopped, and background mode is switched off along with it.
        if (mClient != null && mClient.isStarted()) {
            mClient.stopLocation();
            mClient.disableBackgroundLocation(true);
        }
    }

    @Override
    public void destroy() {

        stopLocation();
        if (this.mClient != null) {
            this.mClient.onDestroy();
        }
        // Clearing the reference makes later stopLocation and requestLocation calls treat the
        // helper as having no client.
        this.mClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        MELog.i("***app.location*** onLocationChanged " + GsonHelper.THIS.getGson().toJson(aMapLocation));
        // Only an error code of 0 counts as a fix. A null result or any other code takes the
        // failure path, which logs the code and info when a result exists.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            // With no listener set, a successful fix is simply dropped.
            if (getLocationListener() != null) {
                final Point point = new Point();
                point.latitude = aMapLocation.getLatitude();
                point.longitude = aMapLocation.getLongitude();
                point.address = aMapLocation.getAddress();
                point.city = aMapLocation.getCity();
                point.country = aMapLocation.getCountry();
                // When the SDK returns no country, the coordinates go to GeoService with "en", and
                // the point is reported only after the reply fills its country. If the lookup
                // fails, the listener gets onLocationFailed instead of the partial point.
                if(StringUtils.isEmpty(point.country)){
                    GeoService.THIS.recogniseGeo(point.longitude, point.latitude, "en")
                            .subscribe(new DataCallback<RecogniseGeoResponse>() {
                                @Override
                                public void successful(RecogniseGeoResponse data, Response response) {
                                    point.country = data.country;
                                    getLocationListener().onLocationSuccess(point);
                                }

                                @Override
                                public void failed(String message, Call<RecogniseGeoResponse> call) {
                                    getLocationListener().onLocationFailed();
                                }
                            });
                }else {
                    getLocationListener().onLocationSuccess(point);
                }
            }
        } else {
            if(aMapLocation != null){
                MELog.e("***app.location*** onLocationChanged error " + aMapLocation.getErrorCode() + aMapLocation.getErrorInfo());
            }
            // A failure is reported only when a listener is set.
            if (getLocationListener() != null)
                getLocationListener().onLocationFailed();
        }

    }

}
