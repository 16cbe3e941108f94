/*
 * Binds each TeacherApp to one grid cell: the icon URL is resolved through UrlUtils and loaded by
 * GlideHelper into the cell's image, and the title is set as text.
 */
package com.altavio.modules.view.teacher.app.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.R
import com.altavio.modules.pojo.app.TeacherApp
import com.altavio.utils.GlideHelper
import com.altavio.utils.UrlUtils

class TeacherAppsItemAdapter(data: ArrayList<TeacherApp>) : BaseQuickAdapter<TeacherApp, BaseViewHolder>(data) {

    init {
        // Every cell inflates this layout, so it must contain teacherAppIvIcon and
        // teacherAppTvTitle.
        mLayoutResId = R.layout.teacher_apps_item_layout
    }

    override fun convert(helper: BaseViewHolder, item: TeacherApp) {
        val context = helper.itemView.context
        val iv = helper.getView<ImageView>(R.id.teacherAppIvIcon)
        GlideHelper.displayWithUrl(context, UrlUtils.getUrl(item.icon), iv)
        helper.setText(R.id.teacherAppTvTitle, item.title)
    }
}
