/*
 * Exposes one static initHeaders method, whose body does nothing.
 */
package com.altavio.utils;

public class HttpHelper {


    public static void initHeaders() {
    }
}
