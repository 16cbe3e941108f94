/*
 * Lets JavaScript write to and read from the native UserCache and OrgCache. Each update method
 * takes a JSON string, parses it with the shared Gson instance and ignores null or empty input.
 * getUserCache returns the cached users as one JSON string through a promise.
 */
package com.altavio.react.module;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.reflect.TypeToken;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.pojo.org.UserRelation;
import com.altavio.modules.pojo.org.UserRelationData;
import com.altavio.utils.GsonHelper;
import com.altavio.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class CacheModule extends ReactContextBaseJavaModule{

    public CacheModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void updateToken(String token){
        UserCache.THIS.updateToken(token);
    }

    /**
     * The payload must match UserRelationData. Its users, groups, roles and relations are written
     * into their own OrgCache stores in that order.
     */
    @ReactMethod
    public void updateUserCache(String userStr) {
        if(StringUtils.isNotEmpty(userStr)){

            UserRelationData data = GsonHelper.THIS.getGson().fromJson(userStr,UserRelationData.class);
            OrgCache.THIS.updateUserCache(data.users);
            OrgCache.THIS.updateGroupCache(data.groups);
            OrgCache.THIS.updateRoleCache(data.roles);
            OrgCache.THIS.updateRelations(data.user_relations);
        }

    }

    @ReactMethod
    public void getUserCache(Promise promise){
        // Gson writes the Integer map keys as JSON strings, so JavaScript receives an object keyed
        // by user id, such as {"12": {...}}.
        Map<Integer,User> users = OrgCache.THIS.getUserCacheMap();
        promise.resolve(GsonHelper.THIS.getGson().toJson(users));
    }

    @ReactMethod
    public void updateMyProfileCache(String userStr){
        if(StringUtils.isNotEmpty(userStr)){
            User user = GsonHelper.THIS.getGson().fromJson(userStr,User.class);
            OrgCache.THIS.updateMyProfile(user);
        }
    }

    @ReactMethod
    public void updateMyRelations(String str){
        if(StringUtils.isNotEmpty(str)){
            // The TypeToken keeps the element type that erasure would drop, so Gson builds
            // UserRelation objects rather than generic maps.
            List<UserRelation> list = GsonHelper.THIS.getGson().fromJson(str,
                    new TypeToken<List<UserRelation>>(){}.getType());
            OrgCache.THIS.updateRelations(list);
        }
    }


    @Override
    public String getName() {
        return "CacheModule";
    }
}
