/*
 * Fields are copied as received; every time value stays a string, and nothing here parses or
 * checks it.
 */
package com.altavio.modules.pojo;

/**
 * 每日考勤状态详情
 */
public class DailyState {

    public int id;
    public int user_id;
    public int class_id;
    public int school_id;
    public int created_by;
    public String type;
    public String status;
    public String created_at;
    public String cur_late_time;
    public String cur_leave_time_start;
    public String cur_leave_time_end;
    public String cur_absent_time;
}
