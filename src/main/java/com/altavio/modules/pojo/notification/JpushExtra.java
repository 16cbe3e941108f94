/*
 * Payload of a push message: an action, push and organization ids, source and target ids with
 * labels, and nested Extras with class, user, school and children ids. Extras is a static nested
 * class, so it serializes without an outer instance and the whole object can go into a Bundle.
 */
package com.altavio.modules.pojo.notification;

import java.io.Serializable;
import java.util.List;

public class JpushExtra implements Serializable {

    public String action;
    public int push_id;
    public int org_id;
    public String source_id;
    public String source_label;
    public String target_id;
    public String target_label;
    public Extras extras;

    public static class Extras implements Serializable {
        public int class_id;
        public int user_id;
        public int school_id;
        public List<Integer> children_ids;
    }
}
