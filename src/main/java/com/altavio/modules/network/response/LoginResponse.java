/*
 * Login result with a token, the user and a new-user flag, plus a bind_phone_ticket_id of the kind
 * BindPhoneParam also carries.
 */
package com.altavio.modules.network.response;

import com.altavio.modules.pojo.org.User;

public class LoginResponse {
    public String bind_phone_ticket_id;
    public boolean is_new_user;
    public String token;
    public User user;
}
