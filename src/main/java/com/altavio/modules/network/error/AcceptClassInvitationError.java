package com.altavio.modules.network.error;

public class AcceptClassInvitationError {
    public int code;
    public String reason;
}
