/*
 * A record form field for teacher visibility. It shows the field title and the chosen choice, and
 * keeps the chosen access value and class ids in mVisibleData. createRecordView applies the
 * template default and adds a click listener unless that default is forced. fillContentFromDraft
 * either seeds an empty draft with the current values or restores the draft's choice. submitData
 * replaces the value, notifies mDataChangeListener and copies the value into the draft attribute
 * when there is one.
 */
package com.altavio.modules.view.common.newrecord.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.altavio.R
import com.altavio.modules.pojo.draftbox.RecordDraft
import com.altavio.modules.pojo.newrecord.NewRecordTemplate
import com.altavio.modules.view.common.newrecord.view.common.BaseRecordView
import kotlinx.android.synthetic.main.record_view_normal_view_layout.view.*

/**
 * 教师可见范围(limit-of-access): shows the chosen choice's name; the classes matter for "class".
 */
class RecordVisibleTeacherView(context: Context, val data: NewRecordTemplate.TeacherVisibilityAttribute) :
        BaseRecordView<RecordVisibleTeacherView.VisibleData>(context) {

    // Placeholder shown when no choice matches; hasData counts it as no value.
    val default = context.getString(R.string.hint_please_select)

    var mVisibleData = VisibleData()

    init {
        // Inflated without a parent and then added, so the layout root's own layout parameters are
        // not applied.
        addView(LayoutInflater.from(context).inflate(R.layout.record_view_normal_view_layout, null))
    }

    override fun showAsterisk(show: Boolean): BaseRecordView<VisibleData> {
        // INVISIBLE keeps the asterisk's space, so the title does not shift.
        asterisk.visibility = if (show) View.VISIBLE else View.INVISIBLE
        return this
    }

    override fun isAsteriskVisible(): Boolean = asterisk.visibility == View.VISIBLE

    // Text that equals the placeholder, or empty text, counts as unfilled.
    override fun hasData(): Boolean = itemText.text.toString() != default && itemText.text.isNotEmpty()

    override fun requestError(error: String) {
        // The error sits on the title; changeUI clears it once a choice matches.
        itemTitle.requestFocus()
        itemTitle.error = error
    }

    override fun getData(): VisibleData = mVisibleData

    override fun createRecordView(templateField: NewRecordTemplate.TemplateFiled) {
        itemTitle.text = templateField.name
        // A null default becomes an empty value, and changeUI then shows the placeholder unless
        // some choice has an empty value.
        mVisibleData.access = data.default ?: ""
        changeUI(mVisibleData.access)
        // A forced default cannot be changed, so the field takes no clicks.
        if (!data.getVisibilityForcible()) {
            setOnClickListener(RecordVisibleTeacherClickListener(this))
        }
        viewId = templateField.id
        showAsterisk(templateField.required)
    }

    override fun fillContentFromDraft(draftField: RecordDraft.DraftField) {
        val attribute = draftField.data as RecordDraft.LimitOfAccessAttribute?
        if (attribute == null) {
            draftField.data = RecordDraft.LimitOfAccessAttribute().also {
                it.limit_of_access = mVisibleData.access
                it.visible_class_ids = mVisibleData.classIds
            }
        } else if (attribute.limit_of_access.isNotEmpty()) {
            changeUI(attribute.limit_of_access)
            submitData(attribute.limit_of_access, attribute.visible_class_ids)
        }
        initDraftField(draftField)
    }

    fun changeUI(access: String) {
        // Takes the first choice whose value equals access; if none matches, the placeholder is
        // shown.
        val choice = data.choices.firstOrNull { it.value == access }
        itemText.text = choice?.getTextName() ?: default
        if (choice != null) {
            itemTitle.error = null
        }
    }

    fun submitData(access: String, classIds: ArrayList<Int>) {
        // Replaced rather than edited, so anyone holding the old object keeps the old values.
        mVisibleData = VisibleData().also {
            it.access = access
            it.classIds = classIds
        }
        mDataChangeListener?.onDataChanged(mVisibleData)
        (draftField?.data as RecordDraft.LimitOfAccessAttribute?)?.apply {
            limit_of_access = access
            visible_class_ids = classIds
        }
    }

    // Starts with an empty access and no class ids.
    class VisibleData {
        var access: String = ""
        var classIds: ArrayList<Int> = ArrayList()
    }
}
