/*
 * Maps one lesson consumption record to a row showing the class name, the end time of the linked
 * lesson and the hours deducted. The linked lesson comes from sourceData.
 */
package com.altavio.modules.pojo.lesson.ui

import com.altavio.modules.pojo.BaseDataConverterPojo
import com.altavio.modules.pojo.lesson.response.LessonConsumeRecordDataResponse
import com.altavio.modules.pojo.lesson.response.LessonConsumeRecordResponse
import com.altavio.utils.DateTimeUtils
import java.math.BigDecimal

class LessonResidueHourItem(metaData: LessonConsumeRecordResponse, sourceData: LessonConsumeRecordDataResponse)
    : BaseDataConverterPojo<LessonConsumeRecordResponse, LessonConsumeRecordDataResponse>(metaData, sourceData) {

    var id: Int = 0
    var lessonName: String = ""
    var dateTime: String = ""
    var hourCount: String = ""

    override fun convertByMetaData() {

        this.lessonName = metaData.class_name

        // If sourceData or its lessons are null, or nothing matches lesson_id, dateTime keeps its
        // empty default.
        val lesson = sourceData?.lessons?.get(metaData.lesson_id)
        if (lesson != null) {
            this.dateTime = DateTimeUtils.formatUTCToYyyyMMddHHmmDateByLocale(lesson.end_at)
        }

        // Negative costs are shown as "0". Other values get a "- " prefix, and trailing zeros are
        // stripped without scientific notation, e.g. 1.50 becomes "- 1.5" and 2.0 becomes "- 2".
        this.hourCount = if (metaData.cost_period.toDouble() < 0) "0" else "- " + BigDecimal(metaData.cost_period.toString()).stripTrailingZeros().toPlainString()


    }
}
