/*
 * Contract for items that carry an integer tag id and a name, with two role codes.
 */
package com.altavio.common

interface ITag {

    val tagId: Int
    val tagName: String

    interface Constants {

        companion object {
            const val ROLE = 0
            const val TEACHER = 1
        }
    }
}
