/*
 * Holds the guardian flag and child IDs from an invite response.
 */
package com.altavio.modules.pojo.code.response

class CodeInviteKithResponse {
    var is_guardian: Boolean = false
    var child_ids: ArrayList<Int> = ArrayList()
}
