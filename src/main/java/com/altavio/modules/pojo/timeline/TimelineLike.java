/*
 * One like on a timeline item: its id, its creation time and the liking user; created_at starts as
 * empty text.
 */
package com.altavio.modules.pojo.timeline;

import com.altavio.modules.pojo.org.User;

import java.io.Serializable;

public class TimelineLike implements Serializable {
    public int id;
    public String created_at = "";
    public User created_user;
}
