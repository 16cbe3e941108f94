/*
 * Plain holder for a numeric error code and a reason string.
 */
package com.altavio.modules.network.error;

/**
 * 登录异常处理
 */

public class LoginError {
    public int code;
    public String reason;
}
