/*
 * Result of binding a phone: a token, the user and whether the user is new.
 */
package com.altavio.modules.network.response;

import com.altavio.modules.pojo.org.User;

public class BindPhoneResponse {
    public boolean is_new_user;
    public String token;
    public User user;
}
