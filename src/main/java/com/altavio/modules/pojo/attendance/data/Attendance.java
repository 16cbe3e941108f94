/*
 * Holds one day's attendance for a set of users. results maps each user id to a Result with its
 * status and the Data entries behind it, and school_time carries the daily in and out times and
 * semester details. getUserColumn implements IUser by returning the keys of results in insertion
 * order.
 */
package com.altavio.modules.pojo.attendance.data;

import com.altavio.common.IUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Attendance implements Serializable, IUser {

    /**
     * Maps status strings to ranks from 1 ("unpickup") to 8 ("confirm_parent_pickup"). An unlisted
     * status has no entry, so get returns null. The map is a public, mutable HashMap filled by an
     * anonymous subclass initializer.
     */
    public static Map<String, Integer> SORT_MAP = new HashMap<String, Integer>(){{
        this.put("unpickup", 1);
        this.put("parent_arrived", 2);
        this.put("unarrived", 3);
        this.put("in_school", 4);
        this.put("entrusting", 5);
        this.put("absent", 6);
        this.put("departed", 7);
        this.put("confirm_parent_pickup", 8);
    }};


    /**
     * Keyed by user id. The LinkedHashMap keeps the order in which entries were put, and
     * getUserColumn preserves that order.
     */
    public LinkedHashMap<Integer, Result> results;
    public SchoolTime school_time;

    /**
     * Non-static inner class, so each instance keeps a reference to its enclosing Attendance.
     */
    public class Result implements Serializable{
        public int order;
        public List<Data> data;
        public String status;
        public boolean is_absent;
        public boolean clickable;
        public boolean is_parent_checkin;
        public String last_dailystate_at;
        public String miss_check_type;

    }

    public static class Data implements Serializable{
        public String category;
        public String type;
        public int user_id;
        public List<Integer> child_ids;
        public int school_id;
        public String reason;
        public String begin_at;
        public String end_at;
        public String created_at;
        public int created_by;
        public String reviewed_at;
        public int reviewed_by;
        public String canceled_at;
        public int canceled_by;
        public String status;
        public String kith_relation_name;
        public int id;
        public String kith_name;
        public String created_user_name;
        public String order_by;
        public boolean isLate;
        public String operate_at;
    }

    /**
     * Also a non-static inner class tied to its enclosing Attendance.
     */
    public class SchoolTime implements Serializable {

        public int max_minutes_of_affair_absence;
        public String student_out_time;
        public String student_in_time;
        public String student_in_deadline;
        public String student_out_deadline;
        public boolean is_holiday;
        public String description;
        public String date;
        public String semester_begin;
        public String semester_end;
        public int semester_id;
        public String timezone;

    }

    /**
     * Always returns a new list, so callers may change it without affecting results. Null or empty
     * results give an empty list, never null.
     */
    @Override
    public List<Integer> getUserColumn() {
        List<Integer> studentIds = new ArrayList<>();
        if (results != null && !results.isEmpty()) {
            studentIds.addAll(results.keySet());
        }
        return studentIds;
    }

}
