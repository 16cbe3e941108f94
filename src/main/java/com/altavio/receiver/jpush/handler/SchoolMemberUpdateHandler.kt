/*
 * Applies an update to a school member in the school-user cache, only when the member's group
 * equals the current school id; updates for other schools are ignored. The member is passed as a
 * one-item list.
 */
package com.altavio.receiver.jpush.handler

import com.google.gson.reflect.TypeToken
import com.altavio.modules.cache.SchoolUserCache
import com.altavio.modules.cache.UserCache
import com.altavio.modules.pojo.JMessage
import com.altavio.modules.pojo.org.School
import com.altavio.utils.GsonHelper

class SchoolMemberUpdateHandler : JMessageHandler<School.SchoolUser>() {
    override fun handle(t: School.SchoolUser) {
        if (t.group == UserCache.THIS.currentSchoolId) {
            SchoolUserCache.updateSchoolUsers(listOf(t))
        }
    }

    override fun getJMessage(extra: String): JMessage<School.SchoolUser> {
        return GsonHelper.THIS.gson.fromJson(extra, object : TypeToken<JMessage<School.SchoolUser>>() {}.type)
    }
}
