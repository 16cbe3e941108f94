/*
 * Binds a sectioned list of apps. Header rows show the section title. Item rows pick one of two
 * layouts depending on the app's school id. A header with an empty title hides every child of its
 * view except the first, so the row stays in the list while its title area disappears.
 */
package com.altavio.modules.view.parent.app.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.SectionEntity
import com.altavio.R
import com.altavio.modules.pojo.app.App
import com.altavio.utils.GlideHelper
import com.altavio.utils.StringUtils
import com.altavio.utils.UrlUtils

class AppAdapter(data: ArrayList<SectionEntity<App>>) : BaseSectionQuickAdapter<SectionEntity<App>, BaseViewHolder>(R.layout.app_item_layout, R.layout.app_item_head_layout, data) {

    override fun convertHead(helper: BaseViewHolder, item: SectionEntity<App>) {
        if(StringUtils.isNotEmpty(item.t.title)){
            // Indices run from 1 to the last child, leaving child 0 untouched; with 3 children,
            // only 1 and 2 change.
            for (i in  1.. (helper.itemView as ViewGroup).childCount-1) {
                (helper.itemView as ViewGroup).getChildAt(i)?.visibility = View.VISIBLE
            }
            helper.setText(R.id.appHeaderTvName, item.t.title)
        }else{
            for (i in  1.. (helper.itemView as ViewGroup).childCount-1) {
                (helper.itemView as ViewGroup).getChildAt(i)?.visibility = View.GONE
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: SectionEntity<App>) {
        val app = item.t
        val schoolId = app.schoolId
        val context = helper.itemView.context
        // A schoolId of 0 uses the normal layout with both title and titleEn. Any other id uses
        // the school layout with a single title.
        if (schoolId == 0) {
            helper.setGone(R.id.appNormalLayout,true)
            helper.setGone(R.id.appSchoolLayout,false)
            helper?.setText(R.id.appTvTitle, app.title)
            helper?.setText(R.id.appTvTitleEn, app.titleEn)
            val iconView = helper.getView<ImageView>(R.id.appIvIcon)
            // The icon path goes through UrlUtils.getUrl before Glide loads it into the view.
            GlideHelper.displayWithUrl(context, UrlUtils.getUrl(app?.icon), iconView)
        } else {
            helper.setGone(R.id.appNormalLayout,false)
            helper.setGone(R.id.appSchoolLayout,true)
            helper.setText(R.id.appTvSchoolItemTitle, app.title)
            val iconView = helper.getView<ImageView>(R.id.appIvSchoolItemIcon)
            GlideHelper.displayWithUrl(context, UrlUtils.getUrl(app.icon), iconView)
        }
    }
}
