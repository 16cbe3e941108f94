/*
 * Handles an attendance miss-check push by storing the class ids it lists in the user cache and
 * announcing the change over EventBus.
 */
package com.altavio.receiver.jpush.handler

import com.google.gson.reflect.TypeToken
import com.altavio.MainApplication
import com.altavio.common.EventMessage
import com.altavio.modules.cache.UserCache
import com.altavio.modules.pojo.JMessage
import com.altavio.utils.GsonHelper

import org.greenrobot.eventbus.EventBus

class MissCheckHandler : JMessageHandler<MissCheckHandler.MissCheckMessageData>() {
    override fun getJMessage(extra: String): JMessage<MissCheckMessageData> {
        return GsonHelper.THIS.gson.fromJson(extra, object : TypeToken<JMessage<MissCheckMessageData>>() {}.type)
    }

    override fun handle(t: MissCheckMessageData) {
        // Skips the update while the application cache is null, so no ids are stored and no event
        // is posted.
        if (MainApplication.getCache() != null) {
            // The list may be null when the payload has no class_ids.
            UserCache.THIS.needHandleClasses = t.class_ids
            EventBus.getDefault().post(EventMessage("attendance_miss_check_changed"))
        }
    }

    inner class MissCheckMessageData {
        var action: String? = null
        var schoool_id: Int = 0
        var class_ids: List<Int>? = null
    }
}
