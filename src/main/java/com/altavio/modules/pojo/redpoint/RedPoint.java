/*
 * Pairs a type string with a count, both set by the constructor.
 */
package com.altavio.modules.pojo.redpoint;

public class RedPoint {
    public String type;
    public int count;

    public RedPoint(String type, int count) {
        this.type = type;
        this.count = count;
    }
}
