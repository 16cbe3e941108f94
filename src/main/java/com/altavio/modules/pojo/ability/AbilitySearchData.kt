/*
 * Search result item for a knowledge node, shown through a multi-type adapter, with getters that
 * pick local or English text through LetuUtils.
 */
package com.altavio.modules.pojo.ability

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.altavio.utils.LetuUtils

class AbilitySearchData : MultiItemEntity {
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
    /**
     * toAbilitySearchData() does not fill the root name fields, so they stay empty unless set
     * elsewhere.
     */
    var root_name: String = ""
    var root_name_en: String = ""

    val displayName: String
        get() = LetuUtils.displayTextByLanguage(this.name, this.name_en)

    val displayDescription: String
        get() = LetuUtils.displayTextByLanguage(this.description, this.description_en)

    val displayRootName: String
        get() = LetuUtils.displayTextByLanguage(this.root_name, this.root_name_en)

    /**
     * Every item reports view type 0, so the adapter uses one layout for all entries.
     */
    override fun getItemType(): Int {
        return 0
    }
}
