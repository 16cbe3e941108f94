/*
 * Binds a phone number using a verification code and a bind ticket id.
 */
package com.altavio.modules.network.param;

public class BindPhoneParam {
    public String app_name;
    public String bind_phone_ticket_id;
    public String code;
    public String phone_global_prefix;
    public String phone_number;
}
