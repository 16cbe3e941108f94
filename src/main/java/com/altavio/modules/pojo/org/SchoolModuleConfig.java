/*
 * Exposes a read-only module code; nothing in this class sets it.
 */
package com.altavio.modules.pojo.org;

public class SchoolModuleConfig {
    private String code;

    public String getCode() {
        return code;
    }
}
