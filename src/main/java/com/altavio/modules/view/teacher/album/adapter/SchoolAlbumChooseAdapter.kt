/*
 * Binds album entries in a chooser grid: folders show their name and a folder icon with no
 * checkbox, while pictures and videos show a thumbnail and a checkbox, and videos also get an icon
 * and a cover overlay. The checked state of each media row is recomputed on every bind from the
 * list given to setSelectedMediaIds, by matching media_id against file_id. A checkbox tap asks the
 * listener set through setCheckBoxClickListener for the new state, and the box shows whatever it
 * returns.
 */
package com.altavio.modules.view.teacher.album.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.R
import com.altavio.modules.pojo.school.album.SchoolAlbumFile
import com.altavio.modules.view.common.selector.bean.MediaBean
import com.altavio.utils.GlideHelper
import com.altavio.utils.UrlUtils

/**
 * Describe:选择图片适配器
 */
class SchoolAlbumChooseAdapter(data: MutableList<SchoolAlbumFile>)
    : BaseQuickAdapter<SchoolAlbumFile, BaseViewHolder>(R.layout.school_album_choose_item_layout, data) {
    //选中的媒体
    private var mSelectedMedias: ArrayList<MediaBean> = arrayListOf()
    override fun convert(helper: BaseViewHolder?, item: SchoolAlbumFile?) {
        val mediaCheckbx = helper?.getView<AppCompatCheckBox>(com.melsadex.santu.R.id.mediaCheckBox)
        val mediaBtn = helper?.getView<ImageView>(R.id.mediaIV)
        val folderName = helper?.getView<TextView>(R.id.folderName)
        val videoIcon = helper?.getView<ImageView>(R.id.mediaVideoIcon)
        //视频填充
        val videoFill = helper?.getView<ImageView>(R.id.converIV)
        // A null item or any other file_type changes no views, so a recycled holder keeps what it
        // last showed.
        when (item?.file_type) {
            "folder" -> {
                folderName?.visibility = View.VISIBLE
                mediaCheckbx?.visibility = View.GONE
                videoIcon?.visibility = View.GONE
                videoFill?.visibility = View.GONE
                folderName?.text = item.file_name
                mediaBtn?.setImageResource(R.mipmap.schoolalbum_file_folder)
            }
            "picture", "video" -> {
                folderName?.visibility = View.GONE
                mediaCheckbx?.visibility = View.VISIBLE
                videoIcon?.visibility = if (item.file_type == "video") View.VISIBLE else View.GONE
                videoFill?.visibility = if (item.file_type == "video") View.VISIBLE else View.GONE
                //判断是否已经添加
                val mediaIds = mSelectedMedias.map { it.media_id }
                // This overwrites isChecked on every bind. Example: with selected media_ids [5,
                // 9], a file with file_id 9 binds as checked and one with file_id 7 binds as
                // unchecked, whatever isChecked held before.
                item.isChecked = mediaIds.contains(item.file_id)
                mediaCheckbx?.isChecked = item.isChecked
                mediaCheckbx?.isClickable = true
                GlideHelper.displayWithUrl(mContext, UrlUtils.getThumbnailUrl(item.file_id), mediaBtn)
                //复选框点击监听
                mediaCheckbx?.setOnClickListener {
                    // The box's own toggle is replaced by the listener's answer, so the listener
                    // decides the selection; with no listener set, every tap leaves the box
                    // unchecked.
                    mediaCheckbx.isChecked = mCheckBoxClickListener?.onCheck(item) ?: false
                }
            }
        }
    }

    private var mCheckBoxClickListener: OnCheckBoxClickListener? = null
    fun setCheckBoxClickListener(checkBoxClickListener: OnCheckBoxClickListener) {
        this.mCheckBoxClickListener = checkBoxClickListener
    }

    interface OnCheckBoxClickListener {
        fun onCheck(schoolFile: SchoolAlbumFile): Boolean
    }

    /**
     * 设置已经选择的媒体
     */
    fun setSelectedMediaIds(selectedMedias: ArrayList<MediaBean>) {
        // The list reference itself is stored, and rows already on screen show a change only when
        // they are bound again.
        this.mSelectedMedias = selectedMedias
    }
}
