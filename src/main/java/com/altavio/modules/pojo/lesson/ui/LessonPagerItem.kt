/*
 * Converts a list of lessons into serializable pager entries holding an id, title, a spaced-out
 * time range and a short date with weekday text. The nested Rx Function does the conversion, so it
 * can be passed straight into a stream's map step.
 */
package com.altavio.modules.pojo.lesson.ui

import com.altavio.modules.pojo.lesson.response.Lesson
import com.altavio.utils.DateTimeUtils
import io.reactivex.functions.Function
import java.io.Serializable
import java.text.SimpleDateFormat

class LessonPagerItem : Serializable {
    var id: Int = 0
    var timeRange: String = ""
    var title: String = ""
    var date: String = ""

    /**
     * Builds one item per lesson in input order and returns a new ArrayList.
     */
    class LessonPagerFunction : Function<ArrayList<Lesson>, ArrayList<LessonPagerItem>> {
        override fun apply(t: ArrayList<Lesson>): ArrayList<LessonPagerItem> {
            return t.map {
                val item = LessonPagerItem().apply {
                    id = it.id
                    // Every hyphen gains spaces on both sides, e.g. "09:00-10:00" becomes "09:00 -
                    // 10:00".
                    timeRange = it.simpleDisplayDatetime.replace("-", " - ")
                    // The month.day pattern uses the default locale, so 15 March gives "03.15"
                    // followed by a space and the weekday text.
                    val format = SimpleDateFormat("MM.dd")
                    val dateFromUtc = DateTimeUtils.getDateFromUtc(it.begin_at)
                    this.date = format.format(dateFromUtc) + " " + DateTimeUtils.getWeekText(dateFromUtc)
                    title = it.title
                }
                return@map item
            }.let { ArrayList<LessonPagerItem>(it) }
        }
    }
}
