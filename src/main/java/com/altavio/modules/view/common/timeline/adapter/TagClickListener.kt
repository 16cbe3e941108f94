/*
 * Turns a tag tap into a tag search: the tapped position picks the matching id from the parallel
 * id list, and quick repeat taps are dropped.
 */
package com.altavio.modules.view.common.timeline.adapter

import com.altavio.modules.view.common.timeline.listener.TimelineActionListener
import com.altavio.utils.LetuUtils
import com.altavio.views.tagview.TagView

class TagClickListener// 点击相关标签
(private val timelineActionListener: TimelineActionListener?, private val tagIds: ArrayList<*>) : TagView.OnTagClickListener {

    override fun onTagClick(position: Int, text: String) {
        if (LetuUtils.isFastClick()) {
            return
        }

        // Ids may be stored as any Number, so they are narrowed to Int; the position must lie
        // within tagIds.
        timelineActionListener?.onTagSearch(text, (tagIds[position] as Number).toInt())
    }

    override fun onTagLongClick(position: Int, text: String) {

    }

    override fun onTagCrossClick(position: Int) {

    }
}
