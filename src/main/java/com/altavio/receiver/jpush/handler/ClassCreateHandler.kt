/*
 * Turns a class-create push into a cache insert: getJMessage parses the raw extra into a JMessage
 * holding an OrgClass, and handle adds that class to ClassCache.
 */
package com.altavio.receiver.jpush.handler

import com.google.gson.reflect.TypeToken
import com.altavio.modules.cache.ClassCache
import com.altavio.modules.cache.UserCache
import com.altavio.modules.pojo.JMessage
import com.altavio.modules.pojo.org.OrgClass
import com.altavio.utils.GsonHelper

class ClassCreateHandler : JMessageHandler<OrgClass>() {

    override fun handle(t: OrgClass) {
        // Classes of any school other than the current one are ignored.
        if (t.school_id == UserCache.THIS.currentSchoolId) {
            ClassCache.addClasses(listOf(t))
        }
    }

    override fun getJMessage(extra: String): JMessage<OrgClass> {
        return GsonHelper.THIS.gson.fromJson<JMessage<OrgClass>>(extra, object : TypeToken<JMessage<OrgClass>>() {

        }.type)
    }
}
