/*
 * Shows a list of abilities of one kind, chosen by the "ability_type" argument, and lets a teacher
 * check them, recording each choice in AbilityDataControl. getInstance stores two arguments that
 * onCreateView reads. loadData then asks AbilityPresenter for the matching list, and the presenter
 * answers through the IAbilityView callbacks below. For "knowledge", a row of root tags can appear
 * above the list, and tapping a tag requests that root's list using the id saved in
 * mKnowledgeRootMap. Row clicks and checkbox clicks flip the Ability's isChecked flag in place and
 * redraw only that row.
 */
package com.altavio.modules.view.teacher.ability.fragment

import android.graphics.Color
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import co.lujun.androidtagview.TagView

import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.R
import com.altavio.base.BaseLoadDataSupportFragment
import com.altavio.modules.pojo.ability.Ability
import com.altavio.modules.pojo.ability.Knowledge
import com.altavio.modules.view.teacher.ability.AbilityDataControl
import com.altavio.modules.view.teacher.ability.adapter.AbilityChooseListAdapter
import com.altavio.modules.view.teacher.ability.presenter.AbilityPresenter
import com.altavio.modules.view.teacher.ability.ui.IAbilityView
import com.altavio.utils.UmengUtils
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.android.synthetic.main.ability_choose_fragment_layout.*

/**
 * 教师端 --> 选择考察的技能点和知识点
 */
class AbilityChooseFragment : BaseLoadDataSupportFragment(), IAbilityView {


    /**
     * 是否需要显示知识点
     */
    private var mIsShowTags = false

    /**
     * 技能点/重点技能点/知识点
     */
    private var mAbilityType = ""

    // Index of the highlighted tag in mTagLayout. It is reset to 0 whenever the tags are rebuilt,
    // and each tap is compared with it so that tapping the current tag sends no new request.
    private var mCurrentSelectTagPosition = 0

    private lateinit var mAdapter: AbilityChooseListAdapter

    private lateinit var mLayoutManager: LinearLayoutManager

    private lateinit var mAbilityPresenter: AbilityPresenter

    // refreshComplete replaces this list and hands the same object to the adapter, so click
    // handlers read the items the adapter shows.
    private var mAbilityShowList = ArrayList<Ability>()

    /**
     * 知识树的根节点信息
     */
    private val mKnowledgeRootMap = SparseArray<Int>()

    companion object {

        // The bundle keys here must match the ones read in onCreateView; the type string must be
        // "skill", "recommend" or "knowledge" to load anything.
        fun getInstance(isShowTags: Boolean, abilityType: String): AbilityChooseFragment {
            val abilityChooseFragment = AbilityChooseFragment()
            val bundle = Bundle()
            bundle.putBoolean("is_show_tags", isShowTags)
            bundle.putString("ability_type", abilityType)
            abilityChooseFragment.arguments = bundle
            return abilityChooseFragment
        }
    }


    override fun getLayout(): Int {
        return R.layout.ability_choose_fragment_layout
    }

    // Reads the factory arguments and creates the presenter, which later reports back through this
    // view's callbacks.
    override fun onCreateView(container: View?, bundle: Bundle?) {
        mIsShowTags = arguments.getBoolean("is_show_tags", false)
        mAbilityType = arguments.getString("ability_type")
        mAbilityPresenter = AbilityPresenter(this)
    }

