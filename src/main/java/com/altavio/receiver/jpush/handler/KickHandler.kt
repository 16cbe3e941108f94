/*
 * Reacts to a kick push by asking the server whether this device is still active for the current
 * user. If it is not, the last-online value is recorded and an auth.kicked event is broadcast.
 * Test mode or a missing cached profile skips the check entirely.
 */
package com.altavio.receiver.jpush.handler

import com.google.gson.reflect.TypeToken
import com.altavio.common.EventMessage
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.cache.UserCache
import com.altavio.modules.network.response.DeviceInfoResponse
import com.altavio.modules.pojo.JMessage
import com.altavio.modules.service.JPushService
import com.altavio.utils.GsonHelper
import com.altavio.utils.LetuUtils

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

class KickHandler: JMessageHandler<KickHandler.KickData>() {
    override fun getJMessage(extra: String): JMessage<KickData> {
        return GsonHelper.THIS.gson.fromJson(extra, object : TypeToken<JMessage<KickData>>() {}.type)
    }

    override fun handle(t: KickData) {
        // Uses the context set through bindContext.
        if (LetuUtils.isTestMode(this.context)) {
            return
        }
        val me = OrgCache.THIS.myProfile
        if (me != null) {
            JPushService.THIS.getDeviceInfo(me.id)
                    .observeOn(Schedulers.io())
                    .throttleWithTimeout(10, TimeUnit.SECONDS)
                    .subscribe(object : Observer<DeviceInfoResponse> {
                override fun onNext(deviceInfoResponse: DeviceInfoResponse) {
                    // Only an inactive device counts as kicked; errors end in the empty onError,
                    // so a failed request changes nothing.
                    if (!deviceInfoResponse.is_active) {
                        UserCache.THIS.setKick(deviceInfoResponse.last_online)
                        EventBus.getDefault().post(EventMessage("auth.kicked"))
                    }
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }
            })
        }
    }

    inner class KickData {
        var time: String? = null
    }
}
