/*
 * Reports whether a class name exists, with the user list starting empty.
 */
package com.altavio.modules.network.response

import com.altavio.modules.pojo.org.User
import java.io.Serializable

class ClassExistNameResponseItem : Serializable {
    var is_exist: Boolean = false
    var users: ArrayList<User> = ArrayList()
}
