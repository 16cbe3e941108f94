/*
 * Reports whether a device is active and when it was last online.
 */
package com.altavio.modules.network.response;

public class DeviceInfoResponse {
    public boolean is_active;
    public String last_online;
}
