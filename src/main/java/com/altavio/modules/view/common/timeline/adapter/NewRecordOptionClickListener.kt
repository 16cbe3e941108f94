/*
 * Forwards a tap on a timeline item's more-actions control to the action listener, with the item's
 * UI model and the position fixed at construction; a null listener does nothing.
 */
package com.altavio.modules.view.common.timeline.adapter

import android.view.View
import com.altavio.modules.view.common.timeline.listener.TimelineActionListener
import com.altavio.modules.view.common.timeline.ui.TimelineUI

internal class NewRecordOptionClickListener// 点击更多操作
(private val timelineActionListener: TimelineActionListener?, private val timelineUI: TimelineUI, private val itemPosition: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        timelineActionListener?.onActions(timelineUI, itemPosition)
    }
}
