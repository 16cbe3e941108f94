/*
 * Lists title and description pairs from AbilityChooseListAdapter.Info in a dialog, one row each.
 */
package com.altavio.modules.view.teacher.ability.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.R

class DialogSelectAbilityInfoAdapter(var data: ArrayList<AbilityChooseListAdapter.Info>) : BaseQuickAdapter<AbilityChooseListAdapter.Info, BaseViewHolder>(R.layout.dialog_select_ability_info_item_layout, data) {
    override fun convert(helper: BaseViewHolder?, item: AbilityChooseListAdapter.Info?) {
        helper?.apply {

            setText(R.id.title,item?.title)
            val tv = getView<TextView>(com.melsadex.santu.R.id.content)
            tv.text=item?.description
            // A null or blank description hides the content view entirely, rather than leaving an
            // empty gap.
            setGone(com.melsadex.santu.R.id.content, tv.text.trim().length > 0)
        }
    }
}
