// Stand-in for TimePickerDialog: which wheels the picker shows.
package com.jzxiang.pickerview.data;

public enum Type {
    ALL
}
