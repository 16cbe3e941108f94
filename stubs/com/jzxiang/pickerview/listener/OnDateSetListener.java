// Stand-in for TimePickerDialog: receives the confirmed time.
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerDialog, long millseconds);
}
