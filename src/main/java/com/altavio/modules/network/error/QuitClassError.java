package com.altavio.modules.network.error;

public class QuitClassError {
    public int code;
    public String reason;
}
