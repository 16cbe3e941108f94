/*
 * Raw invite response: link becomes InviteCode.code and expired_at its expiry text.
 */
package com.altavio.modules.pojo.invite.response

class InviteCodeResponse {
    var link: String = ""
    var expired_at: String = ""
}
