/*
 * Applies a new user relation: the relation is merged into the org cache, the relation's me_data
 * is written to the user cache, and then an update event is posted.
 */
package com.altavio.receiver.jpush.handler

import com.google.gson.reflect.TypeToken
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.event.UserRelationUpdateEvent
import com.altavio.modules.pojo.JMessage
import com.altavio.modules.pojo.org.UserRelation
import com.altavio.utils.GsonHelper

import org.greenrobot.eventbus.EventBus

class UserRelationCreateHandler : JMessageHandler<UserRelation>() {
    override fun handle(t: UserRelation) {
        OrgCache.THIS.updateRelations(listOf(t))
        OrgCache.THIS.updateUserCache(listOf(t.me_data))
        // Posted last so subscribers see both cache writes already done.
        EventBus.getDefault().post(UserRelationUpdateEvent())
    }

    override fun getJMessage(extra: String): JMessage<UserRelation> {
        return GsonHelper.THIS.gson.fromJson(extra, object : TypeToken<JMessage<UserRelation>>() {}.type)
    }
}
