/*
 * Pairs a device id with its jpush_id.
 */
package com.altavio.modules.network.param;

public class JPushDeviceParam {
    public String device_id;
    public String jpush_id;
}
