/*
 * Binds each guardian of a bulletin into one list row. The row shows the guardian's name, the
 * relation name in parentheses and a read or unread label whose text and color depend on the
 * item's unread flag.
 */
package com.altavio.modules.view.common.bulletin.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.R
import com.altavio.modules.pojo.bulletin.BulletinResult

@SuppressLint("SetTextI18n")
class BulletinDetailGuardianInfoAdapter(data: ArrayList<BulletinResult.BulletinUser>) :
        BaseQuickAdapter<BulletinResult.BulletinUser, BaseViewHolder>(R.layout.bulletin_detail_guardian_info_item_layout, data) {

    override fun convert(helper: BaseViewHolder?, item: BulletinResult.BulletinUser?) {
        // A null item leaves the recycled row as it was. A null holder turns every call into a
        // no-op.
        item?.apply {
            helper?.setText(com.melsadex.santu.R.id.nameText, user_name)
            // The relation is wrapped in parentheses, so a relation name R is shown as "(R)".
            helper?.setText(R.id.relationNameText, "($user_relation_name)")

            val tvReadStatus = helper?.getView<TextView>(R.id.unreadText)
            // Unread and read each set both the string and the color, so a recycled row never
            // keeps the other state's color.
            when (unread) {
                true -> {
                    tvReadStatus?.text = mContext.getString(R.string.unread)
                    tvReadStatus?.setTextColor(Color.parseColor("#f93838"))
                }
                false -> {
                    tvReadStatus?.text = mContext.getString(R.string.read)
                    tvReadStatus?.setTextColor(Color.parseColor("#9b9b9b"))
                }
            }
        }
    }

}
