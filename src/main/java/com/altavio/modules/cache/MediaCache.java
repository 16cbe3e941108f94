/*
 * Groups several unrelated media stores. MediaStorage rows are read from ActiveAndroid by media
 * id. An "original" flag is kept in shared preferences. A selected MediaBean list and a Gallery
 * are each kept as Gson JSON under their own ACache key.
 */
package com.altavio.modules.cache;

import com.activeandroid.query.Select;
import com.google.gson.reflect.TypeToken;
import com.altavio.MainApplication;
import com.altavio.modules.pojo.Gallery;
import com.altavio.modules.pojo.media.MediaStorage;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.utils.GsonHelper;

import java.util.List;

public enum MediaCache {
    THIS;

    public MediaStorage getMediaStorageByMediaId(String media_id) {
        // Returns the single matching row, or null when no row has this media id.
        return new Select().from(MediaStorage.class)
                .where("media_id = ?", media_id)
                .executeSingle();
    }

    public void setMediaIsOriginal(boolean isOriginal) {
        MainApplication.getSP().putBoolean("cache_media_is_original", isOriginal);
    }

    public boolean isMediaOriginal() {
        // Defaults to false when the flag was never set or has been cleared.
        return MainApplication.getSP().getBoolean("cache_media_is_original", false);
    }

    public void clearMediaOriginal() {
        MainApplication.getSP().remove("cache_media_is_original");
    }

    public void saveMediaBeanList(List<MediaBean> mediaBeans) {
        String json = GsonHelper.THIS.getGson().toJson(mediaBeans);
        MainApplication.getCache().put("cache_media_bean_list", json);
    }

    public List<MediaBean> getMediaBeanList() {
        String json = MainApplication.getCache().getAsString("cache_media_bean_list");
        // Gson yields null when nothing is stored under the key, so callers may receive null
        // rather than an empty list.
        return GsonHelper.THIS.getGson().fromJson(json, new TypeToken<List<MediaBean>>() {
        }.getType());
    }

    public void clearMediaBeanList() {
        MainApplication.getCache().remove("cache_media_bean_list");
    }

    public void saveGallery(Gallery gallery) {
        // The old entry is removed before the new JSON is written under the same key.
        clearGallery();
        String json = GsonHelper.THIS.getGson().toJson(gallery);
        MainApplication.getCache().put("key_gallery", json);
    }

    public Gallery getGallery() {
        String json = MainApplication.getCache().getAsString("key_gallery");
        // Like getMediaBeanList, this returns null when no gallery is stored.
        return GsonHelper.THIS.getGson().fromJson(json, Gallery.class);
    }

    public void clearGallery() {
        MainApplication.getCache().remove("key_gallery");
    }
}
