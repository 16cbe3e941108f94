/*
 * Holds the single code string returned by a teacher check.
 */
package com.altavio.modules.pojo.code.response

class CodeTeacherCheckResponse {
    var code: String = ""
}
