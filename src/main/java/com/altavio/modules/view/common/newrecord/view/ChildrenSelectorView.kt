/*
 * A form field for choosing which children a record is about; it holds their user ids in mChildren
 * and reports them through mDataChangeListener. createRecordView preselects every id from
 * OrgCache.getMyGuardianUserIds and reports them at once. fillContentFromDraft can replace that
 * preselection with ids saved in a draft. A click subscribes to RxRecordUtils under viewId and
 * opens ParentChooseChildrenActivity with the current ids; the ids that come back replace
 * mChildren. The label is drawn from the cached users that the ids resolve to.
 */
package com.altavio.modules.view.common.newrecord.view

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View

import com.altavio.R
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.pojo.draftbox.RecordDraft
import com.altavio.modules.pojo.newrecord.NewRecordTemplate.TemplateFiled
import com.altavio.modules.view.common.newrecord.activity.ParentChooseChildrenActivity
import com.altavio.modules.view.common.newrecord.utils.RxRecordUtils
import com.altavio.modules.view.common.newrecord.view.common.BaseRecordView
import com.altavio.utils.LetuUtils
import com.altavio.utils.statistic.statisticCountEvent

import kotlinx.android.synthetic.main.record_view_normal_view_layout.view.*

class ChildrenSelectorView : BaseRecordView<List<Int>> {

    // Hint shown when none of the ids resolves to a cached user.
    val default = context.getString(R.string.hint_please_select)

    constructor(context: Context) : super(context) {
        addView(LayoutInflater.from(context).inflate(R.layout.record_view_normal_view_layout, null))
    }

    override fun showAsterisk(show: Boolean): BaseRecordView<List<Int>> {
        asterisk.visibility = if (show) View.VISIBLE else View.INVISIBLE
        return this
    }

    override fun isAsteriskVisible(): Boolean {
        return asterisk.visibility == View.VISIBLE
    }

    // Only the id list is checked, so ids with no cached user still count as filled.
    override fun hasData() = mChildren.isNotEmpty()

    override fun errorMessage() = context.getString(R.string.hint_please_select_children)

    override fun requestError(error: String) {
        itemTitle.requestFocus()
        itemTitle.error = error
    }

    fun setTitle(text: String): ChildrenSelectorView {
        itemTitle.text = text
        return this@ChildrenSelectorView
    }

    fun setText(text: String): ChildrenSelectorView {
        itemText.text = text
        return this@ChildrenSelectorView
    }

    override fun getData(): List<Int> = mChildren

    // Assigned a new list by createRecordView, a draft or a pick, and never changed in place, so a
    // list taken earlier from getData keeps its old contents.
    var mChildren = ArrayList<Int>()

    override fun createRecordView(templateField: TemplateFiled) {
        setTitle(templateField.name)
        viewId = templateField.id
        showAsterisk(templateField.required)

        // By default every child of the current guardian is selected, and the listener is told
        // right away, so the form starts out filled.
        mChildren = OrgCache.THIS.getMyGuardianUserIds() as ArrayList<Int>

        showContentByUserCount(mChildren)

        mDataChangeListener?.onDataChanged(mChildren)

    }

    override fun fillContentFromDraft(draftField: RecordDraft.DraftField) {
        // A selection saved in the draft replaces the default of all children.
        val attr = draftField.data as RecordDraft.SelectTeacherOrChildAttribute?
        if (attr != null && LetuUtils.isNotEmptyForList(attr.user_ids)) {
            // The ids are copied into a new list so that the field does not share the draft's
            // list.
            mChildren = ArrayList(attr.user_ids)
            showContentByUserCount(mChildren)
            mDataChangeListener?.onDataChanged(mChildren)
        }
        initDraftField(draftField)
    }

    override fun startActivity() {

        this.setOnClickListener {
            if (LetuUtils.isFastClick()) {
                return@setOnClickListener
            }

            statisticCountEvent("selectKidPage_view")

            // Receives the children chosen on the page opened below
            RxRecordUtils.getInstance<List<Int>>().add(viewId)
                    .subscribe { it: List<Int> ->
                        isModified = true
                        showContentByUserCount(it)
                        mChildren = it as ArrayList<Int>

                        mDataChangeListener?.onDataChanged(mChildren)
                    }

            // The page receives the current ids, and "subscribe_id" routes its result to the
            // subscription added above.
            val intent = ParentChooseChildrenActivity.getIntent(context, mChildren)
            intent.putExtra("subscribe_id", viewId)
            context.startActivity(intent)
        }
    }

    private fun showContentByUserCount(userList: List<Int>) {
        // The counts come from the resolved cached users, not from the raw ids: ids [4, 7] with
        // only 4 cached show that child's name and no badge.
        val userCacheByIdList = OrgCache.THIS.getUserCacheByIdList(userList)

        if (userCacheByIdList.size == 1) {
            itemText.text = userCacheByIdList[0].name
            itemCountText.visibility = View.GONE
        } else {
            itemText.text = ""
            itemCountText.visibility = View.VISIBLE
            itemCountText.setBadgeCount(userCacheByIdList.size)
            itemCountText.setBackgroundColor(Color.parseColor("#f4f6f5"))
        }

        // An empty result resets the text to the hint; otherwise any error set by requestError is
        // cleared.
        if (userCacheByIdList.isEmpty()) {
            itemText.text = default
        } else {
            itemTitle.error = null
        }
    }
}
