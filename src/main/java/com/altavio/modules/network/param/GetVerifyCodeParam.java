/*
 * Verification code request whose defaults ask for a "bind" code from the "org" app that expires
 * after 10 minutes.
 */
package com.altavio.modules.network.param;

public class GetVerifyCodeParam {
    public String app = "org";
    public String global_prefix;
    public String phone_number;
    public String purpose = "bind";
    public String expire_unit = "minutes";
    public int expire_during = 10;
}
