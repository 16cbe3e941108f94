/*
 * Shows a form field where several choices can be picked from a template's list, and keeps the
 * picked strings in mSelected. createRecordView loads the template's choices and default list and
 * sets a click handler. The handler subscribes to RxRecordUtils under viewId, then opens
 * TeacherSelectSingleMultipleActivity with the current selection. The picker's result comes back
 * through that subscription and goes through changeUI for display and submitData for storage.
 * submitData also notifies the listener and mirrors the list into the draft attribute, while
 * fillContentFromDraft restores a saved draft or seeds an empty one from mSelected.
 */
package com.altavio.modules.view.common.newrecord.view

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import com.altavio.R
import com.altavio.modules.pojo.draftbox.RecordDraft
import com.altavio.modules.pojo.newrecord.NewRecordTemplate
import com.altavio.modules.view.common.newrecord.activity.TeacherSelectSingleMultipleActivity
import com.altavio.modules.view.common.newrecord.utils.RxRecordUtils
import com.altavio.modules.view.common.newrecord.view.common.BaseRecordView
import com.altavio.utils.LetuUtils
import kotlinx.android.synthetic.main.record_view_normal_view_layout.view.*

class SelectMultipleView(context: Context) : BaseRecordView<List<String>>(context) {
    // Placeholder shown in itemText whenever nothing is selected; changeUI puts it back on an
    // empty list.
    private val defaultHint = context.getString(R.string.hint_please_select)

    init {

        val view = LayoutInflater.from(context).inflate(R.layout.record_view_normal_view_layout, null)
        addView(view)

    }

    // Current selection. It is an ArrayList because it is passed straight to
    // putStringArrayListExtra when the picker opens.
    var mSelected = arrayListOf<String>()

    val default: String
        get() = defaultHint

    override fun showAsterisk(show: Boolean): BaseRecordView<List<String>> {
        asterisk.visibility = if (show) View.VISIBLE else View.INVISIBLE
        return this
    }

    override fun isAsteriskVisible(): Boolean {
        return asterisk.visibility == View.VISIBLE
    }

    // True as soon as at least one choice is selected; the text shown is not consulted.
    override fun hasData(): Boolean {
        if (!mSelected.isEmpty()) {
            return true
        }
        return false
    }

    override fun requestError(error: String) {
        itemTitle.requestFocus()
        itemTitle.error = error
    }

    fun setTitle(text: String): SelectMultipleView {
        itemTitle.text = text
        return this
    }

    fun setText(text: String): SelectMultipleView {
        itemText.text = text
        return this
    }

    override fun getData(): List<String> {
        return mSelected
    }

    override fun createRecordView(templateField: NewRecordTemplate.TemplateFiled) {
        val attribute = templateField.type_data as? NewRecordTemplate.SelectMultipleAttribute

        if (attribute != null) {
            mSelected = attribute.defaultList
            // The click handler reads viewId when it runs, so the assignment further down still
            // takes effect for every click.
            setOnClickListener {
                if (!LetuUtils.isFastClick()) {
                    // The subscription is registered before the picker starts, so the result the
                    // picker publishes under this viewId reaches this view. It marks the field
                    // modified, refreshes the display and stores the list.
                    RxRecordUtils.getInstance<List<String>>().add(viewId).subscribe {
                        setModified(true)
                        changeUI(it)
                        submitData(it)
                    }
                    val intent = TeacherSelectSingleMultipleActivity.getIntent(
                            context,
                            attribute.choices
                    )
                    // Passes the current selection so the picker can open with those items already
                    // checked.
                    intent.putStringArrayListExtra("selected", mSelected)
                    intent.putExtra("title", templateField.name)
                    intent.putExtra("type", "multiple")
                    intent.putExtra("subscribe_id", viewId)
                    context.startActivity(intent)
                }
            }

            setTitle(templateField.name)
            changeUI(mSelected)
            submitData(mSelected)
            viewId = templateField.id
            showAsterisk(templateField.required)
        }

    }

    fun changeUI(multiples: List<String>) {
        // A single item is shown as plain text with no badge. Any other size clears the text and
        // shows a count badge, so ["A","B","C"] gives empty text and a badge of 3.
        if (multiples.size == 1) {
            itemText.text = multiples[0]
            itemCountText.visibility = View.GONE
        } else {
            itemText.text = ""
            itemCountText.visibility = View.VISIBLE
            itemCountText.setBadgeCount(multiples.size)
            itemCountText.setBackgroundColor(Color.parseColor("#f4f6f5"))
        }
        // An empty list also takes the badge branch above (count 0), and then the hint replaces
        // the cleared text. A non-empty list clears any validation error set by requestError.
        if (multiples.isEmpty()) {
            itemText.text = defaultHint
        } else {
            itemTitle.error = null
        }
    }

    fun submitData(multiples: List<String>) {
        // The argument must be a java.util.ArrayList at runtime for this cast, since mSelected is
        // later handed to putStringArrayListExtra.
        mSelected = multiples as java.util.ArrayList<String>
        if (mDataChangeListener != null) {
            mDataChangeListener!!.onDataChanged(mSelected)
        }
        val draftField = draftField
        val attribute = draftField?.data as RecordDraft.SelectMultipleAttribute?
        attribute?.run {
            // The draft list is cleared and rebuilt, so it mirrors mSelected exactly instead of
            // collecting duplicates across repeated submits.
            this.multiples.clear()
            for (item in mSelected) {
                val text = RecordDraft.SelectMultipleAttribute.Text()
                text.content = item
                this.multiples.add(text)
            }
        }
    }

    override fun fillContentFromDraft(draftField: RecordDraft.DraftField) {
        // A draft with no attribute gets a fresh one attached, so the later steps always have a
        // list to write into.
        var attribute = draftField.data as RecordDraft.SelectMultipleAttribute?
        if (attribute == null) {
            attribute = RecordDraft.SelectMultipleAttribute()
            draftField.data = attribute

        } else {
            // A saved non-empty selection is turned back into strings, displayed, and submitted so
            // the listener and mSelected agree with the draft.
            if (LetuUtils.isNotEmptyForList(attribute.multiples)) {
                var data = arrayListOf<String>()
                for (text in attribute.multiples) {
                    data.add(text.content)
                }
                changeUI(data)
                submitData(data)
            }
        }


        // If the draft still holds nothing, it is seeded from mSelected, for example the
        // template's default list set in createRecordView.
        if (LetuUtils.isEmptyForList(attribute.multiples)) {
            for (item in mSelected) {
                val text = RecordDraft.SelectMultipleAttribute.Text()
                text.content = item
                attribute.multiples.add(text)
            }
        }

        initDraftField(draftField)
    }
}
