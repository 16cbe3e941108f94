package com.altavio.modules.event.bulletin

import com.altavio.modules.pojo.notification.BulletinTemplate
import org.greenrobot.eventbus.EventBus

class BulletinTemplateUpdateEvent {
    @JvmField
    var data: List<BulletinTemplate>? = null

    fun post(data: List<BulletinTemplate>?) {
        this.data = data
        EventBus.getDefault().post(this)
    }
}
