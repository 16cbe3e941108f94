package com.altavio.modules.event.bulletin

import com.altavio.modules.pojo.notification.BulletinTemplate
import org.greenrobot.eventbus.EventBus

class BulletinTemplateUseEvent {
    @JvmField
    var data: BulletinTemplate? = null

    fun post(data: BulletinTemplate?) {
        this.data = data
        EventBus.getDefault().post(this)
    }
}
