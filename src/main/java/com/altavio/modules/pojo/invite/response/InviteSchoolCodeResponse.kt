/*
 * School invite response; InviteCode derives the expiry as created_at plus three days.
 */
package com.altavio.modules.pojo.invite.response

class InviteSchoolCodeResponse {
    var code: String = ""
    var created_at = ""
}
