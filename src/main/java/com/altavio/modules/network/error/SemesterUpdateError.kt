/*
 * Holds an error payload of code and reason, and UPDATE_ERROR gives a named constant for one code
 * value.
 */
package com.altavio.modules.network.error

class SemesterUpdateError {

    var code: Int = 0
    var reason: String = ""

    companion object {
        // 学期时间安排更新、设置错误
        const val UPDATE_ERROR = 101
    }
}
