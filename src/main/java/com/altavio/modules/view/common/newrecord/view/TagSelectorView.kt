/*
 * Shows one row of a new-record form where the user picks tags, keeping the chosen tags in mTags
 * and copying them into the record draft. A template field sets the row up, and a draft may then
 * restore its tags. startActivity installs the click handler. A click subscribes to RxRecordUtils
 * under viewId and opens ChooseTagActivity with the same id. The tags published back reach that
 * subscriber, which updates the row, mTags, the data listener and the draft.
 */
package com.altavio.modules.view.common.newrecord.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.altavio.R
import com.altavio.modules.pojo.Tag
import com.altavio.modules.pojo.draftbox.RecordDraft
import com.altavio.modules.pojo.newrecord.NewRecordTemplate
import com.altavio.modules.view.common.newrecord.view.common.BaseRecordView
import com.altavio.modules.view.common.newrecord.utils.RxRecordUtils
import com.altavio.modules.view.common.tag.activity.ChooseTagActivity
import com.altavio.utils.LetuUtils
import com.altavio.utils.statistic.statisticCountEvent
import com.altavio.views.MaterialBadgeTextView

import io.reactivex.functions.Consumer

/**
 * 标签选择的view
 */
class TagSelectorView(context: Context)
    : BaseRecordView<List<Tag>>(context) {

    /**
     * Placeholder text that changeUI writes into the row whenever the selection is empty.
     */
    val default = context.getString(R.string.hint_please_select)
    /**
     * Current selection, read by hasData and getData; it is an ArrayList so it can be put into the
     * intent as a parcelable list.
     */
    var mTags = ArrayList<Tag>()

    init {
        addView(LayoutInflater.from(context)
                .inflate(R.layout.record_view_normal_view_layout, null))
    }

    override fun showAsterisk(show: Boolean): BaseRecordView<List<Tag>> {
        findViewById<TextView>(R.id.asterisk).visibility =
                if (show) View.VISIBLE else View.INVISIBLE
        return this
    }

    override fun isAsteriskVisible(): Boolean =
            findViewById<TextView>(R.id.asterisk).visibility == View.VISIBLE

    override fun hasData(): Boolean = mTags.isNotEmpty()

    override fun requestError(error: String) {
        findViewById<TextView>(R.id.itemTitle).requestFocus()
        findViewById<TextView>(R.id.itemTitle).error = error
    }

    fun setTitle(text: String): TagSelectorView {
        findViewById<TextView>(R.id.itemTitle).text = text
        return this
    }

    fun setText(text: String): TagSelectorView {
        findViewById<TextView>(R.id.itemText).text = text
        return this
    }

    /**
     * Returns the live list, which is never null even though the type allows it.
     */
    override fun getData(): List<Tag>? = mTags


    /**
     * create record 每行对应的view
     */
    override fun createRecordView(templateField: NewRecordTemplate.TemplateFiled) {
        setTitle(templateField.name)
        viewId = templateField.id
        showAsterisk(templateField.required)
    }

    override fun fillContentFromDraft(draftField: RecordDraft.DraftField) {
        // A missing attribute means a fresh draft, so an empty TagAttribute is attached and the
        // click handler later has somewhere to write tags.
        val attr = draftField.data as RecordDraft.TagAttribute?
        if (attr == null) {
            draftField.data = RecordDraft.TagAttribute()
        } else {
            mTags = attr.tags

            // Only a non-empty restored list updates the row and notifies the listener; an empty
            // one leaves the row as inflated.
            if (LetuUtils.isNotEmptyForList(mTags)) {
                changeUI(mTags.size, mTags[0].name)
                mDataChangeListener?.onDataChanged(mTags)
            }
        }

        // Runs last in both branches, after draftField.data has been set.
        initDraftField(draftField)
    }

    override fun startActivity() {
        setOnClickListener {
            // Rapid repeated taps return here, so no extra subscription or activity is started.
            if (LetuUtils.isFastClick()) {
                return@setOnClickListener
            }

            statisticCountEvent("tagAddPage_view")

            // Each accepted click makes a new subscription under viewId before the chooser is
            // opened.
            RxRecordUtils.getInstance<List<Tag>>()
                    .add(viewId)
                    .subscribe(Consumer<List<Tag>> {
                        modified = true

                        changeUI(it.size, if (LetuUtils.isNotEmptyForList(it)) it[0].name else "")
                        // The cast requires the published list to be an ArrayList.
                        mTags = it as ArrayList<Tag>
                        mDataChangeListener?.onDataChanged(mTags)

                        // 更新到草稿存储
                        val tagAttribute = draftField?.data as RecordDraft.TagAttribute?
                        tagAttribute?.tags = mTags
                    })

            val intent = Intent(context, ChooseTagActivity::class.java)
            if (mTags.isNotEmpty()) {
                // Existing tags are passed under choosedTags only when the list is non-empty.
                intent.putParcelableArrayListExtra("choosedTags", mTags)
            }
            // subscribe_id carries the same viewId used for the subscription above.
            intent.putExtra("subscribe_id", viewId)
            context.startActivity(intent)
        }
    }

    private
            /**
             * Example: one tag named A shows A and hides the badge. Three tags show an empty text
             * and a badge of 3. Zero tags take the else branch, and then the text is replaced by
             * default. Any non-zero size clears the error set by requestError.
             */
            fun changeUI(size: Int, text: String) {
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
