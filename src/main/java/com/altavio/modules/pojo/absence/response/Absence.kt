/*
 * Holds one absence record as plain deserialized fields and serves as list item type 0 for a
 * multi-type adapter. It also offers helpers: a localized label for the absence type, the user ids
 * the record refers to, and a check of the end time against the current moment.
 */
package com.altavio.modules.pojo.absence.response

import android.content.Context
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.altavio.R
import com.altavio.common.IUser
import com.altavio.utils.DateTimeUtils
import com.altavio.utils.StringUtils
import java.io.Serializable
import java.util.Date

class Absence : Serializable, IUser, MultiItemEntity {

    var id: Int = 0
    var user: Int = 0
    var user_id: Int = 0
    var begin_at: String = ""
    var end_at: String = ""
    var type: String = ""
    var created_by: Int = 0
    var updated_by: Int = 0
    var approved_by: Int = 0
    var approval_opinion: String = ""
    var replied_content: String = ""
    var replied_by: Int = 0
    var sub_type: String = ""
    var status: String = ""
    var reason: String = ""
    var canceled_by: Int = 0
    var obj_label: String = ""
    var obj_id: String = ""
    var reviewed_at: String = ""
    var canceled_at: String = ""
    var created_at: String = ""
    var reviewed_by: Int = 0
    var school_id: Int = 0
    var order_by: String = ""
    var opinion: String = ""

    var is_expired: Boolean = false

    /**
     * Only the exact string "sick" gives the sick label; any other value, including an empty type,
     * falls back to the personal label.
     */
    fun getTypeStr(context: Context): String = if ("sick" == type) {
        context.getString(R.string.absent_type_sick)
    } else {
        context.getString(R.string.absent_type_personal)
    }

    companion object {
        const val ABSENCE_MULTIITEM_TYPE = 0
    }

    override fun getItemType(): Int {
        return ABSENCE_MULTIITEM_TYPE
    }

    /**
     * Returns all eight id columns in a fixed order, keeping duplicates and zeros for unset
     * columns.
     */
    override fun getUserColumn(): List<Int> = ArrayList<Int>().also {
        it.add(created_by)
        it.add(updated_by)
        it.add(approved_by)
        it.add(replied_by)
        it.add(canceled_by)
        it.add(reviewed_by)
        it.add(user_id)
        it.add(user)
    }

    fun isOutDated(): Boolean {
        // A record with no end time counts as outdated.
        if (StringUtils.isEmpty(end_at)) {
            return true
        }
        // Outdated only when the end time, parsed as UTC, lies strictly before the current
        // instant.
        return DateTimeUtils.parseUTCDate(end_at).before(Date())
    }
}
