/*
 * Binds report messages to rows with a title, content, time text, a red point and a round-cornered
 * avatar thumbnail.
 */
package com.altavio.modules.view.parent.message.adapter

import android.widget.ImageView
import com.altavio.R
import com.altavio.modules.pojo.message.ui.MessageReportData
import com.altavio.utils.GlideHelper
import com.altavio.utils.UrlUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Report messages of the parent data centre; the red point shows while the report is unread.
 */
class MessageDataCenterAdapter(data: List<MessageReportData>) :
        BaseQuickAdapter<MessageReportData, BaseViewHolder>(R.layout.message_data_center_item_layout, data) {

    override fun convert(helper: BaseViewHolder, item: MessageReportData) {
        helper.setText(R.id.messageReportTitle, item.title)
        helper.setText(R.id.messageReportContent, item.content)
        helper.setText(R.id.messageReportTime, item.dateTimeExtra)
        // setGone shows the red point when unreadCount is true and removes it otherwise.
        helper.setGone(R.id.messageReportRedPoint, item.unreadCount)
        GlideHelper.displayWithRoundShape(mContext, UrlUtils.getThumbnailUrl(item.avatar, 120),
                helper.getView<ImageView>(R.id.messageReportAvatar))
    }
}
