/*
 * Shows one row of a new-record form for choosing teachers, holding their user ids in mTeachers
 * and writing them into the draft as a SelectTeacherOrChildAttribute with role teacher. Ids are
 * turned into User objects through OrgCache only to display the first name and the count. A
 * template field sets the row up, and a draft may restore it. A click subscribes under viewId
 * before opening TeacherSelectActivity, and the id list it publishes drives the row, the listener
 * and the draft.
 */
package com.altavio.modules.view.common.newrecord.view

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.altavio.R
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.pojo.draftbox.RecordDraft
import com.altavio.modules.pojo.newrecord.NewRecordTemplate
import com.altavio.modules.pojo.org.User
import com.altavio.modules.view.common.newrecord.activity.TeacherSelectActivity
import com.altavio.modules.view.common.newrecord.utils.RxRecordUtils
import com.altavio.modules.view.common.newrecord.view.common.BaseRecordView
import com.altavio.utils.LetuUtils
import com.altavio.utils.statistic.statisticCountEvent
import com.altavio.views.MaterialBadgeTextView

import io.reactivex.functions.Consumer

/**
 * 选择教师
 */
class TeacherSelectorView(context: Context)
    : BaseRecordView<List<Int>>(context) {

    val default = context.getString(R.string.hint_please_select)
    /**
     * Selected teacher user ids; the row's label comes from names looked up from these ids, not
     * from stored names.
     */
    var mTeachers = ArrayList<Int>()

    init {
        addView(LayoutInflater.from(context)
                .inflate(R.layout.record_view_normal_view_layout, null))
    }

    override fun showAsterisk(show: Boolean): BaseRecordView<List<Int>> {
        findViewById<TextView>(R.id.asterisk).visibility =
                if (show) View.VISIBLE else View.INVISIBLE
        return this
    }

    override fun isAsteriskVisible(): Boolean =
            findViewById<TextView>(R.id.asterisk).visibility == View.VISIBLE

    override fun hasData(): Boolean = mTeachers.isNotEmpty()

    override fun requestError(error: String) {
        findViewById<TextView>(R.id.itemTitle).requestFocus()
        findViewById<TextView>(R.id.itemTitle).error = error
    }

    fun setTitle(text: String): TeacherSelectorView {
        findViewById<TextView>(R.id.itemTitle).text = text
        return this
    }

    fun setText(text: String): TeacherSelectorView {
        findViewById<TextView>(R.id.itemText).text = text
        return this
    }

    /**
     * Returns the live id list, which is never null.
     */
    override fun getData(): List<Int>? = mTeachers


    /**
     * create record 每行对应的view
     */
    override fun createRecordView(templateField: NewRecordTemplate.TemplateFiled) {
        setTitle(templateField.name)
        viewId = templateField.id
        showAsterisk(templateField.required)
    }

    override fun fillContentFromDraft(draftField: RecordDraft.DraftField) {
        // A null attribute gets an empty one attached, so later selections can be saved into the
        // draft.
        val attr = draftField.data as RecordDraft.SelectTeacherOrChildAttribute?
        if (attr == null) {
            draftField.data = RecordDraft.SelectTeacherOrChildAttribute()
        } else {
            // Stored ids are resolved through OrgCache, and the cast requires the returned list to
            // be an ArrayList.
            val teachers = OrgCache.THIS.getUserCacheByIdList(attr.user_ids) as ArrayList<User>

            if (LetuUtils.isNotEmptyForList(teachers)) {
                changeUI(teachers.size, teachers[0].name)
                // mTeachers is rebuilt from the ids of the users the cache returned, not taken
                // from attr.user_ids.
                mTeachers = teachers.map { it.id } as ArrayList<Int>
                mDataChangeListener?.onDataChanged(mTeachers)
            }
        }

        initDraftField(draftField)
    }

    override fun startActivity() {
        setOnClickListener {
            // The event is logged before the fast-click check, so taps that are then ignored are
            // still counted.
            statisticCountEvent("selectTeacherPage_view", "source", "createStory")

            if (LetuUtils.isFastClick()) {
                return@setOnClickListener
            }

            // Each accepted click makes a new subscription keyed by viewId, before the picker
            // opens.
            RxRecordUtils.getInstance<List<Int>>().add(viewId)
                    .subscribe(Consumer<List<Int>> {
                        modified = true

                        val teachers = OrgCache.THIS.getUserCacheByIdList(it)
                        // getOrNull gives a null name for an empty list, which changeUI accepts as
                        // String?.
                        changeUI(teachers.size, teachers.getOrNull(0)?.name)
                        // The cast requires the published list to be an ArrayList; the ids are
                        // kept, not the resolved users.
                        mTeachers = it as ArrayList<Int>
                        mDataChangeListener?.onDataChanged(mTeachers)

                        // 更新到草稿store
                        val selectTeacherOrChildAttribute = draftField?.data as RecordDraft.SelectTeacherOrChildAttribute?
                        selectTeacherOrChildAttribute?.role = "teacher"
                        selectTeacherOrChildAttribute?.user_ids = mTeachers
                    })
            context.run {
                // The picker receives the current ids, plus viewId under subscribe_id to match the
                // subscription above.
                val intent = TeacherSelectActivity.getIntent(context, mTeachers)
                intent.putExtra("subscribe_id", viewId)
                context.startActivity(intent)
            }
        }
    }

    private
            /**
             * Follows the same display rules as the tag row. Size 1 shows the one name and hides
             * the badge. Other sizes clear the text and show the count, and size 0 then puts
             * default back. Any non-zero size clears the title error. Example: ids 4 and 9
             * selected give an empty text and a badge of 2.
             */
            fun changeUI(size: Int, text: String?) {
        if (size == 1) {
            findViewById<TextView>(R.id.itemText).text = text
            findViewById<MaterialBadgeTextView>(R.id.itemCountText).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.itemText).text = ""
            findViewById<MaterialBadgeTextView>(R.id.itemCountText).visibility = View.VISIBLE
            findViewById<MaterialBadgeTextView>(R.id.itemCountText).setBadgeCount(size)

            findViewById<MaterialBadgeTextView>(R.id.itemCountText).setBackgroundColor(Color.parseColor("#f4f6f5"))
        }

        if (size == 0) {
            findViewById<TextView>(R.id.itemText).text = default
        } else {
            findViewById<TextView>(R.id.itemTitle).error = null
        }
    }

}
