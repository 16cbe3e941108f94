/*
 * Persists the user's Config object as Gson JSON under one ACache key and reads it back. The
 * reader falls back to a default-constructed Config whenever no usable JSON is stored.
 */
package com.altavio.modules.cache;

import com.altavio.MainApplication;
import com.altavio.modules.pojo.org.User;
import com.altavio.utils.GsonHelper;
import com.altavio.utils.StringUtils;

public enum ConfigCache {
    THIS;

    public void saveUserConfig(User.Config config) {
        MainApplication.getCache().put("cache_user_config", GsonHelper.THIS.getGson().toJson(config));
    }

    public User.Config getUserConfig() {
        String json = MainApplication.getCache().getAsString("cache_user_config");
        // Missing JSON, a parse exception and a null parse result all give the caller a new
        // default Config, so this never returns null.
        if (StringUtils.isEmpty(json)) {
            return new User.Config();
        }
        try {
            User.Config config = GsonHelper.THIS.getGson().fromJson(json, User.Config.class);
            if (config != null) {
                return config;
            }
        } catch (Exception e) {
            return new User.Config();
        }
        return new User.Config();
    }

}
