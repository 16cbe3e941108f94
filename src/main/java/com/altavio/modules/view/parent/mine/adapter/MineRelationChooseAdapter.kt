/*
 * Lists the given strings as rows and sets each one as the text of the name view; this adapter
 * sets up no click handling.
 */
package com.altavio.modules.view.parent.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.R

class MineRelationChooseAdapter(data:ArrayList<String>): BaseQuickAdapter<String, BaseViewHolder>(R.layout.mine_relation_choose_item_layout,data) {
    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.mineRelationChooseTvName,item)
    }
}
