/*
 * Turns an absence with no lesson into list item type 0, with no source response and with begin
 * and end times formatted for display.
 */
package com.altavio.modules.pojo.absence.ui

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.pojo.BaseDataConverterPojo
import com.altavio.modules.pojo.absence.response.Absence
import com.altavio.modules.pojo.org.User
import com.altavio.utils.DateTimeUtils

class AbsenceNormalItem(metaData: Absence) : BaseDataConverterPojo<Absence, Any?>(metaData, null), MultiItemEntity {

    var child: User? = null
    var status: String = ""
    var begin: String = ""
    var end: String = ""
    var type: String = ""
    var subType: String = ""
    var comment: String = ""
    var reason: String = ""
    var isCanceled = false

    var is_expired: Boolean = false

    /**
     * Copies the display fields straight from the record and looks up the child in the org cache
     * by user_id. The lesson lookups of the lesson item are not used here.
     */
    override fun convertByMetaData() {
        child = OrgCache.THIS.getUserCacheById(metaData.user_id)
        begin = DateTimeUtils.getAbsenceTimeFormat(metaData.begin_at)
        end = DateTimeUtils.getAbsenceTimeFormat(metaData.end_at)
        // A canceled_by of zero means not canceled; any other value sets isCanceled.
        isCanceled = 0 != metaData.canceled_by
        status = metaData.status
        reason = metaData.reason
        subType = metaData.sub_type
        type = metaData.type
        is_expired = metaData.is_expired

    }

    companion object {
        /**
         * Uses the same value, 0, as Absence.ABSENCE_MULTIITEM_TYPE, so an adapter keyed on item
         * type treats both the same way.
         */
        const val ABSENT_MULTIITEM_TYPE_NORMAL = 0
    }

    override fun getItemType(): Int {
        return ABSENT_MULTIITEM_TYPE_NORMAL
    }
}
