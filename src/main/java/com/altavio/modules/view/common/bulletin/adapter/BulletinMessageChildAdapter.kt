/*
 * Supplies one square, rounded thumbnail view per bulletin media item to the media grid in
 * BulletinMessageAdapter. A cover overlay is shown only on video items, and convertView is reused
 * where it can be.
 */
package com.altavio.modules.view.common.bulletin.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.altavio.R
import com.altavio.base.BaseArrayAdapter
import com.altavio.modules.pojo.notification.Bulletin
import com.altavio.utils.GlideHelper
import com.altavio.utils.UrlUtils
import com.altavio.views.SquareImageView
import com.altavio.views.ViewHolder

class BulletinMessageChildAdapter(context: Context, medias: List<Bulletin.Media>) : BaseArrayAdapter<Bulletin.Media>(context, medias) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var _convertView = convertView
        if (_convertView == null) {
            // Inflated with a null parent. Layout params from the item's root are then not applied
            // until the grid lays it out.
            _convertView = inflater.inflate(R.layout.bulletin_detail_media_item, null)
        }
        val item = getItem(position)

        val ivAvatar = ViewHolder.get<SquareImageView>(_convertView!!, R.id.iv_avatar)
        // A ratio of 1f keeps the thumbnail square whatever width the grid column gives it.
        ivAvatar.setRatio(1f)
        val mediaId = item.media_id
        // With no media_id, no image load is started for this position.
        if (mediaId != null) {
            // The image is requested at 240 by 240 through UrlUtils, with a corner value of 6, and
            // media_id is passed to GlideHelper as well.
            GlideHelper.displayWithRoundCornerShape(
                    context,
                    UrlUtils.getUrl(mediaId, 240, 240),
                    6,
                    mediaId,
                    ivAvatar)
        }

        val ivCover = ViewHolder.get<ImageView>(_convertView, R.id.iv_cover)
        // The cover is shown only when the type is exactly "video". Any other type, or a null
        // item, hides it.
        ivCover.visibility = if (item?.type == "video") View.VISIBLE else View.GONE

        return _convertView
    }
}
