package com.altavio.modules.view.common.timeline.adapter

import android.view.View
import com.altavio.modules.view.common.timeline.listener.TimelineActionListener
import com.altavio.modules.view.common.timeline.ui.TimelineUI

internal class NewRecordOptionClickListener2// 点击更多操作
(private val timelineActionListener: TimelineActionListener?, private val timelineUI: TimelineUI, private val itemPosition: Int) : View.OnClickListener {

    // Same as NewRecordOptionClickListener: the reported position is the one fixed at
    // construction.
    override fun onClick(view: View?) {
        timelineActionListener?.onActions(timelineUI, itemPosition)
    }
}
