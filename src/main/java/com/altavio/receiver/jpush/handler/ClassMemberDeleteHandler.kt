/*
 * Parses a class-member-removed push into OrgClass.ClassUser and removes it from ClassUserCache.
 */
package com.altavio.receiver.jpush.handler

import com.google.gson.reflect.TypeToken
import com.altavio.modules.cache.ClassUserCache
import com.altavio.modules.pojo.JMessage
import com.altavio.modules.pojo.org.OrgClass
import com.altavio.utils.GsonHelper

/**
 * 班级成员 delete
 */

class ClassMemberDeleteHandler : JMessageHandler<OrgClass.ClassUser>() {

    override fun handle(t: OrgClass.ClassUser) {
        // Unlike the create and update handlers, this one does not compare the member's school
        // with the current school, so removals from any school reach the cache.
        ClassUserCache.deleteClassUsers(listOf(t))
    }

    override fun getJMessage(extra: String): JMessage<OrgClass.ClassUser> {

        return GsonHelper.THIS
                .gson
                .fromJson<JMessage<OrgClass.ClassUser>>(extra,
                        object : TypeToken<JMessage<OrgClass.ClassUser>>() {


                        }.type)
    }

}
