/*
 * Handles a pushed UserRelation update. The extra JSON is parsed by Gson into a JMessage, and
 * handle then writes both the relation and its embedded me_data user into the org cache before
 * posting an update event.
 */
package com.altavio.receiver.jpush.handler

import com.google.gson.reflect.TypeToken
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.event.UserRelationUpdateEvent
import com.altavio.modules.pojo.JMessage
import com.altavio.modules.pojo.org.User
import com.altavio.modules.pojo.org.UserRelation
import com.altavio.utils.GsonHelper
import org.greenrobot.eventbus.EventBus

class UserRelationUpdateHandler : JMessageHandler<UserRelation>() {
    override fun handle(t: UserRelation) {
        OrgCache.THIS.updateRelations(listOf(t))
        val me_data: User = t.me_data
        // The single user is wrapped in a list because the cache update takes a list.
        OrgCache.THIS.updateUserCache(listOf(me_data))
        // Posted after both cache writes, so subscribers see the updated relation and user
        // together.
        EventBus.getDefault().post(UserRelationUpdateEvent())
    }

    override fun getJMessage(extra: String): JMessage<UserRelation> {
        return GsonHelper.THIS.gson.fromJson(extra, object : TypeToken<JMessage<UserRelation>>() {}.type)
    }
}
