package com.altavio.modules.network.error;

public class QuitSchoolError {
    public int code;
    public String reason;
}
