/*
 * Handles the reply to sending a bulletin from BulletinCreateForTeacherActivity.
 */
package com.altavio.modules.view.common.bulletin.activity

import com.altavio.R
import com.altavio.common.EventMessage
import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.bulletin.BulletinResult
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Response

/**
 * Ends a bulletin send: on success the page finishes after the delayed toast.
 */
class CreateCompleteObserver(val activity: BulletinCreateForTeacherActivity) : DataCallback<BulletinResult>() {
    /**
     * Both callbacks dismiss the progress dialog before showing a result.
     */
    override fun successful(result: BulletinResult?, response: Response<*>?) {
        activity.dismissDialog()
        // FinishActivityRunnable receives this observer and runs after the delayed toast.
        activity.showToastDelay(activity.getString(R.string.bulletin_create_send_success), FinishActivityRunnable(this))
        // Broadcasts "bulletin.create.success" on the default EventBus for any subscribers.
        EventBus.getDefault().post(EventMessage<Any>("bulletin.create.success"))
    }

    /**
     * Shows a fixed failure string; the server's message is not displayed.
     */
    override fun failed(message: String?, call: Call<BulletinResult>?) {
        activity.dismissDialog()
        activity.showToast(activity.getString(R.string.bulletin_create_send_failed))
    }
}
