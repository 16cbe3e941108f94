/*
 * Callback for the request that clears a report's unread state: on success it posts an event
 * carrying the list position it was built with, and it never reads the response body.
 */
package com.altavio.modules.view.parent.analysis.activity

import com.altavio.common.EventMessage
import com.altavio.modules.network.DataCallback
import com.altavio.modules.view.parent.message.event.MessageUnreadCountEvent

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Response

class ClearReportUnreadCallback(private val position: Int) : DataCallback<ResponseBody>() {
    override fun successful(json: ResponseBody?, response: Response<*>?) {
        val event = MessageUnreadCountEvent().apply { itemPosition = position }

        // The key clear_message_report_unread identifies this event among EventMessage posts on
        // the default bus.
        EventBus.getDefault().post(EventMessage(
            "clear_message_report_unread", event
        ))
    }

    override fun failed(msg: String?, call: Call<ResponseBody>?) {
    }

}
