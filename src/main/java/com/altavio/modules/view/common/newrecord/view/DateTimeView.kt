/*
 * A record form row that shows one date or date-time field and lets the user pick its value
 * through a TimeSelectorView. The mType set by setViewType decides the picker mode and the
 * formatter. Any other type leaves the text blank. A chosen, default or draft UTC string is kept
 * in mUtcTime and its formatted form goes into itemText. submitData then reports the text and
 * title to mDataChangeListener and writes the UTC string into the draft attribute, so mType must
 * be set before any value is loaded.
 */
package com.altavio.modules.view.common.newrecord.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.altavio.R
import com.altavio.modules.pojo.draftbox.RecordDraft
import com.altavio.modules.pojo.newrecord.NewRecordTemplate
import com.altavio.modules.view.common.newrecord.view.common.BaseRecordView
import com.altavio.utils.DateTimeUtils
import com.altavio.utils.StringUtils
import kotlinx.android.synthetic.main.record_view_happend_time_view_layout.view.*

class DateTimeView(context: Context) : BaseRecordView<DateTimeView.DateTimeData>(context), TimeSelectorView.Listenter {

    // Holds "date" or "datetime"; stays empty until setViewType, and while empty, clicks and
    // picker results change nothing on screen.
    private var mType = ""
    // The raw UTC value, kept apart from the formatted text because only this string goes into the
    // draft.
    private var mUtcTime = ""
    // One instance is reused and mutated on every change, so listeners always receive the same
    // object.
    private var mData = DateTimeView.DateTimeData()

    class DateTimeData {
        var date = ""
        var date_title = ""

    }

    init {
        addView(LayoutInflater.from(context).inflate(R.layout.record_view_happend_time_view_layout, null))
        click()
    }

    private fun click() {
        // The whole row is the click target; "datetime" opens the picker in "date_time" mode.
        setOnClickListener {
            when (mType) {
                "date" -> {
                    TimeSelectorView(context, "date", this)
                }
                "datetime" -> {
                    TimeSelectorView(context, "date_time", this)
                }
            }
        }
    }

    // Both branches do the same thing; for an unknown mType the UTC value is stored but nothing is
    // shown or submitted.
    override fun complete(utcTime: String, showTime: String) {
        isModified = true
        mUtcTime = utcTime
        when (mType) {
            "date" -> {
                itemText.text = showTime
                submitData()
            }
            "datetime" -> {
                itemText.text = showTime
                submitData()
            }
        }

        if (itemText.text.isNotEmpty()) {
            itemTitle.error = null
        }
    }

    private fun submitData() {
        if (itemText.text.isNotEmpty()) {
            itemTitle.error = null
        }
        // date carries the displayed text, not the UTC value.
        mData.date = itemText.text.toString()
        mData.date_title = itemTitle.text.toString()
        mDataChangeListener?.onDataChanged(mData)

        // Keep the draft in sync with the selected UTC time
        val attribute = draftField?.data as RecordDraft.DateAttribute?
        attribute?.content = mUtcTime
    }

    override fun showAsterisk(show: Boolean): BaseRecordView<DateTimeData> {
        asterisk.visibility = if (show) View.VISIBLE else View.INVISIBLE
        return this
    }

    override fun isAsteriskVisible(): Boolean {
        return asterisk.visibility == View.VISIBLE
    }

    // Required-field checks look at the shown text, so a UTC value that was never displayed counts
    // as empty.
    override fun hasData(): Boolean {
        return itemText.text.isNotEmpty()
    }

    override fun requestError(error: String) {
        itemTitle.requestFocus()
        itemTitle.error = error
    }

    fun setTitle(text: String): DateTimeView {
        itemTitle.text = text
        return this
    }

    // Formats regardless of mType and does not call submitData, so neither listeners nor the draft
    // hear about it.
    fun setText(utcTime: String): DateTimeView {
        mUtcTime = utcTime
        itemText.text = DateTimeUtils.formatUTCToYyyyMMddHHmmDateByLocale(utcTime)
        return this
    }

    override fun getData(): DateTimeView.DateTimeData {
        return mData
    }

    // setViewType must run before setDefaultForTextView, otherwise mType is still empty and the
    // default is ignored.
    override fun createRecordView(templateField: NewRecordTemplate.TemplateFiled) {
        val attribute = templateField.type_data as? NewRecordTemplate.DateTimeAttribute
        setTitle(templateField.name)
        setViewId(templateField.id)
        setViewType(templateField.type)

        setDefaultForTextView(attribute)
        showAsterisk(templateField.required)
    }

    private fun setDefaultForTextView(attribute: NewRecordTemplate.DateTimeAttribute?) {
        mUtcTime = attribute?.default ?: ""
        when (mType) {
            "date" -> {
                itemText.text = DateTimeUtils.formatUTC2YyyyMMDD(mUtcTime)
                submitData()
            }
            "datetime" -> {
                itemText.text = TimeSelectorView.formatUTCToTime(mUtcTime)
                submitData()
            }
            else -> {
                setText("")
            }
        }
    }

    fun setViewType(type: String) {
        mType = type
    }

    // Replaces a missing draft attribute with an empty one; non-empty draft content overrides the
    // template default.
    override fun fillContentFromDraft(draftField: RecordDraft.DraftField) {
        var attribute = draftField.data as RecordDraft.DateAttribute?
        if (attribute == null) {
            attribute = RecordDraft.DateAttribute()
            draftField.data = attribute
        } else if (StringUtils.isNotEmpty(attribute.content)) {
            mUtcTime = attribute.content ?: ""
            when (mType) {
                "datetime" -> {
                    itemText.text = TimeSelectorView.formatUTCToTime(mUtcTime)
                    submitData()
                }
                "date" -> {
                    itemText.text = DateTimeUtils.formatUTC2YyyyMMDD(mUtcTime)
                    submitData()
                }
            }
        }
        // If the draft attribute's content is empty, it takes the current mUtcTime instead; this
        // is the template default when one was set.
        if (StringUtils.isEmpty(attribute.content)) {
            attribute.content = mUtcTime
        }

        initDraftField(draftField)
    }

}
