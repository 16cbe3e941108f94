// Stand-in for TimePickerDialog: a bottom dialog with year/month/day/hour/minute wheels kept within min and max.
package com.jzxiang.pickerview;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;
import java.util.Locale;

public class TimePickerDialog extends DialogFragment {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    private Builder mConfig;
    private final Calendar mCalendar = Calendar.getInstance();
    private final NumberPicker[] mPickers = new NumberPicker[FIELDS.length];

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mConfig == null) mConfig = new Builder();
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        LinearLayout bar = new LinearLayout(getContext());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = text(mConfig.mCancel, mConfig.mToolBarTextColor, pad);
        TextView title = text(mConfig.mTitle, mConfig.mThemeColor, pad);
        title.setGravity(Gravity.CENTER);
        TextView sure = text(mConfig.mSure, mConfig.mToolBarTextColor, pad);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(sure);
        root.addView(bar);
        View line = new View(getContext());
        line.setBackgroundColor(mConfig.mThemeColor);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));
        LinearLayout wheels = new LinearLayout(getContext());
        wheels.setPadding(pad, pad, pad, pad);
        String[] units = {mConfig.mYear, mConfig.mMonth, mConfig.mDay, mConfig.mHour, mConfig.mMinute};
        for (int i = 0; i < FIELDS.length; i++) {
            final NumberPicker picker = new NumberPicker(getContext());
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            final String unit = units[i];
            final boolean minute = FIELDS[i] == Calendar.MINUTE;
            final boolean month = FIELDS[i] == Calendar.MONTH;
            final boolean hour = FIELDS[i] == Calendar.HOUR_OF_DAY;
            picker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    int shown = minute && mConfig.mTenMinutes ? value * 10 : month ? value + 1 : value;
                    return String.format(Locale.getDefault(), minute || hour ? "%02d" : "%d", shown) + unit;
                }
            });
            // Below API 29, the wheel text colour and size from the builder are never applied, so
            // the wheels keep the platform's look; the real library draws its own wheels with
            // these settings on every version.
            if (Build.VERSION.SDK_INT >= 29) {
                picker.setTextColor(mConfig.mNormalColor);
                picker.setTextSize(mConfig.mTextSize * getResources().getDisplayMetrics().scaledDensity);
            }
            for (int c = 0; c < picker.getChildCount(); c++) {
                if (picker.getChildAt(c) instanceof EditText) ((EditText) picker.getChildAt(c)).setTextColor(mConfig.mSelectorColor);
            }
            final int index = i;
            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                    setField(index, newVal);
                }
            });
            mPickers[i] = picker;
            wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, i == 0 ? 1.4f : 1));
        }
        root.addView(wheels);
        mCalendar.setTimeInMillis(mConfig.mCurrent != 0 ? mConfig.mCurrent : System.currentTimeMillis());
        if (mConfig.mTenMinutes) mCalendar.set(Calendar.MINUTE, mCalendar.get(Calendar.MINUTE) / 10 * 10);
        clampAndRefresh();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfig.mCallBack != null) mConfig.mCallBack.onDateSet(TimePickerDialog.this, mCalendar.getTimeInMillis());
                dismiss();
            }
        });
        return root;
    }

    private TextView text(String value, int color, int pad) {
        TextView view = new TextView(getContext());
        view.setText(value);
        view.setTextColor(color);
        view.setTextSize(16);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    private void setField(int index, int value) {
        int field = FIELDS[index];
        if (field == Calendar.MINUTE && mConfig.mTenMinutes) value *= 10;
        if (field == Calendar.YEAR || field == Calendar.MONTH) {
            int day = mCalendar.get(Calendar.DAY_OF_MONTH);
            mCalendar.set(Calendar.DAY_OF_MONTH, 1);
            mCalendar.set(field, value);
            mCalendar.set(Calendar.DAY_OF_MONTH, Math.min(day, mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            mCalendar.set(field, value);
        }
        clampAndRefresh();
    }

    private void clampAndRefresh() {
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);
        long time = mCalendar.getTimeInMillis();
        if (mConfig.mMin != 0 && time < mConfig.mMin) mCalendar.setTimeInMillis(mConfig.mMin);
        if (mConfig.mMax != 0 && time > mConfig.mMax) mCalendar.setTimeInMillis(mConfig.mMax);
        Calendar min = Calendar.getInstance();
        Calendar max = Calendar.getInstance();
        min.setTimeInMillis(mConfig.mMin != 0 ? mConfig.mMin : mCalendar.getTimeInMillis());
        max.setTimeInMillis(mConfig.mMax != 0 ? mConfig.mMax : mCalendar.getTimeInMillis());
        int y = mCalendar.get(Calendar.YEAR);
        setRange(0, mConfig.mMin != 0 ? min.get(Calendar.YEAR) : y - 50, mConfig.mMax != 0 ? max.get(Calendar.YEAR) : y + 50, y);
        setRange(1, 0, 11, mCalendar.get(Calendar.MONTH));
        setRange(2, 1, mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        setRange(3, 0, 23, mCalendar.get(Calendar.HOUR_OF_DAY));
        int minute = mCalendar.get(Calendar.MINUTE);
        setRange(4, 0, mConfig.mTenMinutes ? 5 : 59, mConfig.mTenMinutes ? minute / 10 : minute);
    }

    private void setRange(int index, int min, int max, int value) {
        NumberPicker picker = mPickers[index];
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setWrapSelectorWheel(mConfig.mCyclic);
    }

    public static class Builder {
        OnDateSetListener mCallBack;
        String mCancel = "Cancel", mSure = "OK", mTitle = "";
        String mYear = "", mMonth = "", mDay = "", mHour = "", mMinute = "";
        boolean mCyclic = true, mTenMinutes;
        long mMin, mMax, mCurrent;
        int mToolBarTextColor = 0xFFE60012, mThemeColor = 0xFFE60012;
        int mNormalColor = 0xFF999999, mSelectorColor = 0xFF404040, mTextSize = 12;
        Type mType = Type.ALL;

        public Builder setCallBack(OnDateSetListener callBack) {
            mCallBack = callBack;
            return this;
        }

        public Builder setCancelStringId(String cancel) {
            mCancel = cancel;
            return this;
        }

        public Builder setSureStringId(String sure) {
            mSure = sure;
            return this;
        }

        public Builder setTitleStringId(String title) {
            mTitle = title;
            return this;
        }

        public Builder setYearText(String year) {
            mYear = year;
            return this;
        }

        public Builder setMonthText(String month) {
            mMonth = month;
            return this;
        }

        public Builder setDayText(String day) {
            mDay = day;
            return this;
        }

        public Builder setHourText(String hour) {
            mHour = hour;
            return this;
        }

        public Builder setMinuteText(String minute) {
            mMinute = minute;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            mCyclic = cyclic;
            return this;
        }

        public Builder setMinMillseconds(long millseconds) {
            mMin = millseconds;
            return this;
        }

        public Builder setMaxMillseconds(long millseconds) {
            mMax = millseconds;
            return this;
        }

        public Builder setCurrentMillseconds(long millseconds) {
            mCurrent = millseconds;
            return this;
        }

        public Builder setToolBarTextColor(int color) {
            mToolBarTextColor = color;
            return this;
        }

        public Builder setThemeColor(int color) {
            mThemeColor = color;
            return this;
        }

        public Builder setWheelItemTextNormalColor(int color) {
            mNormalColor = color;
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            mSelectorColor = color;
            return this;
        }

        /**
         * The type is only stored, and all five wheels are always shown; the real library uses it
         * to choose which wheels appear, for example only hours and minutes.
         */
        public Builder setType(Type type) {
            mType = type;
            return this;
        }

        public Builder setWheelItemTextSize(int size) {
            mTextSize = size;
            return this;
        }

        public Builder setTenMinutesInterval(boolean tenMinutes) {
            mTenMinutes = tenMinutes;
            return this;
        }

        public TimePickerDialog build() {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.mConfig = this;
            return dialog;
        }
    }
}
