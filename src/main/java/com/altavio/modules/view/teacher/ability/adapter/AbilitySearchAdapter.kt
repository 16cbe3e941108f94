/*
 * Renders ability search results, each row showing a name and its root name. Every bind attaches
 * two click listeners. Tapping the row opens AbilitySelectActivity for that result. Tapping the
 * info icon opens a dialog with the full name and, when present, the root name.
 */
package com.altavio.modules.view.teacher.ability.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.R
import com.altavio.modules.pojo.ability.AbilitySearchData
import com.altavio.modules.view.teacher.ability.activity.AbilitySelectActivity
import com.altavio.utils.StringUtils
import com.altavio.utils.dialog.EtuDialog

class AbilitySearchAdapter(data:ArrayList<AbilitySearchData>):BaseMultiItemQuickAdapter<AbilitySearchData, BaseViewHolder>(data) {

    /**
     * Only row type 0 is registered, so every item's type must be 0 to get this layout.
     */
    init {
        addItemType(0,R.layout.ability_search_item_layout)
    }

    override fun convert(helper: BaseViewHolder?, item: AbilitySearchData?) {

        helper?.apply {
            setText(com.melsadex.santu.R.id.nameText, item?.displayName)
            setText(R.id.descText, item?.displayRootName)
            // Listeners are set again on every bind, so a recycled row never keeps the previous
            // item's click target.
            itemClick(this,item)
            onInfoClick(this,item)
        }
    }

    private fun itemClick(holder: BaseViewHolder, item: AbilitySearchData?) {
        holder?.itemView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AbilitySelectActivity.getIntent(mContext).apply {
                    // The item's knowledge_id is sent as the root id, and its own id is sent as
                    // knowledge_id.
                    putExtra("root_knowledge_id", item?.knowledge_id)
                    putExtra("knowledge_id", item?.id)
                    mContext.startActivity(this)
                }

            }
        })
    }

    private fun onInfoClick(holder: BaseViewHolder, item: AbilitySearchData?) {
        holder.getView<ImageView>(R.id.infoView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Casts the adapter context, so the adapter must be created with an Activity
                // context.
                val dialog = EtuDialog.Builder(mContext as Activity)
                // A null name gives a dialog with an empty title rather than failing.
                dialog.unLimitedTitle(item?.displayName ?: "").positiveText(R.string.ok)
                        .onPositive(object : EtuDialog.EtuDialogButtonClickListener {
                            override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                                dialog.dismiss()
                            }
                        })

                // The scrollable content is added only for a non-empty root name; otherwise the
                // dialog has just the title and the OK button.
                if (StringUtils.isNotEmpty(item?.displayRootName)) {
                    dialog.scrollContent(item?.displayRootName ?: "")
                }
                dialog.show()
            }
        })
    }
}
