/*
 * Holds an error payload of code, name and reason, and SAME_NAME gives a named constant for one
 * code value.
 */
package com.altavio.modules.network.error

class ChildSameNameError {

    var code: Int = 0
    var name: String = ""
    var reason: String = ""

    companion object {
        // 孩子同名错误
        const val SAME_NAME = 100
    }
}
