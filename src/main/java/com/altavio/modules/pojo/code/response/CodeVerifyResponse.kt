/*
 * Holds a verified code's type, app and validity flag.
 */
package com.altavio.modules.pojo.code.response

class CodeVerifyResponse {
    var type: String = ""
    var app: String = ""
    var is_valid: Boolean = false
    var code: String = ""
}
