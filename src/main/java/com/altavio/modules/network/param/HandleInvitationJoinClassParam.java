/*
 * Carries the audit status chosen for a class join invitation.
 */
package com.altavio.modules.network.param;

public class HandleInvitationJoinClassParam {
    public String audit_status;
}
