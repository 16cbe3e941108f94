/*
 * Shows a form field where one choice is picked from a template's list, and keeps the picked
 * string in mSelected. The flow matches the multiple-choice field: a click subscribes to
 * RxRecordUtils under viewId and opens TeacherSelectSingleMultipleActivity in "single" mode. The
 * returned string passes through changeUI for display and submitData, which stores it, notifies
 * the listener and writes it into the draft. fillContentFromDraft restores a saved choice, or
 * fills an empty draft from the text currently shown.
 */
package com.altavio.modules.view.common.newrecord.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.altavio.R
import com.altavio.modules.pojo.draftbox.RecordDraft
import com.altavio.modules.pojo.newrecord.NewRecordTemplate
import com.altavio.modules.view.common.newrecord.activity.TeacherSelectSingleMultipleActivity
import com.altavio.modules.view.common.newrecord.utils.RxRecordUtils
import com.altavio.modules.view.common.newrecord.view.common.BaseRecordView
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils
import kotlinx.android.synthetic.main.record_view_normal_view_layout.view.*

class SelectSingleView(context: Context) : BaseRecordView<String>(context) {
    private val defaultHint = context.getString(R.string.hint_please_select)

    init {

        val view = LayoutInflater.from(context).inflate(R.layout.record_view_normal_view_layout, null)
        addView(view)
    }

    val default: String
        get() = defaultHint

    override fun showAsterisk(show: Boolean): BaseRecordView<String> {
        asterisk.visibility = if (show) View.VISIBLE else View.INVISIBLE
        return this
    }

    override fun isAsteriskVisible(): Boolean {
        return asterisk.visibility == View.VISIBLE
    }

    override fun hasData(): Boolean {
        // Judged from the displayed text rather than mSelected. Both the hint and an empty string
        // count as no data.
        return itemText.text.toString() != defaultHint && itemText.text.isNotEmpty()
    }

    override fun requestError(error: String) {
        itemTitle.requestFocus()
        itemTitle.error = error
    }

    fun setTitle(text: String): SelectSingleView {
        itemTitle.text = text
        return this
    }

    fun setText(text: String): SelectSingleView {
        itemText.text = text
        return this
    }

    // Empty until createRecordView copies the template default or a pick or draft is submitted.
    var mSelected: String = ""

    override fun getData(): String {
        return mSelected
    }

    override fun createRecordView(templateField: NewRecordTemplate.TemplateFiled) {
        val attribute = templateField.type_data as? NewRecordTemplate.SelectSingleAttribute
        if (attribute != null) {
            mSelected = attribute.defaultChoice
            setOnClickListener {
                if (!LetuUtils.isFastClick()) {
                    // Subscribing before starting the activity lets the picker's result, published
                    // under viewId, update this field.
                    RxRecordUtils.getInstance<String>().add(viewId).subscribe {
                        setModified(true)
                        changeUI(it)
                        submitData(it)
                    }
                    val intent = TeacherSelectSingleMultipleActivity.getIntent(
                            context,
                            attribute.choices
                    )
                    // The picker takes a list even in single mode, so the one choice is wrapped.
                    // With nothing chosen, the list holds one empty string.
                    intent.putStringArrayListExtra("selected", arrayListOf(mSelected))
                    intent.putExtra("title", templateField.name)
                    intent.putExtra("type", "single")
                    intent.putExtra("subscribe_id", viewId)
                    context.startActivity(intent)
                }
            }

            setTitle(templateField.name)
            // The default is shown directly rather than through changeUI, so an empty default
            // leaves blank text instead of the hint.
            setText(attribute.defaultChoice)
            viewId = templateField.id
            showAsterisk(templateField.required)
        }
    }

    fun changeUI(text: String) {
        itemText.text = text
        // An empty choice falls back to the hint. Any real choice clears a pending validation
        // error.
        if (itemText.text.toString().isEmpty()) {
            itemText.text = defaultHint
        } else {
            itemTitle.error = null
        }
    }

    fun submitData(content: String) {
        mSelected = content
        if (mDataChangeListener != null) {
            mDataChangeListener!!.onDataChanged(mSelected)
        }
        val draftField = draftField
        // Nothing is written when there is no draft field or it has no attribute; mSelected and
        // the listener are still updated.
        val attribute = draftField?.data as RecordDraft.SelectSingleAttribute?
        attribute?.content = content
    }

    override fun fillContentFromDraft(draftField: RecordDraft.DraftField) {
        var attribute = draftField.data as RecordDraft.SelectSingleAttribute?
        if (attribute == null) {
            attribute = RecordDraft.SelectSingleAttribute()
            draftField.data = attribute
        } else {
            if (StringUtils.isNotEmpty(attribute.content)) {
                changeUI(attribute.content)
                submitData(attribute.content)
            }
        }

        // An empty draft is filled from whatever itemText shows at this point, which is the
        // template default or the hint.
        if (StringUtils.isEmpty(attribute.content)) {
            attribute.content = itemText.text.toString()
        }

        initDraftField(draftField)
    }
}
