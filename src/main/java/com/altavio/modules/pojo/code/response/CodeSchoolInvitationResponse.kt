/*
 * Holds a school invitation's code, school ID and purpose.
 */
package com.altavio.modules.pojo.code.response

class CodeSchoolInvitationResponse {
    var code: String = ""
    var school_id: Int = 0
    var purpose: String = ""
}
