/*
 * Attendance data for one school day. school_time holds the semester bounds, arrival and departure
 * times and deadlines, and the holiday flag. results maps an integer id to each entry's status and
 * its linked Data records. SORT_MAP ranks status strings for the roll-call list, and Result.order
 * holds a sort key for that list.
 */
package com.altavio.modules.pojo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Attendance implements Serializable {

    public SchoolTime school_time;

    /**
     * LinkedHashMap keeps keys in insertion order, so iterating results follows the order in which
     * the entries were put.
     */
    public LinkedHashMap<Integer, Result> results;

    /**
     * Non-static inner class: each instance keeps a hidden reference to its enclosing Attendance,
     * which Java serialization writes out along with it.
     */
    public class SchoolTime implements Serializable {
        public int semester_id;
        public String semester_begin;
        public String semester_end;
        public String student_in_time;
        public String student_in_deadline;
        public String student_out_time;
        public String student_out_deadline;
        public String date;
        public String timezone;

        public String description;
        public boolean is_holiday; //是否放假
        public int max_minutes_of_affair_absence;
    }

    public class Result implements Serializable {
        public String last_dailystate_at;
        public String status;
        public String miss_check_type;

        public List<Data> data;

        // 点名排序时使用
        public int order;
    }

    /**
     * 用于点名列表排序的优先级顺序，对应所有需要优先排序的学生状态
     *   1. 学校接回（待接）unpickup             (自定义排序)
     *   2. 提前离校（待接）parent_arrived       (自定义排序)
     *   3. 到校（待签） unarrived              (自定义排序)
     *   4. 离开校园（待签）in_school
     *   5. 学校接回（已接）entrusting
     *   6. 提前离校（已接）absent
     *   7. 带回家（已接）departed
     *   8. 已签到 confirm_parent_pickup
     *
     */
    public static Map<String, Integer> SORT_MAP = new HashMap<String, Integer>() {{
        // Built by double-brace initialisation as an anonymous HashMap subclass. Smaller numbers
        // rank earlier, so unpickup at 1 precedes in_school at 4. The map is public, static and
        // mutable, so a put anywhere changes the ranking for every caller.
        put("unpickup", 1);
        put("parent_arrived", 2);
        put("unarrived", 3);

        put("in_school", 4);

        put("entrusting", 5);
        put("absent", 6);
        put("departed", 7);

        put("confirm_parent_pickup", 8);
    }};



    /**
     * Static nested, unlike SchoolTime and Result, so it can be built without an Attendance
     * instance.
     */
    public static class Data implements Serializable {
        public int id;
        public int school_id;
        public int user_id;
        public String category;
        public String type;
        public String begin_at;
        public String end_at;

        public String kith_name;
        public String kith_relation_name;

        public String reason;
        public List<Integer> child_ids;
        public String order_by;
        public int reviewed_by;
        public String reviewed_at;
        public int canceled_by;
        public String canceled_at;
        public String status;
        public int created_by;
        public String created_at;

    }
}
