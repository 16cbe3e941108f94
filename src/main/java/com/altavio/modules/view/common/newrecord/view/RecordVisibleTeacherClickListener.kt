/*
 * Handles a tap on a RecordVisibleTeacherView. It ignores fast repeat taps and logs a page-view
 * event that depends on whether the build role is parent. It subscribes a
 * VisibleTeacherEventConsumer to VisibleTeacherEvent under the view's viewId. It then opens
 * TeacherLimitOfAccessActivity with the field's choices and hint plus the current access and class
 * ids, so the returned event updates the same view.
 */
package com.altavio.modules.view.common.newrecord.view

import android.view.View
import com.altavio.modules.event.record.VisibleTeacherEvent
import com.altavio.modules.view.common.newrecord.activity.TeacherLimitOfAccessActivity
import com.altavio.modules.view.common.newrecord.utils.RxRecordUtils
import com.altavio.utils.LetuUtils
import com.altavio.utils.statistic.statisticCountEvent
import java.io.Serializable

class RecordVisibleTeacherClickListener(val teacherView: RecordVisibleTeacherView) : View.OnClickListener {
    override fun onClick(v: View?) {

        if( LetuUtils.isFastClick() ) {
            return
        }

        // 教师访问限制/教师可见字段点击埋点
        if( LetuUtils.isCurrentBuildRoleParent() ) {
            teacherView.statisticCountEvent("visiblePage_view")
        }else {
            teacherView.statisticCountEvent("teacherVisiblePage_view")
        }


        // Subscribes before the screen starts; the same viewId goes out as subscribe_id.
        RxRecordUtils.getInstance<VisibleTeacherEvent>()
                .add(teacherView.viewId)
                .subscribe(VisibleTeacherEventConsumer(this))
        val intent = TeacherLimitOfAccessActivity.getIntent(teacherView.context)
        intent.putExtra("teacher_visibilities", teacherView.data.choices as Serializable)
        intent.putExtra("hint", teacherView.data.hint)
        intent.putExtra("subscribe_id", teacherView.viewId)
        intent.putExtra("default_access", teacherView.mVisibleData.access)
        // The current class ids go in as the screen's starting selection.
        intent.putExtra("select_class_ids", teacherView.mVisibleData.classIds as Serializable)
        teacherView.context.startActivity(intent)
    }

}
