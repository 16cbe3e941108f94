/*
 * Applies a VisibleTeacherEvent to the listener's view. It marks the view modified, updates the
 * label from access, and then stores access and class ids.
 */
package com.altavio.modules.view.common.newrecord.view

import com.altavio.modules.event.record.VisibleTeacherEvent
import io.reactivex.functions.Consumer

class VisibleTeacherEventConsumer(private val listener: RecordVisibleTeacherClickListener) : Consumer<VisibleTeacherEvent> {
    override fun accept(visible: VisibleTeacherEvent) {
        listener.teacherView.isModified = true
        listener.teacherView.changeUI(visible.access)
        listener.teacherView.submitData(visible.access, visible.classIds)
    }

}
