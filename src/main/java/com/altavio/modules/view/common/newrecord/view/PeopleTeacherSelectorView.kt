/*
 * Implements a record form field for picking teachers, holding their user ids. On click it
 * subscribes to RxRecordUtils under this view's id, then launches TeacherSelectActivity with the
 * current ids and that same id, so the selection screen's result comes back to the subscription.
 * That result replaces mTeachers, updates the label through changeUI, notifies mDataChangeListener
 * and writes the ids into the draft attribute. fillContentFromDraft restores the same state when a
 * draft is reopened.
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
import kotlinx.android.synthetic.main.record_view_normal_view_layout.view.*

class PeopleTeacherSelectorView(context: Context) : BaseRecordView<List<Int>>(context) {
    val default = context.getString(R.string.hint_please_select)
    // getData returns this list itself, and hasData is false while it is empty.
    var mTeachers = arrayListOf<Int>()

    init {
        // The layout is inflated without a parent and then added here, which lets the synthetic
        // itemTitle, itemText, itemCountText and asterisk lookups resolve through this view.
        val inflater = LayoutInflater.from(context).inflate(R.layout.record_view_normal_view_layout, null)
        addView(inflater)
    }

    fun setTitle(text: String): PeopleTeacherSelectorView {
        itemTitle.text = text
        return this
    }

    fun setText(text: String): PeopleTeacherSelectorView {
        itemText.text = text
        return this
    }

    override fun getData(): List<Int> {
        return mTeachers
    }

    override fun hasData(): Boolean {
        return !mTeachers.isEmpty()
    }

    override fun requestError(error: String) {
        // changeUI clears this error once at least one teacher is selected.
        itemTitle.requestFocus()
        itemTitle.error = error
    }

    override fun createRecordView(templateField: NewRecordTemplate.TemplateFiled) {
        setTitle(templateField.name)
        setViewId(templateField.id)
        showAsterisk(templateField.required)
    }

    override fun fillContentFromDraft(draftField: RecordDraft.DraftField) {
        var data = draftField.data as RecordDraft.SelectTeacherOrChildAttribute?
        if (data == null) {
            // A missing attribute is replaced with an empty one, so the click handler later has an
            // object to write the ids into.
            draftField.data = RecordDraft.SelectTeacherOrChildAttribute()
        } else {
            (OrgCache.THIS.getUserCacheByIdList(data.user_ids) as ArrayList<User>).let {
                // Only users found in OrgCache set the UI and mTeachers, so draft ids missing from
                // the cache are dropped here.
                if (LetuUtils.isNotEmptyForList(it)) {
                    changeUI(it.size, it[0].name)
                    mTeachers = ArrayList(
                            it.map {
                                it.id
                            }
                    )
                    mDataChangeListener?.onDataChanged(mTeachers)
                }
            }
        }
        initDraftField(draftField)
    }

    override fun startActivity() {
        this.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Rapid repeat clicks are ignored.
                if (LetuUtils.isFastClick()) {
                    return
                }
                this@PeopleTeacherSelectorView.statisticCountEvent("selectTeacherPage_view", "source", "createStory")

                RxRecordUtils.getInstance<Any>().add(viewId).subscribe(object : Consumer<Any> {
                    override fun accept(o: Any) {
                        val ids : List<Int> = o as List<Int>
                        setModified(true)
                        ids.let {
                            OrgCache.THIS.getUserCacheByIdList(it).let {
                                // The label is built from the cached users, while mTeachers keeps
                                // every returned id.
                                changeUI(it.size, it.getOrNull(0)?.name)
                            }
                            mTeachers = it as ArrayList<Int>
                            mDataChangeListener?.onDataChanged(mTeachers)
                            // 保存草稿
                            val attribute = draftField?.data as RecordDraft.SelectTeacherOrChildAttribute?
                            attribute?.role = "teacher"
                            // If draftField or its data is null, the selection is not written to
                            // the draft.
                            attribute?.user_ids = mTeachers
                        }
                    }
                })
                val intent = TeacherSelectActivity.getIntent(context, mTeachers)
                intent.putExtra("subscribe_id", viewId)
                context.startActivity(intent)
            }
        })
    }

    // With size 1 the name is shown and the badge is hidden. With size 3 the text is blank and the
    // badge shows 3. With size 0 the badge shows 0 and the text becomes the hint.
    fun changeUI(size: Int, name: String?) {
        if (size == 1) {
            itemText.text = name
            itemCountText.visibility = GONE
        } else {
            itemText.text = ""
            itemCountText.visibility = VISIBLE
            itemCountText.setBadgeCount(size)
            itemCountText.setBackgroundColor(
                    Color.parseColor("#f4f6f5")
            )
        }
        // This check runs after the first one, so for size 0 the hint overwrites the blank text;
        // any other size clears the title error.
        if (size == 0) {
            itemText.text = default
        } else {
            itemTitle.error = null
        }
    }

    override fun showAsterisk(show: Boolean): BaseRecordView<List<Int>> {
        // INVISIBLE keeps the asterisk's space, so the title does not shift when it is toggled.
        asterisk.visibility = if (show) View.VISIBLE else View.INVISIBLE
        return this
    }

    override fun isAsteriskVisible(): Boolean {
        return asterisk.visibility == View.VISIBLE
    }
}
