/*
 * Handles a pushed message whose extra JSON holds a UserRelation. getJMessage parses it with Gson
 * into a JMessage, and handle removes that relation from the org cache and then notifies
 * subscribers through EventBus.
 */
package com.altavio.receiver.jpush.handler

import com.google.gson.reflect.TypeToken
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.event.UserRelationUpdateEvent
import com.altavio.modules.pojo.JMessage
import com.altavio.modules.pojo.org.UserRelation
import com.altavio.utils.GsonHelper
import org.greenrobot.eventbus.EventBus

class UserRelationDeleteHandler : JMessageHandler<UserRelation>() {
    override fun handle(t: UserRelation) {
        // Only the relation's id is used for the delete. The event is posted after the cache
        // change, so listeners read the new state.
        OrgCache.THIS.deleteRelations(listOf(t.id))
        EventBus.getDefault().post(UserRelationUpdateEvent())
    }

    override fun getJMessage(extra: String): JMessage<UserRelation> {
        return GsonHelper.THIS.gson.fromJson(extra, object : TypeToken<JMessage<UserRelation>>() {}.type)
    }
}
