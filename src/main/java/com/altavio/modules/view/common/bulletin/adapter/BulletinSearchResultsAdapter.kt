/*
 * Shows notification search results. The title and content are rendered from HTML, followed by a
 * date and a " · sender" suffix. A colored type tag appears only when the caller has set the
 * adapter's type to "sender" through setType. The tag's background is orange for parent bulletins
 * and green otherwise.
 */
package com.altavio.modules.view.common.bulletin.adapter

import android.os.Build
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.R
import com.altavio.modules.pojo.search.notification.NotificationSearchResult

class BulletinSearchResultsAdapter(data: ArrayList<NotificationSearchResult>) :
        BaseQuickAdapter<NotificationSearchResult, BaseViewHolder>(R.layout.bulletin_search_result_item_layout, data) {

    /**
     * Starts empty, which keeps the type tag hidden until setType is given "sender".
     */
    private var mType = ""

    override fun convert(helper: BaseViewHolder?, item: NotificationSearchResult?) {
        item?.apply {

            // From API 24 (N) the flagged fromHtml is used. Older devices fall back to the
            // single-argument overload.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                helper?.setText(R.id.titleText, Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY))
                helper?.setText(R.id.contentText, Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY))
            } else {
                helper?.setText(R.id.titleText, Html.fromHtml(title))
                helper?.setText(R.id.contentText, Html.fromHtml(content))
            }

            val typeText = helper?.getView<TextView>(R.id.typeText)

            // Visibility is set on every bind, so a change made by setType shows up as rows are
            // bound again.
            typeText?.visibility = if (showType()) View.VISIBLE else View.GONE

            typeText?.text = type

            // The background is picked on each bind, so recycled rows get the correct color for
            // their own item.
            typeText?.background = if (isParentBulletin) ContextCompat.getDrawable(mContext, R.drawable.bg_tag_orange_corner_4dp)
            else ContextCompat.getDrawable(mContext, R.drawable.bg_tag_green_corner_4dp)

            helper?.setText(R.id.dateText, date)
            // The middle dot and space put before the sender separate it from the date shown just
            // before it.
            helper?.getView<TextView>(R.id.creatorText)?.text = " \u00b7 $sender"
        }
    }

    /**
     * Only stores the value. Rows that are already bound are not refreshed here.
     */
    fun setType(type: String) {
        mType = type
    }

    private fun showType(): Boolean {
        return "sender" == mType
    }
}
