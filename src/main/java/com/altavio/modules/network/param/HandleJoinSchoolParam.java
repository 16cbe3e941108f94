/*
 * Audit status and reason sent when answering a school join request.
 */
package com.altavio.modules.network.param;

public class HandleJoinSchoolParam {
    public String audit_status;
    public String reason;
}
