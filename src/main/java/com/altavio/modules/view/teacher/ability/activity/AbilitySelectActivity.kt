package com.altavio.modules.view.teacher.ability.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.common.EventMessage
import com.altavio.modules.event.AbilityTreeEvent
import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.ability.Ability
import com.altavio.modules.service.AbilityService
import com.altavio.modules.view.teacher.ability.AbilityDataControl
import com.altavio.modules.view.teacher.ability.fragment.AbilitySelectFragment
import com.altavio.modules.view.teacher.ability.view.AbilitySelectTagView
import com.altavio.utils.LetuUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Response

/**
 * Marks abilities in the tree of one knowledge ("root_knowledge_id"), one level at a time: a node
 * that is not markable opens its children, and the path above is shown as tags to go back. With
 * "knowledge_id" the level holding that ability opens first.
 */
class AbilitySelectActivity : BaseHeadActivity() {

    private var mTree: List<Ability> = emptyList()
    private val mPath = ArrayList<Ability>()
    private var mFocusId = 0

    override fun getHeadTitle(): Int = R.string.title_ability_marking

    override fun getLayout(): Int = R.layout.ability_select_activity_layout

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        val rootId = intent.getIntExtra("root_knowledge_id", 0)
        mFocusId = intent.getIntExtra("knowledge_id", 0)
        showUILoading()
        AbilityService.THIS.getAbilityTree(rootId)
                .compose(bindToLifecycle())
                .subscribe(object : DataCallback<List<Ability>>() {
                    override fun successful(tree: List<Ability>?, response: Response<*>?) {
                        dismissUIShow()
                        mTree = tree ?: emptyList()
                        val root = mTree.firstOrNull { it.id == rootId } ?: return
                        // The path runs from the root down to the parent of the focused ability.
                        var node = mTree.firstOrNull { it.id == mFocusId }?.let { focus -> mTree.firstOrNull { it.id == focus.parent } }
                        val path = ArrayList<Ability>()
                        while (node != null && node.id != rootId) {
                            path.add(0, node)
                            node = mTree.firstOrNull { it.id == node!!.parent }
                        }
                        mPath.add(root)
                        mPath.addAll(path)
                        showLevel()
                    }

                    override fun failed(message: String?, call: Call<List<Ability>>?) {
                        dismissUIShow()
                        showToast(message)
                    }
                })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAbilityTree(event: AbilityTreeEvent) {
        mTree.firstOrNull { it.id == event.id }?.let {
            mPath.add(it)
            showLevel()
        }
    }

    private fun showLevel() {
        val tags = findViewById<LinearLayout>(R.id.abilitySelectTags)
        tags.removeAllViews()
        mPath.forEachIndexed { index, ability ->
            val tag = AbilitySelectTagView(this)
            tag.setTag(ability.getName(), ability.id)
            tag.showImg(index < mPath.size - 1)
            tag.mListener = object : AbilitySelectTagView.OnClickListener {
                override fun onClick(tagView: AbilitySelectTagView) {
                    while (mPath.size > index + 1) mPath.removeAt(mPath.size - 1)
                    showLevel()
                }
            }
            tags.addView(tag)
        }
        val children = ArrayList(mTree.filter { it.parent == mPath.last().id })
        supportFragmentManager.beginTransaction()
                .replace(R.id.abilitySelectContainer, AbilitySelectFragment.getInstance(children, mFocusId))
                .commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        if (mPath.size > 1) {
            mPath.removeAt(mPath.size - 1)
            showLevel()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(getString(R.string.done)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (LetuUtils.isFastClick()) return true
        AbilityDataControl.fixedChosen()
        EventBus.getDefault().post(EventMessage<Any>("ability.has.been.selected"))
        AbilityShowListActivity.start(this)
        finish()
        return true
    }

    companion object {
        fun getIntent(context: Context): Intent = Intent(context, AbilitySelectActivity::class.java)
    }
}
