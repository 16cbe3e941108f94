/*
 * Request body for creating a user's absence: time range, type, reason and minute counts.
 */
package com.altavio.modules.network.param;

public class AbsenceCreateParam {
    public String begin_at;
    public String end_at;
    public int max_minutes;
    public String reason;
    public int school_id;
    public String sub_type;
    public String type;
    public int used_minutes;
    public int user_id;
}
