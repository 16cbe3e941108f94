/*
 * Plain public-field holder for a numeric error code and its reason text.
 */
package com.altavio.modules.network.error;

/**
 * 签到签离异常处理
 */

public class CardCheckError {
    public int code;
    public String reason;
}
