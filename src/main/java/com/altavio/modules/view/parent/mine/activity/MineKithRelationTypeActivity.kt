/*
 * Lets the user pick a new relation name for one kith of one child. It reads both ids from the
 * intent and builds MineRelationsChooseFragment with the kith's current guardian state from
 * UserRelationsCache. It then forwards the chosen name to a MineKithRelationTypePresenter.
 */
package com.altavio.modules.view.parent.mine.activity

import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import com.melsadex.santu.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.cache.UserRelationsCache
import com.altavio.modules.view.parent.mine.fragment.MineRelationsChooseFragment
import com.altavio.modules.view.parent.mine.presenter.MineKithRelationTypePresenter
import com.altavio.modules.view.parent.mine.ui.IMineKithRelationTypeView

/**
 * 家长端 设置亲属关系
 */
class MineKithRelationTypeActivity : BaseHeadActivity(), IMineKithRelationTypeView {

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        val kithId = intent.getIntExtra("kith_id", 0)
        val childId = intent.getIntExtra("child_id", 0)
        val fragment = MineRelationsChooseFragment.getInstance(UserRelationsCache.THIS.isChildGuardian(childId, kithId))
        fragment.setOnRelationChoosedListener(object : MineRelationsChooseFragment.OnRelationChoosedListener {
            // Only relationName is sent; relationType is not used here. Each choice creates a new
            // presenter bound to this activity.
            override fun onRelationChoosed(relationName: String, relationType: String) {
                MineKithRelationTypePresenter(this@MineKithRelationTypeActivity).updateUserRelationRelationName(kithId, childId, relationName)
            }
        })
        // commitAllowingStateLoss lets the add go through even after state has been saved, at the
        // risk that the transaction is not restored.
        supportFragmentManager.beginTransaction().add(R.id.content, fragment).commitAllowingStateLoss()
    }

    override fun getHeadTitle() = com.altavio.R.string.hint_mine_choose_relation_type

    override fun getLayout() = com.altavio.R.layout.common_fragment_content_layout
}
