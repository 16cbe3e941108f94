/*
 * A focusable popup that wraps its content and can be touched outside. It inflates a layout
 * holding a RecyclerView and shows the given adapter in a vertical linear list.
 */
package com.altavio.modules.view.teacher.user.decorate

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.altavio.R

/**
 * 显示列表的PopupWindow
 */
class RecyclerPopupWindow(activity: Activity, adapter: RecyclerView.Adapter<*>) : PopupWindow() {

    /**
     * Read only once, in init, to bind the list; assigning another adapter later does not rebind
     * the RecyclerView.
     */
    var adapter: RecyclerView.Adapter<*> = adapter

    init {
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        isFocusable = true
        val context = activity as Context
        contentView = LayoutInflater.from(context).inflate(R.layout.recycler_popup_window_layout, null, false)
        contentView.findViewById<RecyclerView>(com.melsadex.santu.R.id.recycler).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            setHasFixedSize(true)
            // The qualified this is needed because the apply block's own adapter property would
            // otherwise shadow the popup's.
            this.adapter = this@RecyclerPopupWindow.adapter
        }

    }
}
