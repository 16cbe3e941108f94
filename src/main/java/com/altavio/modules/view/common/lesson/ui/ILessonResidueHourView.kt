/*
 * Paging view for hour records that also receives the remaining hours and joined lesson titles.
 */
package com.altavio.modules.view.common.lesson.ui

import com.altavio.base.IPagingView
import com.altavio.modules.pojo.lesson.ui.LessonResidueHourItem

interface ILessonResidueHourView : IPagingView<LessonResidueHourItem> {

    fun notifyResidueLessonHour(hourCount: Int)
    fun notifyResidueLessons(lessons: String)

}
