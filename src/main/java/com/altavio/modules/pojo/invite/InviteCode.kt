/*
 * Holds an invite code and a ready-to-show expiry text, and provides two RxJava Function
 * converters that build one from server responses. Each converter copies the code and renders the
 * expiry as "MM-dd HH:mm". The new SimpleDateFormat is given no timezone, so the text is in the
 * device's default timezone.
 */
package com.altavio.modules.pojo.invite

import com.altavio.modules.pojo.invite.response.InviteCodeResponse
import com.altavio.modules.pojo.invite.response.InviteSchoolCodeResponse
import com.altavio.utils.DateTimeUtils

import io.reactivex.functions.Function

import java.text.SimpleDateFormat
import java.util.Date

class InviteCode {
    var code: String = ""
    var expireAt: String = ""

    //InviteCodeResponse -> InviteCode
    class InviteCodeConvertFunction : Function<InviteCodeResponse, InviteCode> {
        override fun apply(t: InviteCodeResponse): InviteCode {
            val inviteCode = InviteCode()
            inviteCode.code = t.link
            val date = DateTimeUtils.parseUTCDate(t.expired_at)
            val format = SimpleDateFormat("MM-dd HH:mm")
            val expiredAt = format.format(date)
            inviteCode.expireAt = expiredAt
            return inviteCode
        }
    }

    class InviteSchoolCodeConvertFunction : Function<InviteSchoolCodeResponse, InviteCode> {
        override fun apply(t: InviteSchoolCodeResponse): InviteCode {
            val code = InviteCode()
            code.code = t.code
            val date =
                DateTimeUtils.parseUTCDate(t.created_at)
            // school codes expire three days after creation
            val expireDate = Date(date.time + 3600 * 24 * 3 * 1000)
            val format = SimpleDateFormat("MM-dd HH:mm")
            code.expireAt = format.format(expireDate)
            return code
        }
    }
}
