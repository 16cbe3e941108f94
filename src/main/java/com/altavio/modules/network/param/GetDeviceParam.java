/*
 * Describes the device and app: name, version, language, machine, system and type.
 */
package com.altavio.modules.network.param;

public class GetDeviceParam {
    public String app_name;
    public String app_version;
    public String created_at;
    public String id;
    public String identifying;
    public String language;
    public String machine;
    public String system;
    public int type;
}
