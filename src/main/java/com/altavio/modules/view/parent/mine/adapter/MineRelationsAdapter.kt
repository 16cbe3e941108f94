/*
 * Renders a sectioned list of relations. Header rows show the section title. Other rows show
 * either a user with a relation name or an invite entry whose hint depends on addType. In
 * MineRelationBean, isAdd selects which of these two row layouts is shown.
 */
package com.altavio.modules.view.parent.mine.adapter

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.SectionEntity
import com.altavio.R
import com.altavio.modules.pojo.org.User

class MineRelationsAdapter(data: ArrayList<SectionEntity<MineRelationsAdapter.MineRelationBean>>)
    : BaseSectionQuickAdapter<SectionEntity<MineRelationsAdapter.MineRelationBean>, BaseViewHolder>(R.layout.mine_child_relations_item_layout, R.layout.app_item_head_layout, data) {
    override fun convertHead(helper: BaseViewHolder, item: SectionEntity<MineRelationBean>) {
        helper.setText(R.id.appHeaderTvName, item.header)
    }

    override fun convert(helper: BaseViewHolder, item: SectionEntity<MineRelationBean>) {
        val context = helper.itemView.context
        if (item.t.isAdd) {
            // setGone shows a view when the flag is true and removes it when false, so this branch
            // shows only the add layout.
            helper.setGone(R.id.mineChildRelationsLlUser, false)
            helper.setGone(R.id.mineChildRelationsLlAdd, true)
            // Any addType other than the two constants falls back to the follow hint.
            helper.setText(R.id.mineChildRelationsTvAdd, when (item.t.addType) {
                MineRelationBean.MINE_RELATION_ADD_TYPE_GUARDIAN -> context.getString(R.string.hint_invite_guardians)
                MineRelationBean.MINE_RELATION_ADD_TYPE_FOLLOW -> context.getString(R.string.hint_invite_follows)
                else -> context.getString(R.string.hint_invite_follows)
            })
        } else {
            helper.setGone(R.id.mineChildRelationsLlUser, true)
            helper.setGone(R.id.mineChildRelationsLlAdd, false)
            // Non-add beans must carry a user, because !! throws a NullPointerException when it is
            // null.
            val user = item.t.user!!
            // For a user named Ann with the relation name Mother this shows "Ann(Mother)".
            helper.setText(R.id.mineChildRelationsTvName, user.getName() + "(" + item.t.relationName + ")")
            user.displayUserAvatar(helper.getView(R.id.mineChildRelationsIvAvatar))
        }

    }

    class MineRelationBean {
        var isAdd = false
        var user: User? = null
        var relationName: String = ""
        /**
         * A new bean defaults to the guardian invite type.
         */
        var addType = MINE_RELATION_ADD_TYPE_GUARDIAN

        companion object {
            const val MINE_RELATION_ADD_TYPE_GUARDIAN = 1
            const val MINE_RELATION_ADD_TYPE_FOLLOW = 2
        }
    }
}
