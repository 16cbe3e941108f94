/*
 * Turns one lesson payment record into ready-to-show strings for an order list row. It looks up
 * the school name in the supplied map and the student name in the org cache, and reads localized
 * labels from the application instance. It formats the UTC timestamps as slash-separated dates.
 * convertByMetaData fills every display field from metaData; until it runs, the fields keep their
 * empty defaults.
 */
package com.altavio.modules.pojo.lesson.ui

import com.altavio.MainApplication
import com.altavio.R
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.pojo.BaseDataConverterPojo
import com.altavio.modules.pojo.lesson.response.LessonPayRecordResponseItem
import com.altavio.modules.pojo.org.School
import com.altavio.utils.DateTimeUtils
import com.altavio.utils.StringUtils
import java.util.TimeZone

class LessonOrderRecordItem(metaData: LessonPayRecordResponseItem, val schoolMap: Map<String, School>)
    : BaseDataConverterPojo<LessonPayRecordResponseItem, Any?>(metaData, null) {

    var id: Int = 0
    var isDisabled: Boolean = false

    var orderNumber: String = ""
    var money: String = ""
    var validDateRange: String = ""
    var lessonHours: String = ""

    var date: String = ""
    var remark: String = ""
    var disabledRemark: String = ""
    var disabledTime: String = ""

    var schoolName: String = ""
    var childName: String = ""
    var createAt: String = ""
    var lessonName: String = ""

    override fun convertByMetaData() {

        // The map is keyed by the school id as a string, so the numeric id is converted before
        // lookup; a missing school or blank name leaves schoolName empty instead of showing "()".
        val school = schoolMap.get(metaData.school_id.toString())
        val schoolName = school?.name
        this.schoolName = if (StringUtils.isNotEmpty(schoolName)) "($schoolName)" else ""

        // A student absent from the cache, or with a null name, yields an empty childName.
        val userCacheById = OrgCache.THIS.getUserCacheById(metaData.student_id)
        this.childName = userCacheById?.name ?: ""

        this.orderNumber = MainApplication.getInstance().getString(R.string.hint_order_number) + " " + metaData.card_number

        // The amount is cut to an integer before it fills the hint_paid pattern, so any fractional
        // part is not shown.
        this.money = String.format(MainApplication.getInstance().getString(R.string.hint_paid), metaData.expenses.toInt())

        this.lessonHours = metaData.period.toInt().toString()

        this.validDateRange = MainApplication.getInstance().getString(R.string.hint_effective_time) + " " + DateTimeUtils.formatUTCToyyyyMMddSlash(metaData.start) + " - " + DateTimeUtils.formatUTCToyyyyMMddSlash(metaData.end)

        // date and createAt are both built from created_at with the same format, so they always
        // hold equal text.
        this.date = DateTimeUtils.formatUTCToyyyyMMddSlash(metaData.created_at)

        this.isDisabled = metaData.stopped

        this.remark = metaData.remark

        this.disabledRemark = metaData.stop_remark

        // Unlike the other dates, this one includes hours and minutes and is shown in the device's
        // default time zone.
        this.disabledTime = MainApplication.getInstance().getString(R.string.hint_deactivate_time) + " " + DateTimeUtils.formatUTCToyyyyMMddHHmmByTimeZoneSlash(metaData.deleted_at, TimeZone.getDefault())

        this.createAt = DateTimeUtils.formatUTCToyyyyMMddSlash(metaData.created_at)

        // Course titles are separated by a blank line; an empty curriculum list gives an empty
        // lessonName.
        this.lessonName = StringUtils.join(metaData.curriculums.map { it.title }.toTypedArray(), "\n\n")

    }
}
