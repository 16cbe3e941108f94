/*
 * Stored verification code record: phone, app, purpose, expiry time and whether it is still valid.
 */
package com.altavio.modules.network.response;

public class GetVerifyCodeResponse {
    public String app;
    public String created_at;
    public int created_by;
    public String expire_at;
    public String global_prefix;
    public int id;
    public boolean is_valid;
    public String phone_number;
    public String purpose;
    public String updated_at;
}
