/*
 * Binds bulletin items to a single registered row layout. Each row shows its title, its linkified
 * content, a relative time, the sender's name from OrgCache, and a grid of media. Each part is
 * shown or removed on its own, depending on whether its data is present.
 */
package com.altavio.modules.view.parent.message.adapter

import android.view.View
import android.widget.TextView
import com.altavio.R
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.pojo.notification.Bulletin
import com.altavio.modules.view.common.bulletin.adapter.BulletinMessageChildAdapter
import com.altavio.utils.DateTimeUtils
import com.altavio.utils.StringUtils
import com.altavio.views.ScrollerGridView
import com.altavio.views.hyperlink.UrlLinkTextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Bulletins of one school in the parent message centre: title, content, pictures, time and sender.
 */
class MessageBulletinAdapter(data: List<Bulletin>) : BaseMultiItemQuickAdapter<Bulletin, BaseViewHolder>(data) {

    init {
        addItemType(Bulletin.TYPE_BULLETIN, R.layout.message_bulletin_item_layout)
    }

    override fun convert(helper: BaseViewHolder, item: Bulletin) {
        helper.getView<TextView>(R.id.tvTitle).apply {
            text = item.title
            // Visibility is set in both branches because recycled holders keep the previous
            // bulletin's state.
            visibility = if (StringUtils.isEmpty(item.title)) View.GONE else View.VISIBLE
        }
        helper.getView<UrlLinkTextView>(R.id.tvContent).apply {
            setUrlText(item.content)
            visibility = if (StringUtils.isEmpty(item.content)) View.GONE else View.VISIBLE
        }
        // Any exception while formatting created_at leaves the time empty instead of failing the
        // bind.
        helper.setText(R.id.tvCreatetime, try {
            DateTimeUtils.getNotificationDateDuration(item.created_at, 5)
        } catch (e: Exception) {
            ""
        })
        // The sender line shows only when created_by resolves to a cached user with a non-empty
        // name. Otherwise it is set to an empty string.
        val user = OrgCache.THIS.getUserCacheById(item.created_by)
        helper.setText(R.id.tvCreator, if (user != null && StringUtils.isNotEmpty(user.name))
            String.format(mContext.getString(R.string.bulletin_detail_create_dot), user.name) else "")
        helper.getView<ScrollerGridView>(R.id.gvMedias).apply {
            // A new BulletinMessageChildAdapter is built on every bind, so the grid always shows
            // this item's media.
            if (item.medias.isNullOrEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                adapter = BulletinMessageChildAdapter(mContext, item.medias)
            }
        }
        // setGone with false removes the attachment list on every row.
        helper.setGone(R.id.rvAttachment, false)
    }
}
