/*
 * Declares the screen callbacks the lesson presenter drives, adding detail, empty-feed and
 * translation hooks to the inherited paging callbacks.
 */
package com.altavio.modules.view.common.lesson.ui

import com.altavio.base.IPagingView
import com.altavio.modules.pojo.feed.FeedSimpleItem
import com.altavio.modules.pojo.lesson.ui.LessonDetail

interface ILessonDetailView : IPagingView<FeedSimpleItem> {
    fun notifyLessonDetail(detail: LessonDetail)
    fun showEmptyFeed()
    fun notifyTextTranslate(item: FeedSimpleItem)
}
