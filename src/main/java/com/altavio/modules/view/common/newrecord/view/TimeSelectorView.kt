/*
 * Opens a date or date-time picker as soon as the object is constructed and hands the chosen
 * moment to a listener as a UTC string plus a display string. The constructor's dateType chooses
 * the flow: DATE runs one date dialog, while DATE_TIME chains a date dialog into a time dialog.
 * Both flows set mUtcTime and mShowTime before calling Listenter.complete, so the getters return
 * empty strings until a selection finishes.
 */
package com.altavio.modules.view.common.newrecord.view

import android.content.Context
import com.altavio.utils.DateTimeUtils
import com.altavio.utils.StringUtils
import com.altavio.views.DatetimePickerHelper
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.TimeZone

/**
 * Any dateType other than DATE or DATE_TIME leaves the instance inert, so no dialog appears and
 * the listener never fires.
 */
class TimeSelectorView(var context: Context, dateType: String, listenter: TimeSelectorView.Listenter) {


    /**
     * Whichever picker runs first creates this helper, and later calls reuse it.
     */
    private var mDatetimePickerHelper: DatetimePickerHelper? = null
    private var mUtcTime = ""
    private var mShowTime = ""
    private var mListenter: Listenter? = listenter

    companion object {
        const val DATE = "date"
        const val DATE_TIME = "date_time"

        /**
         * Parses utcStr as UTC, then writes the week text, a space, and the hour and minute in the
         * device's default zone. For example, a value ending 'T'14:30:00'Z' on a UTC+2 device ends
         * in "16:30". Empty or unparseable input yields an empty string.
         */
        fun formatUTCToTime(utcStr: String): String {
            if (StringUtils.isEmpty(utcStr)) {
                return ""
            }
            val dateUTC = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
            val timezone = TimeZone.getTimeZone("UTC")
            dateUTC.timeZone = timezone

            val stringBuilder = StringBuilder()
            try {
                val dateByUTC = dateUTC.parse(utcStr)
                stringBuilder.append(DateTimeUtils.getWeekText(dateByUTC))
                stringBuilder.append(" ")

                val date = SimpleDateFormat("HH:mm")
                date.timeZone = TimeZone.getDefault()
                stringBuilder.append(date.format(dateByUTC))

                return stringBuilder.toString()

            } catch (e: ParseException) {
                e.printStackTrace()
            }
            return ""
        }
    }

    init {
        when (dateType) {
            DATE_TIME -> {
                showDateTimePicker()
            }
            DATE -> {
                showDatePicker()
            }
        }
    }

    private fun showDatePicker() {
        if (mDatetimePickerHelper == null) {
            mDatetimePickerHelper = DatetimePickerHelper(context)
        }
        mDatetimePickerHelper?.showDatePickerDialog(object : DatetimePickerHelper.OnDateTimePickerSelected {
            override fun onDateTimeSelected(date: String) {
                // In the date-only flow the display text is the picker's raw string, unlike
                // DATE_TIME, which reformats it.
                mUtcTime = DateTimeUtils.formatYyyyMMddToUTC(date)
                mShowTime = date
                mListenter?.complete(mUtcTime, mShowTime)
            }
        })
    }

    private fun showDateTimePicker() {
        if (mDatetimePickerHelper == null) {
            mDatetimePickerHelper = DatetimePickerHelper(context)
        }
        // This builder is local to each call, so it collects only the date from the first dialog,
        // a space, and then the time from the second, giving "date time" for the UTC conversion.
        val stringBuilder = StringBuilder()
        // Pick the date first, then the time, and combine both into one UTC value
        mDatetimePickerHelper?.showDatePickerDialog(object : DatetimePickerHelper.OnDateTimePickerSelected {
            override fun onDateTimeSelected(date: String) {
                stringBuilder.append(date)
                stringBuilder.append(" ")

                mDatetimePickerHelper?.showTimePickerDialog(object : DatetimePickerHelper.OnDateTimePickerSelected {
                    override fun onDateTimeSelected(time: String) {
                        stringBuilder.append(time)
                        val date = DateTimeUtils.formatYyyyMMddHHmmToUTC(stringBuilder.toString())
                        mUtcTime = DateTimeUtils.getUTCTimeOfLessCurrentDate(date)
                        // The display text is built from the converted UTC value rather than from
                        // the raw picked strings.
                        mShowTime = formatUTCToTime(mUtcTime)
                        mListenter?.complete(mUtcTime, mShowTime)

                    }
                })
            }
        })

    }

    fun getShowTime(): String {
        return mShowTime
    }

    fun getUtcTime(): String {
        return mUtcTime
    }

    interface Listenter {
        fun complete(utcTime: String, showTime: String)
    }
}
