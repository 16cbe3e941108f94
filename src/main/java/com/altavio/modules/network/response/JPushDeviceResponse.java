/*
 * Holds id, jpush_id and device_id as private fields reached through plain getters and setters,
 * whose names keep the snake_case keys.
 */
package com.altavio.modules.network.response;

public class JPushDeviceResponse {

    private String id;
    private String jpush_id;
    private String device_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJpush_id() {
        return jpush_id;
    }

    public void setJpush_id(String jpush_id) {
        this.jpush_id = jpush_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }
}
