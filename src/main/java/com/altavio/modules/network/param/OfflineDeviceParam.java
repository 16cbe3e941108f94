/*
 * Request body with a single field naming a device.
 */
package com.altavio.modules.network.param;

public class OfflineDeviceParam {
    public String device;
}
