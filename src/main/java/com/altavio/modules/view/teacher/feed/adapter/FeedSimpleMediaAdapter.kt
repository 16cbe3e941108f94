/*
 * Binds a feed record's media as square thumbnails for the grid built in FeedSimpleAdapter. Lists
 * longer than five are cut to the first five, and the fifth tile gets a cover and a "+N" count.
 */
package com.altavio.modules.view.teacher.feed.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.R
import com.altavio.modules.pojo.media.Media
import com.altavio.views.MediaThumbView

class FeedSimpleMediaAdapter(data: List<Media>) :
    BaseQuickAdapter<Media, BaseViewHolder>(data) {

    private var moreCount = 0

    init {

        // Show at most five thumbnails; the last one carries the remaining count
        if (mData.size > 5) {
            // The count includes the fifth item, which the cover hides: with 8 media, moreCount is
            // 8 - 4 = 4 and the label reads "+4".
            moreCount = mData.size - 4
            mData = mData.subList(0, 5)
        }
        mLayoutResId = R.layout.media_grid_image_layout
    }

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: Media) {
        val image = helper.getView<MediaThumbView>(R.id.media_image)
        val cover = helper.getView<ImageView>(R.id.media_cover)
        val count = helper.getView<TextView>(R.id.media_count)
        image.setRatio(1f)
        image.setMedia(item, 270)
        // Position 4 is the fifth tile; the other branch hides the overlay, which recycled views
        // may still show.
        if (helper.adapterPosition == 4 && moreCount != 0) {
            cover.visibility = View.VISIBLE
            count.visibility = View.VISIBLE
            count.text = "+$moreCount"
        } else {
            cover.visibility = View.GONE
            count.visibility = View.GONE
        }
    }
}
