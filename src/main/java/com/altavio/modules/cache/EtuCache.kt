/*
 * Serves as a string-keyed store on TCache rows whose id is the key and whose value is a JSON
 * string written and read with the shared Gson instance. put and getCacheObject convert objects to
 * and from that JSON.
 */
package com.altavio.modules.cache

import com.activeandroid.query.Delete
import com.activeandroid.query.Select
import com.google.gson.reflect.TypeToken
import com.altavio.modules.pojo.TCache
import com.altavio.utils.GsonHelper

object EtuCache {

    /**
     * Never returns null: a missing key yields a new, unsaved TCache carrying that id and no
     * value.
     */
    fun getCache(key: String): TCache {
        return Select().from(TCache::class.java).where("id = ?", key).executeSingle()
                ?: TCache().apply { id = key }
    }

    /**
     * reified lets the TypeToken capture the full type, generic arguments included, such as
     * List<String>. A missing key or a parse failure returns null.
     */
    inline fun <reified T> getCacheObject(key: String): T? {
        val cache = getCache(key)
        var o: T? = null
        try {
            o = GsonHelper.THIS.gson.fromJson(cache.value, object : TypeToken<T>() {
            }.type)
        } catch (ignored: Exception) {
        }

        return o
    }

    fun put(key: String, obj: Any) {
        updateCache(key, GsonHelper.THIS.gson.toJson(obj))
    }

    /**
     * Updates the row in place when the key exists, and otherwise creates and saves a new row.
     */
    fun updateCache(key: String, value: String) {
        val cache = Select().from(TCache::class.java).where("id = ?", key).executeSingle<TCache>()
        if (cache == null) {
            TCache().apply {
                id = key
                this.value = value
            }.save()
        } else {
            cache.value = value
            cache.save()
        }
    }

    fun deleteCache(key: String) {
        Delete().from(TCache::class.java).where("id = ?", key).execute<TCache>()
    }
}
