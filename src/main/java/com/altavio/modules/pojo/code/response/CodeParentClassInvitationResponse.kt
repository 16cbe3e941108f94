/*
 * Describes a paged list of class invitations. The PagingResponse base supplies the paging, and
 * each CodeParentClassInvitation item carries class, school, code, link and expiry fields plus an
 * optional CodeInviter. Both nested classes also implement Serializable, so an invitation and its
 * inviter can be serialized with the response.
 */
package com.altavio.modules.pojo.code.response

import com.altavio.modules.network.PagingResponse

import java.io.Serializable

class CodeParentClassInvitationResponse : PagingResponse<CodeParentClassInvitationResponse.CodeParentClassInvitation>(), Serializable {

    class CodeParentClassInvitation : Serializable {
        var class_id = 0
        var created_by = 0
        var id = 0
        /**
         * This is null when the payload has no inviter, so readers must check it before using the
         * name or avatar.
         */
        var inviter: CodeInviter? = null
        var is_need_audit = false
        var school_id = 0
        var school_is_verified = false
        var student_joinin_with_qrcode = false
        var teacher_joinin_with_qrcode = false
        var created_at = ""
        var kii_code = ""
        var expired_at = ""
        var purpose = ""
        var link = ""
        var deep_linking = ""
        var class_name = ""
        var school_name = ""
    }

    class CodeInviter : Serializable {
        var name = ""
        var avatar = ""
    }

}
