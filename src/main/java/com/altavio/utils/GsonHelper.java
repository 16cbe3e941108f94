package com.altavio.utils;

import com.altavio.utils.gson.MultiTypeJsonParserFactory;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The app's one Gson: field names as written (snake_case, as the server sends them), dates as
 * UTC timestamps, and the polymorphic fields (timeline and pinned data, template and draft
 * attributes) read as the class their type value names.
 */
public enum GsonHelper {
    THIS;

    private final Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // the database row id of a cached model is no part of its JSON
                    return "com.activeandroid.Model".equals(f.getDeclaringClass().getName());
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .registerTypeAdapterFactory(MultiTypeJsonParserFactory.INSTANCE.getTimelineParserBuilder().build())
            .registerTypeAdapterFactory(MultiTypeJsonParserFactory.INSTANCE.getTopParserBuilder().build())
            .registerTypeAdapterFactory(MultiTypeJsonParserFactory.INSTANCE.getNewRecordTemplateParserBuilder().build())
            .registerTypeAdapterFactory(MultiTypeJsonParserFactory.INSTANCE.getDraftBoxParserBuilder().build())
            .create();

    public Gson getGson() {
        return gson;
    }
}