    override fun loadData() {
        setForceLoad(true)
        // Picks the request by type; a type matching no branch requests nothing and leaves the
        // list empty.
        when (mAbilityType) {
            "skill" -> mAbilityPresenter.getAbilityList()
            "recommend" -> mAbilityPresenter.getRecommendList()
            "knowledge" -> mAbilityPresenter.getKnowledgeInitData()
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The recycler view and mAdapter must exist before the click handlers are attached to
        // mAdapter, so this order matters.
        initUIShow(mRecyclerView.parent as ViewGroup)
        initRecyclerView()
        handleItemClick()
        handleCheckBoxClick()
        isShowTagsLayout()
    }

    // Sets only the initial visibility; initKnowledgeTags later overrides it based on how many
    // roots arrive.
    private fun isShowTagsLayout() {
        scrollView.visibility = if (mIsShowTags) View.VISIBLE else View.GONE
        grayLine.visibility = if (mIsShowTags) View.VISIBLE else View.GONE
    }

    private fun initRecyclerView() {
        mLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        mRecyclerView.layoutManager = mLayoutManager
        mRecyclerView.setHasFixedSize(true)
        // Without an item animator, notifyItemChanged redraws a toggled row without a change
        // animation.
        mRecyclerView.itemAnimator = null
        mRecyclerView.addItemDecoration(HorizontalDividerItemDecoration.Builder(activity).color(Color.parseColor("#D9D9D9")).size(1).build())
        mAdapter = AbilityChooseListAdapter(mAbilityShowList)
        mAdapter.bindToRecyclerView(mRecyclerView)
    }

    // Rows of type "level" can only be switched on here. A first click adds the ability, marks it
    // checked and shows its progress layout, while a click on a checked "level" row does nothing.
    // Unchecking such a row goes through the checkbox listener. Other rows toggle both ways.
    private fun handleItemClick() {
        mAdapter.setOnItemClickListener { adapter, _, position ->
            val ability = adapter.getItem(position) as Ability?
            val checkBox = adapter.getViewByPosition(position, R.id.cb_ability_checked) as AppCompatCheckBox?

            if (ability != null && checkBox != null) {
                if ("level" == ability.evaluation_type) {
                    if (!ability.isChecked) {
                        AbilityDataControl.add(ability)
                        // The flag flips even if the progress view is not found; the redraw and
                        // the analytics point depend on finding it.
                        ability.isChecked = !ability.isChecked
                        val abilityProgressLayout = adapter.getViewByPosition(position, R.id.ll_ability_progress) as LinearLayout?
                        if (abilityProgressLayout != null) {
                            abilityProgressLayout.visibility = View.VISIBLE
                            abilityProgressLayout.requestLayout()
                            mAdapter.notifyItemChanged(position)
                            UmengUtils.umengPoint(activity, "teacher_ability_choose_ability_item_add")
                        }
                    }
                } else {
                    if (ability.isChecked) {
                        // Unchecking resets level to half the maximum by integer division, e.g.
                        // evaluation_max_score 5 gives level 2.
                        ability.level = ability.evaluation_max_score/2
                        AbilityDataControl.remove(ability.id)
                    } else {
                        AbilityDataControl.add(ability)
                        UmengUtils.umengPoint(activity, "teacher_ability_choose_ability_item_add")
                    }
                    ability.isChecked = !ability.isChecked
                    mAdapter.notifyItemChanged(position)
                }
            }
        }
    }

    // For non-"switch" rows, the checkbox can only uncheck. A click on a checked row resets the
    // level, removes the ability by id and hides the progress layout. A click on an unchecked row
    // forces the box back to false, so checking must go through the row click. "switch" rows are
    // ignored here.
    private fun handleCheckBoxClick() {
        mAdapter.setCheckBoxClickListener(View.OnClickListener { v ->
            val checkBox = v as AppCompatCheckBox
            val tag = checkBox.tag
            // The adapter is expected to store the row's BaseViewHolder in the checkbox tag; any
            // other tag makes this cast throw.
            val baseViewHolder = tag as BaseViewHolder
            val position = baseViewHolder.layoutPosition
            val ability = mAdapter.getItem(position)

            if (ability != null && "switch" != ability.evaluation_type) {
                if (ability.isChecked) {
                    ability.level = ability.evaluation_max_score/2
                    AbilityDataControl.remove(ability.id)
                    // The data change happens even when the row view is not found; only the layout
                    // and redraw step depends on it.
                    ability.isChecked = !ability.isChecked
                    val abilityProgressLayout = mAdapter.getViewByPosition(position, R.id.ll_ability_progress) as LinearLayout?
                    if (abilityProgressLayout != null) {
                        abilityProgressLayout.visibility = View.GONE
                        mAdapter.notifyItemChanged(position)
                    }
                } else {
                    checkBox.isChecked = false
                }
            }
        })
    }


    override fun refreshComplete(abilitys: MutableList<Ability>) {
        // Presenter callbacks can arrive after the page is gone, so every view callback stops
        // early in that case.
        if (this.isFinishing()) { // 页面销毁后，不再执行后续
            return
        }
        // The cast requires the presenter to pass an ArrayList; any other MutableList makes it
        // throw.
        mAbilityShowList = abilitys as ArrayList<Ability>
        mAdapter.setNewData(mAbilityShowList)
    }

    override fun activityFinish() {

    }

    override fun showEmptyAbility() {
        if (this.isFinishing()) { // 页面销毁后，不再执行后续
            return
        }
        mRecyclerView.visibility = View.GONE
        // Picks the empty message by the same type strings that loadData uses.
        when (mAbilityType) {
            "skill" -> mEmptyLayout.showEmpty(resources.getString(R.string.hint_none_ability_system), R.mipmap.icon_empty_bulletin)
            "recommend" -> mEmptyLayout.showEmpty(resources.getString(R.string.hint_none_recommend_ability), R.mipmap.icon_empty_bulletin)
            "knowledge" -> mEmptyLayout.showEmpty(resources.getString(R.string.hint_none_knowledge_system), R.mipmap.icon_empty_bulletin)
        }
    }

    override fun hideEmptyAbility() {
        if (this.isFinishing()) { // 页面销毁后，不再执行后续
            return
        }
        mRecyclerView.visibility = View.VISIBLE
        mEmptyLayout.hide()
    }


    override fun initKnowledgeTags(knowledges: MutableList<Knowledge>?) {
        if (this.isFinishing()) { // 页面销毁后，不再执行后续
            return
        }
        // The tag strip shows only with two or more roots. A single root still becomes a tag and
        // is selected, but it stays hidden.
        if (knowledges == null || knowledges.size <= 1) {
            scrollView.visibility = View.GONE
            grayLine.visibility = View.GONE
        } else {
            scrollView.visibility = View.VISIBLE
            grayLine.visibility = View.VISIBLE
        }
        val tags = ArrayList<String>()
        // Maps each tag position to its root id. For example, roots with ids 7 and 9 give {0:7,
        // 1:9}, and tapping the second tag calls getKnowledgeList(9).
        knowledges?.indices?.forEach { index ->
            // 添加根节点数据
            mKnowledgeRootMap.put(index, knowledges[index].id)
            tags.add(knowledges[index].name)
        }
        mTagLayout.tags = tags
        // getTagView needs an existing tag, so the first tag is highlighted only when at least one
        // was added.
        if (tags.isNotEmpty()) {
            setSelectedTag(0)
        }
        mCurrentSelectTagPosition = 0
        mTagLayout.setOnTagClickListener(object : TagView.OnTagClickListener {
            override fun onTagClick(position: Int, text: String?) {
                // Un-highlights the old tag before highlighting the new one, and updates the index
                // before requesting that root's list.
                if (position != mCurrentSelectTagPosition) {
                    setUnSelectedTag(mCurrentSelectTagPosition)
                    setSelectedTag(position)
                    mCurrentSelectTagPosition = position
                    mAbilityPresenter.getKnowledgeList(mKnowledgeRootMap.get(position))
                }
            }

            override fun onTagLongClick(position: Int, text: String?) {}

            override fun onTagCrossClick(position: Int) {}
        })
    }

    /**
     * 根据标签的position 选中 标签
     */
    private fun setSelectedTag(position: Int) {
        val tagView = mTagLayout.getTagView(position)
        tagView.setTagBackgroundColor(ContextCompat.getColor(activity, R.color.baseColor))
        tagView.setTagTextColor(ContextCompat.getColor(activity, R.color.Color_White))
        // The color setters alone do not repaint the tag, so a redraw is posted on the UI thread.
        tagView.postInvalidate()
    }

    /**
     * 根据标签的position 反选 并且默认背景
     */
    private fun setUnSelectedTag(position: Int) {
        val tagView = mTagLayout.getTagView(position)
        tagView.setTagBackgroundColor(Color.parseColor("#f4f6f5"))
        tagView.setTagTextColor(Color.parseColor("#666666"))
        // Restores the same default colors for any tag that loses the selection.
        tagView.postInvalidate()
    }
}
