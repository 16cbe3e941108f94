/*
 * One book record entry with rating, content and visibility, applied to the listed users.
 */
package com.altavio.modules.network.param;

import java.util.List;

public class BookRecordParamItem {
    public int book_id;
    public String content;
    public float rate;
    public boolean teacher_visible;
    public List<Integer> user_ids;
}
