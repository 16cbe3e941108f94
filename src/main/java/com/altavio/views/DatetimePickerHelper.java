/*
 * Each show method opens a framework dialog preset to the current date or time. On confirm, the
 * pick is formatted with SimpleDateFormat in the default locale and time zone, and the text is
 * passed to the listener. Dialogs are created on the current Activity when the context is a
 * ReactContext that has one, because a dialog window needs an Activity context.
 * showDatePickerDialog and showSemesterDatePickerDialog behave identically.
 */
package com.altavio.views;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.altavio.utils.DateTimeUtils.DateTimeFormater;
import com.facebook.react.bridge.ReactContext;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Shows the framework date and time pickers and reports the choice as local text: dates in
 * DateTimeFormater.YYYYMMDD, times in DateTimeFormater.HHMM. The search picker stops at today.
 */
public class DatetimePickerHelper {

    public interface OnDateTimePickerSelected {
        void onDateTimeSelected(String datetime);
    }

    private final Context mContext;

    public DatetimePickerHelper(Context context) {
        mContext = context;
    }

    /**
     * Falls back to the stored context when it is not a ReactContext or when no activity is
     * current.
     */
    private Context dialogContext() {
        if (mContext instanceof ReactContext) {
            Activity activity = ((ReactContext) mContext).getCurrentActivity();
            if (activity != null) return activity;
        }
        return mContext;
    }

    private void showDate(final OnDateTimePickerSelected listener, boolean upToToday) {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(dialogContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // clear() zeroes every field, so the formatted value carries no time of day left
                // over from getInstance.
                picked.clear();
                // month is zero-based in both DatePicker and Calendar, so it is passed through
                // unchanged.
                picked.set(year, month, dayOfMonth);
                listener.onDateTimeSelected(new SimpleDateFormat(DateTimeFormater.YYYYMMDD).format(picked.getTime()));
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        if (upToToday) {
            // The maximum is the moment the dialog was built, so today can still be picked but
            // later days cannot.
            dialog.getDatePicker().setMaxDate(now.getTimeInMillis());
        }
        dialog.show();
    }

    public void showDatePickerDialog(OnDateTimePickerSelected listener) {
        showDate(listener, false);
    }

    public void showSearchDatePickerDialog(OnDateTimePickerSelected listener) {
        showDate(listener, true);
    }

    public void showSemesterDatePickerDialog(OnDateTimePickerSelected listener) {
        showDate(listener, false);
    }

    public void showTimePickerDialog(final OnDateTimePickerSelected listener) {
        Calendar now = Calendar.getInstance();
        new TimePickerDialog(dialogContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only hour and minute come from the picker; all other fields keep the values of
                // the moment the user confirmed.
                Calendar picked = Calendar.getInstance();
                picked.set(Calendar.HOUR_OF_DAY, hourOfDay);
                picked.set(Calendar.MINUTE, minute);
                listener.onDateTimeSelected(new SimpleDateFormat(DateTimeFormater.HHMM).format(picked.getTime()));
            }
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), DateFormat.is24HourFormat(mContext)).show();
    }
}
