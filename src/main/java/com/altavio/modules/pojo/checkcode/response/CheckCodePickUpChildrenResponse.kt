/*
 * Response bundling child users, their user relations and a status list in which each Status pairs
 * a child_id with a status string.
 */
package com.altavio.modules.pojo.checkcode.response

import com.altavio.modules.pojo.org.User
import com.altavio.modules.pojo.org.UserRelation

import java.util.ArrayList

class CheckCodePickUpChildrenResponse {
    var children:ArrayList<User> = ArrayList()
    var user_relations:ArrayList<UserRelation> = ArrayList()
    var status:ArrayList<Status> = ArrayList()

    class Status{
        var child_id = 0
        var status = ""
    }
}
