/*
 * One rate for an object and a sub-object, each given by an id and a label.
 */
package com.altavio.modules.network.param;

public class RatingSubmit {
    public String obj_id;
    public String obj_label;
    public int rate;
    public String sub_obj_id;
    public String sub_obj_label;
    public String type;
}
