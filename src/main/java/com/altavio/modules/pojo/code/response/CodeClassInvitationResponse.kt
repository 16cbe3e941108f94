/*
 * A page of class invitations, each with its code, expiry, join settings, school and class details
 * and optional inviter. The snake_case fields match the response's JSON keys.
 */
package com.altavio.modules.pojo.code.response

import com.altavio.modules.network.PagingResponse

import java.io.Serializable

/**
 * The page and every nested type are Serializable, so one page can be passed through Java
 * serialization as a whole.
 */
class CodeClassInvitationResponse : PagingResponse<CodeClassInvitationResponse.CodeClassInvitation>(), Serializable {
    class CodeClassInvitation : Serializable {
        var id: Int = 0
        var school_id: Int = 0
        var class_id: Int = 0
        var created_by: Int = 0
        var created_at: String = ""
        var kii_code: String = ""
        var expired_at: String = ""
        var purpose: String = ""
        var link: String = ""
        var deep_linking: String = ""
        var is_need_audit: Boolean = false
        var student_joinin_with_qrcode: Boolean = false
        var class_name: String = ""
        var teacher_joinin_with_qrcode: Boolean = false
        var school_is_verified: Boolean = false
        var school_name: String = ""
        /**
         * Null when the response has no inviter; CodeInviter is Serializable too, or serializing
         * an invitation with an inviter would fail.
         */
        var inviter: CodeInviter? = null
    }

    class CodeInviter : Serializable {
        var name: String = ""
        var avatar: String = ""
    }
}
