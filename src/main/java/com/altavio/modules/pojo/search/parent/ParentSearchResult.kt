/*
 * One parent search hit with its data and highlight text; each hit reports the adapter's behavior
 * type as its list item type.
 */
package com.altavio.modules.pojo.search.parent

import com.altavio.modules.view.parent.search.adapter.ParentSearchResultAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

class ParentSearchResult : Serializable, MultiItemEntity {
    @JvmField var id = 0
    @JvmField var data: ParentSearchResultData? = null
    @JvmField var highlight: String? = null

    override fun getItemType(): Int = ParentSearchResultAdapter.TYPE_BEHAVIOR
}
