package com.altavio.modules.pojo.unread;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Unread state of one business object, e.g. business_type "child.new.story" with a children scope
 * as business_id and the last seen position.
 */
@Table(name = "unread_count", id = "_id")
public class UnReadCount extends Model {
    @Column
    public String business_type;
    @Column
    public String business_id;
    @Column
    public int count;
    @Column
    public String position;
}
