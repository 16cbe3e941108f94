/*
 * Gives JavaScript its startup data, build constants and the device position, and lets it report
 * user, relation, class and config changes back into native caches and the local database. Each
 * change handler updates OrgCache or ConfigCache, or deletes rows through ActiveAndroid. Most
 * handlers then post an EventBus message so native screens can refresh, and these action strings
 * must match what the subscribers compare against. Results go back through promises, either as
 * WritableNativeMap or as plain values.
 */
package com.altavio.react.module;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.activeandroid.query.Delete;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.reflect.TypeToken;
import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.ConfigCache;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.pojo.org.UserRelation;
import com.altavio.utils.GsonHelper;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.PermissionHelper;
import com.altavio.utils.StringUtils;
import com.altavio.utils.location.GaodeLocationHelper;
import com.altavio.utils.location.ILocationListener;
import com.altavio.utils.location.Point;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

public class DataChangeModule extends ReactContextBaseJavaModule {


    public DataChangeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }


    /**
     * token and appRole are always set. parentData, school and profile are added only when their
     * cached source is non-empty or non-null, so JavaScript must treat those three as optional.
     * Cached objects are sent as JSON strings, not as nested maps.
     */
    @ReactMethod
    public void getInitialData(Promise promise) {
        WritableNativeMap params = new WritableNativeMap();
        params.putString("token", UserCache.THIS.getToken());
        params.putString("appRole", UserCache.THIS.getCurrentRole());
        if (StringUtils.isNotEmpty(UserCache.THIS.getUserRelationDataStr())) {
            params.putString("parentData", GsonHelper.THIS.getGson().toJson(UserCache.THIS.getUserRelationData()));
        }
        if (OrgCache.THIS.getCurrentSchoolDetail() != null) {
            params.putString("school", GsonHelper.THIS.getGson().toJson(OrgCache.THIS.getCurrentSchoolDetail()));
        }


        if (OrgCache.THIS.getMyProfile() != null) {
            String profile = GsonHelper.THIS.getGson().toJson(OrgCache.THIS.getMyProfile());
            params.putString("profile", profile);
        }
        promise.resolve(params);
    }


    @ReactMethod
    public void didAddUsers(ReadableArray data) {
        // The array is turned into plain Java lists and maps, written out as JSON and read back
        // with a TypeToken, so Gson yields typed User objects.
        String json = GsonHelper.THIS.getGson().toJson(((ReadableNativeArray) data).toArrayList());
        List<User> users = GsonHelper.THIS.getGson().fromJson(json, new TypeToken<List<User>>() {
        }.getType());
        OrgCache.THIS.updateUserCache(users);
        EventBus.getDefault().post(new EventMessage<>("user_profile_update"));
    }



    @ReactMethod
    public void didDeleteUserRelations(ReadableArray ids) {
        List<Integer> relations = new ArrayList<>();
        for (Object o : ((ReadableNativeArray) ids).toArrayList()) {
            // JavaScript numbers arrive as Double, so each id is cast and then truncated: 12.0
            // becomes 12.
            relations.add(((Double) o).intValue());
        }
        OrgCache.THIS.deleteRelations(relations);
    }

    @ReactMethod
    public void didExitClass(int id) {
        // Removes only the current user's membership row for this class and leaves the class
        // itself in place. The class id travels with the "class.exit" message.
        new Delete().from(OrgClass.ClassUser.class).where("class = ?", id)
                .and("user = ?", OrgCache.THIS.getMyProfile().id).execute();
        EventBus.getDefault().post(new EventMessage<>("class.exit", id));
    }

    @ReactMethod
    public void etuCurrentPosition(final Promise promise) {
        // Resolves with latitude, longitude and city once location permission is granted and a fix
        // arrives. A refused permission or a failed fix rejects with a localized hint.
        PermissionHelper.INSTANCE.requestPermission(getCurrentActivity(), new PermissionHelper.OnPermissionRequest() {
            @Override
            public void allowed() {
                GaodeLocationHelper helper = new GaodeLocationHelper(getCurrentActivity());
                helper.setLocationListener(new ILocationListener() {
                    @Override
                    public void onLocationSuccess(Point location) {
                        WritableNativeMap map = new WritableNativeMap();
                        map.putDouble("latitude", location.latitude);
                        map.putDouble("longitude", location.longitude);
                        map.putString("city", location.city);
                        promise.resolve(map);
                    }
                    @Override
                    public void onLocationFailed() {
                        promise.reject(new Throwable(MainApplication.getInstance().getString(R.string.hint_access_location_failed)));
                    }
                });
                helper.startLocation(0);
            }

            @Override
            public void refused() {
                promise.reject(new Throwable(MainApplication.getInstance().getString(R.string.hint_allow_location_permission)));
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION);
    }


    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants;
        try {
            PackageInfo packageInfo = MainApplication.getInstance()
                    .getPackageManager()
                    .getPackageInfo(getReactApplicationContext().getPackageName(), 0);
            constants = new HashMap<>();
            // The target name depends on whether the app runs in test mode. appVersion and
            // DEVICE_NAME come from the installed package and the device model, and the other
            // values are literals.
            String targetName = LetuUtils.isTestMode(MainApplication.getInstance()) ? "ETUTeacherDEV" : "3TU";
            constants.put("appVersion", packageInfo.versionName);
            constants.put("targetName", targetName);
            constants.put("urlSchema", "etu-parent");
            constants.put("appRole", "PARENT");
            constants.put("baseUrl", "https://api.app.example");
            constants.put("weChatAppId", "WECHAT_APP_ID_PLACEHOLDER");
            constants.put("DEVICE_NAME", Build.MODEL);
            return constants;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(e.getMessage());
            return super.getConstants();
        }
    }


    @ReactMethod
    public void didAddRelations(ReadableArray data) {
        // Null arrays are ignored. Otherwise the relations go through the same JSON round trip as
        // in didAddUsers, and "cache.child.add" is posted after the cache is updated.
        if (data != null) {
            String json = GsonHelper.THIS.getGson().toJson(data.toArrayList());
            List<UserRelation> list = GsonHelper.THIS.getGson().fromJson(json,
                    new TypeToken<List<UserRelation>>() {
                    }.getType());
            OrgCache.THIS.updateRelations(list);

            EventBus.getDefault().post(new EventMessage<>("cache.child.add"));
        }
    }


    @ReactMethod
    public void classDeleted(int classId) {
        // Deletes the class row itself, unlike classQuited, which removes only the current user's
        // membership.
        new Delete().from(OrgClass.class).where("id = ?", classId).execute();
        EventBus.getDefault().post(new EventMessage<>("class.deleted"));

    }


    @ReactMethod
    public void classQuited(int classId) {
        // Performs the same deletion as didExitClass, but the posted "class.quited" message
        // carries no class id.
        new Delete().from(OrgClass.ClassUser.class).where("user = ?", OrgCache.THIS.getMyProfile().id)
                .and("class = ?", classId).execute();
        EventBus.getDefault().post(new EventMessage<>("class.quited"));
    }

    @ReactMethod
    public void didUpdateUserConfig(ReadableMap map){
        // The map is converted to a HashMap, serialized and parsed into User.Config, so its keys
        // must match that class's fields.
        User.Config config = GsonHelper.THIS.getGson()
                .fromJson(GsonHelper.THIS.getGson().toJson(map.toHashMap()), User.Config.class);
        ConfigCache.THIS.saveUserConfig(config);
    }


    @ReactMethod
    public void getPhoneNumber(Promise promise) {
        promise.resolve(OrgCache.THIS.getPhoneNumber());
    }

    /**
     * JavaScript reaches this module as "DataExchangeManager", not by the class name.
     */
    @Override
    public String getName() {
        return "DataExchangeManager";
    }
}
