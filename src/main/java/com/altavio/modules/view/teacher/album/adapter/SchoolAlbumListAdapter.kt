/*
 * Binds rows of an album file list showing name, date, thumbnail and size, plus a checkbox image
 * that is shown only if showCheckbox was true at construction. Pictures and videos load a rounded
 * thumbnail by file_id, folders show a fixed icon and hide the size, and other types hide both.
 * Taps on the row and on the checkbox are passed as positions to OnSchoolAlbumClickListener. The
 * check image reflects item.isChecked at bind time, so a row must be bound again to show a changed
 * state.
 */
package com.altavio.modules.view.teacher.album.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.R
import com.altavio.modules.pojo.school.album.SchoolAlbumFile
import com.altavio.utils.DensityUtil
import com.altavio.utils.GlideHelper
import com.altavio.utils.UrlUtils

class SchoolAlbumListAdapter(val data: ArrayList<SchoolAlbumFile>, val showCheckbox: Boolean)
    : BaseQuickAdapter<SchoolAlbumFile, BaseViewHolder>(data) {

    init {
        // The data-only super constructor takes no layout, so the row layout is set here.
        mLayoutResId = R.layout.schoolalbum_list_item_layout
    }

    /**
     * While this is null, row and checkbox taps do nothing; it can be set directly or through
     * setClickListener.
     */
    var mClickListener: OnSchoolAlbumClickListener? = null

    fun setClickListener(listener: OnSchoolAlbumClickListener) {
        this.mClickListener = listener
    }

    override fun convert(helper: BaseViewHolder?, item: SchoolAlbumFile?) {
        helper?.apply {
            val thumbnailView = getView<ImageView>(R.id.thumbnailView)
            val videoCoverView = getView<FrameLayout>(R.id.videoCoverView)
            val fileNameText = getView<TextView>(R.id.fileNameText)
            val fileSizeText = getView<TextView>(R.id.fileSizeText)
            val fileCreateDateText = getView<TextView>(R.id.fileCreateDateText)
            val fileCheckbox = getView<ImageView>(R.id.fileCheckbox)
            val fileName = item?.file_name.orEmpty()
            fileNameText.text = fileName
            fileCreateDateText.text = item?.getFileDateStr()
            // A null item or one with isChecked false gets the default image.
            fileCheckbox.setImageResource(if (item?.isChecked == true)
                R.mipmap.schoolalbum_checkbox_checked
            else
                R.mipmap.schoolalbum_checkbox_default
            )

            when (item?.file_type) {
                "picture", "video" -> {
                    videoCoverView.visibility = if ("video" == item.file_type) View.VISIBLE else View.GONE
                    thumbnailView.visibility = View.VISIBLE
                    fileSizeText.visibility = View.VISIBLE
                    // The corner radius is 2 dp, converted to pixels for the current screen
                    // density.
                    GlideHelper.displayWithRoundCornerShape(mContext, UrlUtils.getThumbnailUrl(item.file_id), DensityUtil.dip2px(mContext, 2f), thumbnailView)
                    fileSizeText.text = item.getFileSizeStr(mContext)
                }
                "folder" -> {
                    thumbnailView.visibility = View.VISIBLE
                    videoCoverView.visibility = View.GONE
                    fileSizeText.visibility = View.GONE
                    thumbnailView.setImageResource(R.mipmap.schoolalbum_file_folder)
                }
                else -> {
                    videoCoverView.visibility = View.GONE
                    // INVISIBLE rather than GONE keeps the thumbnail's space in the row while
                    // showing nothing.
                    thumbnailView.visibility = View.INVISIBLE
                    fileSizeText.visibility = View.GONE
                }
            }
            // The position is read once here and captured by both click listeners, so it stays at
            // the value from the last bind until the row is bound again.
            val adapterPosition = getAdapterPosition()
            itemView.setOnClickListener {
                mClickListener?.onItemClick(adapterPosition)
            }
            fileCheckbox.setOnClickListener {
                mClickListener?.onItemCheckboxClick(adapterPosition)
            }
            fileCheckbox.visibility = if (showCheckbox) View.VISIBLE else View.GONE
        }
    }

    interface OnSchoolAlbumClickListener {
        fun onItemCheckboxClick(position: Int)
        fun onItemClick(position: Int)
    }

}
