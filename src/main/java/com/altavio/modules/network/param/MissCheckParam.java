/*
 * Gives a check time and type for the listed users at one school.
 */
package com.altavio.modules.network.param;

import java.util.List;

public class MissCheckParam {
    public String check_time;
    public String check_type;
    public int school_id;
    public List<Integer> user_ids;
}
