/*
 * One teacher search hit with its data and highlight text; each hit reports the adapter's record
 * type as its list item type.
 */
package com.altavio.modules.pojo.search.teacher

import com.altavio.modules.view.teacher.search.adapter.TeacherSearchResultAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

class TeacherSearchResult : Serializable, MultiItemEntity {
    @JvmField var id = 0
    @JvmField var data: TeacherSearchResultData? = null
    @JvmField var highlight: String? = null

    override fun getItemType(): Int = TeacherSearchResultAdapter.TYPE_RECORD
}
