/*
 * Carries a list of user relations, empty until filled.
 */
package com.altavio.modules.pojo.invite.response

import com.altavio.modules.pojo.org.UserRelation

import java.util.ArrayList

class FollowChildrenWithCodeResponse {
    var relations = ArrayList<UserRelation>()
}
