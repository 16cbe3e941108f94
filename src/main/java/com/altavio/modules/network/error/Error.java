/*
 * Generic error holder with a code, detail text and typed entries. The String constructor sets
 * only detail and leaves errors null.
 */
package com.altavio.modules.network.error;

import java.util.ArrayList;

/**
 * API 请求错误结构体
 */

public class Error<E> {
    public int code;
    public String detail;
    public ArrayList<E> errors;

    public Error() {
    }

    public Error(String detail) {
        this.detail = detail;
    }
}
