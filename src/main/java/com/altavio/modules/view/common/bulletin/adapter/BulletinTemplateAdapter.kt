/*
 * Shows bulletin templates under one registered item type. Each row has a localized name and a
 * rounded icon loaded from its icon_id. Tapping a row opens BulletinTemplateDetailActivity for
 * that template's id.
 */
package com.altavio.modules.view.common.bulletin.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.R
import com.altavio.modules.pojo.notification.BulletinTemplate
import com.altavio.modules.view.common.bulletin.activity.BulletinTemplateDetailActivity
import com.altavio.utils.DensityUtil
import com.altavio.utils.GlideHelper
import com.altavio.utils.LetuUtils
import com.altavio.utils.UrlUtils

//公告模板
class BulletinTemplateAdapter(data: List<BulletinTemplate>, val context: Context) :
        BaseMultiItemQuickAdapter<BulletinTemplate, BaseViewHolder>(data) {

    init {
        // Only TYPE_BULLETIN_TEMPLATE is registered, with bulletin_template_item_layout.
        addItemType(BulletinTemplate.TYPE_BULLETIN_TEMPLATE, R.layout.bulletin_template_item_layout)
    }

    override fun convert(helper: BaseViewHolder?, item: BulletinTemplate?) {
        val templateIcon = helper?.getView<ImageView>(R.id.templateIcon)
        val templateName = helper?.getView<TextView>(R.id.templateName)

        // nameWithLanguage is used as the row text. A null item clears the name.
        templateName?.text = item?.nameWithLanguage

        // The 4dp corner radius is converted to pixels for the current screen density before it is
        // passed to GlideHelper.
        GlideHelper.displayWithRoundCornerShape(context, UrlUtils.getUrl(item?.icon_id), DensityUtil.dip2px(context, 4F), templateIcon)

        // A new listener is set on each bind. It captures this bind's item, so a recycled row
        // opens the template it now shows.
        helper?.itemView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // When LetuUtils.isFastClick reports true, the tap is ignored and nothing is
                // started.
                if (LetuUtils.isFastClick()) {
                    return
                }
                // If the item or its id is null, 0 is passed as the template id.
                BulletinTemplateDetailActivity.startBulletinTemplateDetailActivity(context, item?.id ?: 0)
            }

        })
    }
}
