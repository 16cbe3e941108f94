/*
 * Keeps the unsent text of a new record for each template, stored as one JSON map from template id
 * to draft under a single EtuCache key. Every save reads the whole map, replaces one template's
 * entry and writes the whole map back, so drafts for other templates are kept. Reads parse the
 * same map and fall back to a new empty draft. Because updateText saves at once under templateId,
 * templateId must be set before any text is added.
 */
package com.altavio.modules.pojo.newrecord.cache

import com.google.gson.reflect.TypeToken
import com.altavio.modules.cache.EtuCache
import com.altavio.utils.GsonHelper
import com.altavio.utils.StringUtils
import java.io.Serializable

class RecordAddDraftsCache : Serializable {

    var templateId: Int = 0

    /**
     * Text entries keyed by numeric text id; writing the same id again overwrites the earlier
     * text.
     */
    var textMap = HashMap<Int, String>()

    fun updateText(textId: Int, text: String) {
        textMap[textId] = text
        // Every edit saves the whole object, so the stored entry for templateId always matches
        // this instance.
        updateRecordAddDraftsCache(this)
    }

    companion object {

        fun updateRecordAddDraftsCache(cache: RecordAddDraftsCache) {
            val recordAddDrafts = EtuCache.getCache("key_record_add_drafts_cache").value
            val map = if (StringUtils.isEmpty(recordAddDrafts))
                HashMap<Int, RecordAddDraftsCache>()
            else
                toRecordDrafts(recordAddDrafts)
            // Overwrites any stored draft for the same template.
            map[cache.templateId] = cache
            val json = GsonHelper.THIS.gson.toJson(map)
            EtuCache.updateCache("key_record_add_drafts_cache", json)
        }

        /**
         * Never yields null in practice: when nothing is stored for templateId, it returns a new
         * empty draft already carrying that id.
         */
        fun getRecordAddDraftsCache(templateId: Int): RecordAddDraftsCache? {
            val recordAddDrafts = EtuCache.getCache("key_record_add_drafts_cache").value

            return if (StringUtils.isEmpty(recordAddDrafts)) {
                val recordAddDraftsCache = RecordAddDraftsCache()
                recordAddDraftsCache.templateId = templateId
                recordAddDraftsCache
            } else {
                val recordAddDraftsCacheMap = toRecordDrafts(recordAddDrafts)
                if (recordAddDraftsCacheMap[templateId] != null) {
                    recordAddDraftsCacheMap[templateId]
                } else {
                    val recordAddDraftsCache = RecordAddDraftsCache()
                    recordAddDraftsCache.templateId = templateId
                    recordAddDraftsCache
                }
            }
        }

        /**
         * Does not delete the entry but stores an empty draft under templateId; does nothing when
         * the cache is empty.
         */
        fun clearRecordAddDraftsCache(templateId: Int) {
            val recordAddDrafts = EtuCache.getCache("key_record_add_drafts_cache").value
            if (StringUtils.isEmpty(recordAddDrafts)) {
                return
            }
            val map = toRecordDrafts(recordAddDrafts)
            val recordDrafts = RecordAddDraftsCache()
            recordDrafts.templateId = templateId
            map[templateId] = recordDrafts
            val json = GsonHelper.THIS.gson.toJson(map)
            EtuCache.updateCache("key_record_add_drafts_cache", json)
        }

        /**
         * Removes the drafts of all templates at once by deleting the shared key.
         */
        fun clearRecordAddDraftsCache() {
            EtuCache.deleteCache("key_record_add_drafts_cache")
        }

        fun toRecordDrafts(json: String): HashMap<Int, RecordAddDraftsCache> {
            // TypeToken keeps the generic type so Gson builds a HashMap<Int,
            // RecordAddDraftsCache>; the JSON object keys are strings and are turned back into
            // Int.
            val type = object : TypeToken<HashMap<Int, RecordAddDraftsCache>>() {}.type
            val map: HashMap<Int, RecordAddDraftsCache> = GsonHelper.THIS.gson.fromJson(json, type)
            return map
        }
    }

}
