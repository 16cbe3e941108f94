/*
 * Persists story tag lists as Gson JSON in the application cache under two fixed keys, one for
 * custom tags and one for recent tag strings. Each getter parses the stored string back into a
 * list. A null string parses to null, so callers must handle a null result.
 */
package com.altavio.modules.cache

import com.google.gson.reflect.TypeToken
import com.altavio.MainApplication
import com.altavio.modules.pojo.Tag
import com.altavio.utils.GsonHelper

object TagCache {

    fun updateStoryCustomTags(tags: ArrayList<Tag>) {
        MainApplication.getCache().put("cache_story_custom", GsonHelper.THIS.gson.toJson(tags))
    }

    fun getStoryCustomTags(): ArrayList<Tag>? {
        val json = MainApplication.getCache().getAsString("cache_story_custom")
        return GsonHelper.THIS.gson.fromJson(json, object : TypeToken<List<Tag>>() {
        }.type)
    }

    fun updateStoryRecentTags(tags: ArrayList<String>) {
        MainApplication.getCache().put("cache_story_recent_tags", GsonHelper.THIS.gson.toJson(tags))
    }

    fun getStoryRecentTags(): ArrayList<String>? {
        val json = MainApplication.getCache().getAsString("cache_story_recent_tags")
        return GsonHelper.THIS.gson.fromJson(json, object : TypeToken<List<String>>() {
        }.type)
    }
}
