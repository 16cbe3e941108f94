/*
 * Parses a join-approval push into JpushExtra.Extras and rebroadcasts it on EventBus under the
 * "campus.join.school" tag, with no filtering or caching.
 */
package com.altavio.receiver.jpush.handler

import com.google.gson.reflect.TypeToken
import com.altavio.common.EventMessage
import com.altavio.modules.pojo.JMessage
import com.altavio.modules.pojo.notification.JpushExtra
import com.altavio.utils.GsonHelper
import org.greenrobot.eventbus.EventBus

/**
 * 加入学校审批通过
 */

class ClassInvitationApproveHandler : JMessageHandler<JpushExtra.Extras>() {

    override fun handle(t: JpushExtra.Extras) {
        // Any subscriber listening for that tag receives the parsed extras object itself as the
        // event payload.
        EventBus.getDefault().post(
                EventMessage("campus.join.school", t)
        )
    }

    override fun getJMessage(extra: String): JMessage<JpushExtra.Extras> {

        return GsonHelper.THIS
                .gson
                .fromJson<JMessage<JpushExtra.Extras>>(extra,
                        object : TypeToken<JMessage<JpushExtra.Extras>>() {}.type)
    }


}
