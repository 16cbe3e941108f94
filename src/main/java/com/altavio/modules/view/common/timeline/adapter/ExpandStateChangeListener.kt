/*
 * Copies an expandable text's state into the record UI model: collapsed is stored as the inverse
 * of the reported expanded flag, and a null model is ignored.
 */
package com.altavio.modules.view.common.timeline.adapter

import android.widget.TextView
import com.altavio.modules.view.common.timeline.ui.NewRecordItemUI
import com.altavio.views.ExpandableTextView

internal class ExpandStateChangeListener// 收起 或者 展开内容
(private val newRecordUI: NewRecordItemUI?) : ExpandableTextView.OnExpandStateChangeListener {

    override fun onExpandStateChanged(textView: TextView?, isExpanded: Boolean) {
        newRecordUI?.currentContentTextCollapsed = !isExpanded
    }
}
