/*
 * Login request by phone number and code, with a provider and an app name.
 */
package com.altavio.modules.network.param;

public class LoginParam {
    public String app_name;
    public String code;
    public String phone_global_prefix;
    public String phone_number;
    public String provider;
}
