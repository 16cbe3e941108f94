/*
 * A story unread count for one children scope, with its position marker.
 */
package com.altavio.modules.pojo.unread;

public class StoryUnReadCount {
    public String children_scope;
    public int count;
    public String position;
}
