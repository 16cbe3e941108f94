/*
 * Shows a record form field for when something happened, and lets the user choose between a
 * creation-time stamp and a custom time. Tapping the view opens a two-item dialog. The first item
 * stamps the current moment at once; the second opens a TimeSelectorView, whose complete callback
 * delivers the chosen time. Each selection ends in submitData, which copies the shown text into
 * mData, notifies the change listener and mirrors the origin and mUtcTime into the draft
 * attribute. createRecordView sets the field up from a template, and fillContentFromDraft restores
 * it from a saved draft.
 */
package com.altavio.modules.view.common.newrecord.view

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.altavio.R
import com.altavio.constant.C
import com.altavio.modules.pojo.draftbox.RecordDraft
import com.altavio.modules.pojo.newrecord.NewRecordTemplate
import com.altavio.modules.view.common.newrecord.view.common.BaseRecordView
import com.altavio.utils.DateTimeUtils
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils
import com.altavio.utils.statistic.statisticCountEvent

import kotlinx.android.synthetic.main.record_view_happend_time_view_layout.view.*

import java.util.Date

class HappendTimeView : BaseRecordView<HappendTimeView.HappendTimeData>, TimeSelectorView.Listenter {

    /**
     * These are the display labels for the two origins. submitData maps a label to a key through
     * C.RecordDateTime, so both must appear in its TEXT_ARRAY.
     */
    private val CREATE_DATE_TIME: String = C.RecordDateTime.CREATE_TEXT
    private val CUSTOM_DATE_TIME: String = C.RecordDateTime.CUSTOM_TEXT
    /**
     * Holds the UTC form of the chosen time, kept apart from the formatted text in itemText;
     * submitData writes this value into the draft.
     */
    private var mUtcTime: String = ""
    /**
     * A single mutable instance is returned by getData and passed to the change listener, so
     * holders of it see later updates to the same object.
     */
    private val mData: HappendTimeData = HappendTimeData()

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.record_view_happend_time_view_layout, null).run {
            addView(this)
        }

        click()
    }

    private fun click() {
        setOnClickListener {
            statisticCountEvent(this, "HappenedTime_view")
            showDatePickerDialog()
        }
    }

    /**
     * Both origins are listed. Whichever origin the title currently shows is drawn in baseColor
     * along with its displayed time, which marks the current choice. date and dateUtc are captured
     * when the dialog opens, so picking the first item stamps that moment rather than the moment
     * of the tap.
     */
    private fun showDatePickerDialog() {
        val items = HashMap<String, CharSequence>()
        val curDate = Date()
        val dateUtc = DateTimeUtils.getUtcFromDate(curDate)
        val date = TimeSelectorView.formatUTCToTime(dateUtc)
        val itemTitle = findViewById<TextView>(R.id.itemTitle)
        val text = itemTitle.text.toString()
        if (text == CREATE_DATE_TIME) {
            // An empty text under the create title falls back to the current time, without
            // highlighting.
            if (itemText.text.length > 0) {
                val createText = "$CREATE_DATE_TIME ${itemText.text}"
                val wordSpan = SpannableStringBuilder(createText)
                wordSpan.setSpan(ForegroundColorSpan(resources.getColor(R.color.baseColor)), 0, createText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                items[CREATE_DATE_TIME] = wordSpan
            } else {
                items[CREATE_DATE_TIME] = "$CREATE_DATE_TIME $date"
            }
            items[CUSTOM_DATE_TIME] = CUSTOM_DATE_TIME
        } else if (text == CUSTOM_DATE_TIME) {
            items[CREATE_DATE_TIME] = "$CREATE_DATE_TIME $date"

            val customText = "$CUSTOM_DATE_TIME ${itemText.text}"
            val wordSpan = SpannableStringBuilder(customText)
            wordSpan.setSpan(ForegroundColorSpan(resources.getColor(R.color.baseColor)), 0, customText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            items[CUSTOM_DATE_TIME] = wordSpan
        } else {
            items[CREATE_DATE_TIME] = "$CREATE_DATE_TIME $date"
            items[CUSTOM_DATE_TIME] = CUSTOM_DATE_TIME
        }

        // items is a map, so the row order comes from this argument list: position 0 is creation
        // time and position 1 is custom.
        val builder = MaterialDialog.Builder(context)
                .items(items[CREATE_DATE_TIME], items[CUSTOM_DATE_TIME])
                .theme(Theme.LIGHT)
                .itemsCallback { dialog, itemView, position, text ->
                    modified = true
                    when (position) {
                        0 -> {
                            itemTitle.text = CREATE_DATE_TIME
                            itemText.text = date
                            mUtcTime = dateUtc
                            submitData(CREATE_DATE_TIME)
                            dialog.dismiss()
                        }
                        1 -> {
                            // TimeSelectorView reports back through complete on this view; nothing
                            // is submitted until that callback arrives.
                            TimeSelectorView(context, "date_time", this)
                            dialog.dismiss()
                        }
                    }
                }.build()
        builder.show()
    }

    /**
     * Callback from TimeSelectorView. utcTime goes to mUtcTime for the draft, while showTime is
     * what the field displays. The title is switched to the custom label before submitData because
     * submitData derives the origin from the title.
     */
    override fun complete(utcTime: String, showTime: String) {
        mUtcTime = utcTime
        val date = showTime
        itemTitle.text = CUSTOM_DATE_TIME
        itemText.text = date
        submitData(itemTitle.text.toString())
        if (itemText.text.isNotEmpty()) itemTitle.error = null
    }

    override fun getData(): HappendTimeData {
        return this.mData
    }

    fun setTitle(text: String): HappendTimeView {
        itemTitle.text = text
        return this
    }

    /**
     * Shows a locale-formatted version of the UTC value; unlike the dialog paths, it does not call
     * submitData.
     */
    fun setText(utcTime: String): HappendTimeView {
        mUtcTime = utcTime
        itemText.text = DateTimeUtils.formatUTCToYyyyMMddHHmmDateByLocale(utcTime)
        return this
    }

    /**
     * Starts with the create-time title from resources and an empty time. For the parent build
     * role, the field is filled at once with the current time as a creation-time stamp, so hasData
     * is already true.
     */
    override fun createRecordView(templateField: NewRecordTemplate.TemplateFiled) {
        setTitle(context.getString(R.string.action_create_time))
        setText("")
        viewId = templateField.id
        showAsterisk(templateField.required)

        if (LetuUtils.isCurrentBuildRoleParent()) {
            itemTitle.text = CREATE_DATE_TIME
            mUtcTime = DateTimeUtils.getUtcFromDate(Date())
            itemText.text = TimeSelectorView.formatUTCToTime(mUtcTime)
            submitData(CREATE_DATE_TIME)
        }
    }

    /**
     * Null draft data gets a fresh attribute so that later submitData calls have somewhere to
     * write. Any stored origin other than custom-time is shown as creation time. The title is set
     * before submitData, which reads the origin from it.
     */
    override fun fillContentFromDraft(draftField: RecordDraft.DraftField) {
        val attribute = draftField.data as RecordDraft.HappenedTimeAttribute?
        if (attribute == null) {
            draftField.data = RecordDraft.HappenedTimeAttribute()
        } else {
            when (attribute.happened_at_origin) {
                "custom-time" -> setTitle(CUSTOM_DATE_TIME)
                else -> setTitle(CREATE_DATE_TIME)
            }

            if (StringUtils.isNotEmpty(attribute.happened_at)) {
                itemText.text = TimeSelectorView.formatUTCToTime(attribute.happened_at)
                submitData(itemTitle.text.toString())
            }
        }
        super.initDraftField(draftField)
    }

    /**
     * origin must be an entry of C.RecordDateTime.TEXT_ARRAY; its index picks the key at the same
     * index in KEY_ARRAY. The draft attribute is updated only when a draft is attached.
     */
    private fun submitData(origin: String) {
        if (itemText.text.isNotEmpty()) itemTitle.error = null
        mData.happened_at = itemText.text.toString()
        mData.happened_at_origin = C.RecordDateTime.KEY_ARRAY[C.RecordDateTime.TEXT_ARRAY.indexOf(origin)]
        this.mDataChangeListener?.onDataChanged(mData)

        val field = draftField?.data as RecordDraft.HappenedTimeAttribute?
        field?.run {
            this.happened_at_origin = mData.happened_at_origin
            this.happened_at = mUtcTime
        }
    }

    override fun showAsterisk(show: Boolean): BaseRecordView<HappendTimeData> {
        asterisk.visibility = (if (show) View.VISIBLE else View.INVISIBLE)
        return this
    }

    override fun isAsteriskVisible(): Boolean {
        return asterisk.visibility == View.VISIBLE
    }

    override fun hasData(): Boolean {
        return itemText.text.isNotEmpty()
    }

    /**
     * Puts the error on the title; complete and submitData clear it again once the text is
     * non-empty.
     */
    override fun requestError(error: String) {
        itemTitle.requestFocus()
        itemTitle.error = error
    }

    class HappendTimeData {
        var happened_at = ""
        var happened_at_origin = ""
    }
}
