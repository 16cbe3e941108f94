/*
 * Extends the timeline view contract with callbacks that deliver a teacher's apps, lesson pager
 * items with a selected position, and the pin state of one timeline entry.
 */
package com.altavio.modules.view.common.timeline.view

import com.altavio.modules.pojo.app.TeacherApp
import com.altavio.modules.pojo.lesson.ui.LessonPagerItem

interface ITimelineTeacherView: ITimelineView {

    fun notifyApps(apps: ArrayList<TeacherApp>)

    fun notifyLessons(lessons: List<LessonPagerItem>, currentPosition: Int)

    fun notifyTop(timelineObjId: String, timelinePosition: Int, isTop: Boolean, topId: Int?, toppedBy: Int?)
}
