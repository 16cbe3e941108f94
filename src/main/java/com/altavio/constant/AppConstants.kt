/*
 * Keys that select which children a screen lists: followed, guardian's, all or none.
 */
package com.altavio.constant

object AppConstants {

    object ChooseChildType {
        const val FOLLOW = "follow" // 跟踪的孩子（课程，考勤，作息...）
        const val GUARDIAN = "guardian" // 监护人的孩子（家长相关）
        const val ALL = "all" // 全部的孩子
        const val NONE = "none" // 没有
    }

}
