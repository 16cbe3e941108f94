/*
 * Turns an absence tied to a lesson into list item type 1. It copies the display fields from the
 * record and takes the lesson title and time from the response that holds it.
 */
package com.altavio.modules.pojo.absence.ui

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.pojo.BaseDataConverterPojo
import com.altavio.modules.pojo.absence.response.Absence
import com.altavio.modules.pojo.absence.response.AbsenceDataResponse
import com.altavio.modules.pojo.lesson.response.Lesson
import com.altavio.modules.pojo.org.User

class AbsenceLessonItem(metaData: Absence, sourceData: AbsenceDataResponse) : BaseDataConverterPojo<Absence, AbsenceDataResponse>(metaData, sourceData), MultiItemEntity {

    var child: User? = null
    var status: String = ""
    var timeRange: String = ""
    var type: String = ""
    var subType: String = ""
    var comment: String = ""
    var reason: String = ""
    var title: String = ""
    var isCanceled = false

    var is_expired: Boolean = false

    override fun convertByMetaData() {
        child = OrgCache.THIS.getUserCacheById(metaData.user_id)
        // obj_id must hold a numeric lesson key, since Kotlin's toInt throws on empty or
        // non-numeric text. A null response or a missing lesson leaves timeRange and title as
        // empty strings.
        val lesson: Lesson? = sourceData?.lessons?.get(metaData.obj_id.toInt())
        timeRange = lesson?.displayDatetime ?: ""
        // Any nonzero canceled_by marks the item canceled: 0 means not canceled, and 42 means
        // canceled.
        isCanceled = 0 != metaData.canceled_by
        status = metaData.status
        reason = metaData.reason
        subType = metaData.sub_type
        type = metaData.type
        title = lesson?.title ?: ""

        is_expired = metaData.is_expired
    }

    companion object {
        const val ABSENT_MULTIITEM_TYPE_LESSON = 1
    }

    override fun getItemType(): Int {
        return ABSENT_MULTIITEM_TYPE_LESSON
    }
}
