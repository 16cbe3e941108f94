/*
 * Removes a deleted school member from the school-user cache; unlike the create and update
 * handlers it does not compare the member's group with the current school id.
 */
package com.altavio.receiver.jpush.handler

import com.google.gson.reflect.TypeToken
import com.altavio.modules.cache.SchoolUserCache
import com.altavio.modules.pojo.JMessage
import com.altavio.modules.pojo.org.School
import com.altavio.utils.GsonHelper

class SchoolMemberDeleteHandler : JMessageHandler<School.SchoolUser>() {
    override fun handle(t: School.SchoolUser) {
        SchoolUserCache.deleteSchoolUsers(listOf(t))
    }

    override fun getJMessage(extra: String): JMessage<School.SchoolUser> {
        return GsonHelper.THIS.gson.fromJson(extra, object : TypeToken<JMessage<School.SchoolUser>>() {}.type)
    }
}
