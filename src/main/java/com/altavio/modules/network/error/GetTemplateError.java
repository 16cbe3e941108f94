/*
 * Plain public-field holder for a numeric error code and its reason text.
 */
package com.altavio.modules.network.error;

public class GetTemplateError {
    public int code;
    public String reason;
}
