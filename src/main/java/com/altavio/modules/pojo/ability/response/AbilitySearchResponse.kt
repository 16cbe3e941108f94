/*
 * Search response whose results map a key to lists of knowledge nodes, each convertible into an
 * AbilitySearchData item.
 */
package com.altavio.modules.pojo.ability.response

import com.altavio.modules.pojo.ability.AbilitySearchData

import java.util.LinkedHashMap

class AbilitySearchResponse {
    var count: Int = 0
    /**
     * LinkedHashMap keeps insertion order, so groups iterate in the order they were added.
     */
    var results: LinkedHashMap<String, List<Knowledge>> = linkedMapOf()

    class Knowledge {
        var id: Int = 0
        var knowledge_id: Int = 0
        var parent_id: Int = 0
        var root_node_id: Int = 0
        var child_ids = arrayListOf<Int>()
        var deleted: String = ""
        var description: String = ""
        var description_en: String = ""
        var name: String = ""
        var name_en: String = ""
        var path: String = ""
        var type: String = ""

        // Copies every field to a new item. The child_ids list is assigned rather than copied, so
        // both objects share it.
        fun toAbilitySearchData(): AbilitySearchData {
            val data = AbilitySearchData()
            data.child_ids = child_ids
            data.deleted = deleted
            data.description = description
            data.description_en = description_en
            data.id = id
            data.knowledge_id = knowledge_id
            data.name = name
            data.name_en = name_en
            data.parent_id = parent_id
            data.path = path
            data.root_node_id = root_node_id
            data.type = type
            return data
        }
    }
}
