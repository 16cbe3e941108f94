/*
 * Response holding a single code string, empty until set.
 */
package com.altavio.modules.pojo.checkcode.response

class CheckCodeCardResponse {
    var code :String = ""
}
