/*
 * Paging view for order record items with no members of its own.
 */
package com.altavio.modules.view.common.lesson.ui

import com.altavio.base.IPagingView
import com.altavio.modules.pojo.lesson.ui.LessonOrderRecordItem

interface ILessonOrderRecordView : IPagingView<LessonOrderRecordItem>
