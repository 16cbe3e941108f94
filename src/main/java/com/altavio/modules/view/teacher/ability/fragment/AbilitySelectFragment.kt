/*
 * Shows a list of abilities for selection, scrolls to the one matching a knowledge id, and records
 * picks in AbilityDataControl. getInstance packs the list and id into arguments, which
 * onCreateView unpacks. onViewCreated then restores the hidden state, builds the adapter and
 * attaches the click handler, in that order because the handler needs the lateinit adapter.
 * Non-markable rows post an AbilityTreeEvent instead of being marked. "switch" rows toggle
 * directly, while "level" rows open a dialog whose pick marks the ability, stores the level and
 * adds it.
 */
package com.altavio.modules.view.teacher.ability.fragment

import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.R
import com.altavio.base.BaseSupportFragment
import com.altavio.modules.event.AbilityTreeEvent
import com.altavio.modules.pojo.ability.Ability
import com.altavio.modules.view.teacher.ability.AbilityDataControl
import com.altavio.modules.view.teacher.ability.adapter.AbilityChooseListAdapter
import com.altavio.utils.dialog.EtuDialog
import kotlinx.android.synthetic.main.ability_select_fragment_layout.*
import org.greenrobot.eventbus.EventBus

class AbilitySelectFragment : BaseSupportFragment() {

    /**
     * Id of the ability to scroll to; 0 when the argument is absent.
     */
    private var mFocusToKnowledgeId: Int = 0
    private lateinit var mAdapter: AbilityChooseListAdapter
    private var mAbilities = ArrayList<Ability>()
    /**
     * Read back from the saved "hide_state" flag to decide whether the recreated fragment is
     * hidden or shown.
     */
    private var mIsHide = false

    // 传值进来
    override fun onCreateView(container: View, bundle: Bundle?) {
        // The cast throws if "ability_list" is missing, because a null result cannot become a
        // non-null ArrayList.
        mAbilities = arguments?.getSerializable("ability_list") as ArrayList<Ability>
        mFocusToKnowledgeId = arguments?.getInt("knowledge_id", 0) ?: 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showOrHide(savedInstanceState)
        initRecyclerView()
        handleItemClick()
    }

    private fun showOrHide(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            mIsHide = it.getBoolean("hide_state", false)
        }
        // Without a fragment manager the transaction is null and nothing is committed.
        // commitAllowingStateLoss lets the commit run even after state has been saved.
        val transaction = fragmentManager?.beginTransaction()
        if (mIsHide) {
            transaction?.hide(this)
        } else {
            transaction?.show(this)
        }
        transaction?.commitAllowingStateLoss()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Writes the flag that showOrHide reads when the fragment is recreated.
        outState.putBoolean("hide_state", true)
        super.onSaveInstanceState(outState)
    }

    private fun initRecyclerView() {

        recycler.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recycler.setHasFixedSize(true)
        // With item animations off, notifyItemChanged redraws a toggled row at once instead of
        // cross-fading it.
        recycler.itemAnimator = null
        mAdapter = AbilityChooseListAdapter(mAbilities)
        mAdapter.bindToRecyclerView(recycler)
        val kidList = ArrayList<Int>()
        mAbilities.forEach {
            kidList.add(it.id)
        }
        // The focus index is found in mAbilities and then mapped to the adapter position of its
        // parent row. For example, ids [3, 7, 9] with focus 7 give i = 1, while an unknown id
        // gives -1 and no scroll.
        val i = kidList.indexOf(mFocusToKnowledgeId)
        if (i != -1) {
            val parentIndex = mAdapter.getParentPosition(mAbilities[i])
            recycler.scrollToPosition(parentIndex)
        }
    }

    private fun handleItemClick() {
        mAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                // getItem returns null for a position outside the data, and let then skips the
                // click.
                val item = adapter?.getItem(position) as Ability?
                item?.let {
                    if (!it.isMarkAble()) {
                        EventBus.getDefault().post(AbilityTreeEvent(it.id))
                        return
                    }
                    // Evaluation types other than "level" and "switch" are ignored.
                    when (it.evaluation_type) {
                        "level" -> {
                            // An unchecked level ability is checked through the dialog; a checked
                            // one is unmarked here without a dialog.
                            if (!it.isChecked) {
                                showLevelDialog(it, position)
                            } else {
                                AbilityDataControl.remove(it.id)
                                it.setChecked(!it.isChecked)
                                mAdapter.notifyItemChanged(position)
                            }
                        }
                        "switch" -> {
                            if (it.isChecked) {
                                AbilityDataControl.remove(it.id)
                            } else {
                                AbilityDataControl.add(it)
                            }
                            it.setChecked(!it.isChecked)
                            mAdapter.notifyItemChanged(position)
                        }
                    }
                }

            }
        })
    }

    /**
     * 选择等级
     */
    private fun showLevelDialog(ability: Ability, position: Int) {
        val levelList = ability.levelList
        val levelAdapter = DialogSelectLevelAdapter(levelList)
        // Without an attached activity, no dialog is shown.
        activity?.let {
            val dialog = EtuDialog.Builder(it)
                .adapter(levelAdapter)
                .positiveText(R.string.close)
                .onPositive(object : EtuDialog.EtuDialogButtonClickListener {
                    override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                        // Closing without a pick leaves the ability unchecked and redraws its row.
                        ability.setChecked(false)
                        mAdapter.notifyItemChanged(position)
                        dialog.dismiss()
                    }
                }).show()
            levelAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, levelPosition: Int) {
                    // The checkbox is ticked directly so the choice shows before the dialog
                    // closes.
                    val checkBox = levelAdapter.getViewByPosition(levelPosition, R.id.checkBox) as AppCompatCheckBox
                    val level = levelAdapter.getItem(levelPosition) as Ability.Level
                    checkBox.isChecked = true
                    ability.setChecked(true)
                    ability.setLevel(level)
                    AbilityDataControl.add(ability)
                    mAdapter.notifyItemChanged(position)
                    // The 100 ms delay keeps the ticked box visible briefly before dismissal. The
                    // Handler is bound to the looper of the thread handling the click.
                    Handler().postDelayed({
                        dialog.dismiss()
                    }, 100L)
                }
            })
        }
    }

    fun setNewData(abilities: ArrayList<Ability>) {
        // Requires onViewCreated to have run first, since mAdapter is lateinit.
        mAdapter.replaceData(abilities)
    }

    class DialogSelectLevelAdapter(levelList: ArrayList<Ability.Level>) :
        BaseQuickAdapter<Ability.Level, BaseViewHolder>(
            R.layout.dialog_select_level_item_layout,
            levelList
        ) {
        override fun convert(holder: BaseViewHolder?, item: Ability.Level?) {
            // Shows the name followed by the abbreviation in parentheses, e.g. "Good(G)"; a null
            // item prints "null(null)".
            holder?.setText(R.id.textView, "${item?.name}(${item?.abbreviation})")
        }
    }

    companion object {
        fun getInstance(abilities: ArrayList<Ability>, knowledgeId: Int): AbilitySelectFragment {
            val fragment = AbilitySelectFragment()
            val bundle = Bundle()
            // These keys must match the ones read in onCreateView.
            bundle.putSerializable("ability_list", abilities)
            bundle.putInt("knowledge_id", knowledgeId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayout(): Int {
        return R.layout.ability_select_fragment_layout
    }

}
