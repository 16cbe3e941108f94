/*
 * Loads report and bulletin notifications page by page, and clears unread marks, on behalf of one
 * screen. Each public constructor fills exactly one of the three view slots. The two loaders
 * return at once unless the presenter was built for their view. Both loaders follow the same path:
 * a refresh asks for page 1, an empty first page shows the empty state, and otherwise the data is
 * wrapped and handed to refreshComplete or loadMoreComplete. A successful unread clear is
 * broadcast on EventBus.
 */
package com.altavio.modules.view.parent.message.presenter

import com.altavio.common.EventMessage
import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.message.ui.MessageBulletinDataWrapper
import com.altavio.modules.pojo.message.ui.MessageReportDataWrapper
import com.altavio.modules.pojo.notification.NotificationData
import com.altavio.modules.service.MessageService
import com.altavio.modules.service.NotificationService
import com.altavio.modules.view.parent.analysis.activity.ClearReportUnreadCallback
import com.altavio.modules.view.parent.message.event.MessageUnreadCountEvent
import com.altavio.modules.view.parent.message.ui.IMessageBulletinView
import com.altavio.modules.view.parent.message.ui.IMessageClearUnreadView
import com.altavio.modules.view.parent.message.ui.IMessageDataCenterView
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Response

/**
 * Parent message centre: report messages (data centre), bulletin messages of a school, and
 * clearing their unread marks. Each screen passes its own view.
 */
class MessagePresenter private constructor(
        private val dataCenterView: IMessageDataCenterView?,
        private val bulletinView: IMessageBulletinView?,
        private val clearUnreadView: IMessageClearUnreadView?) {

    /**
     * Built this way, only the report loaders do anything.
     */
    constructor(view: IMessageDataCenterView) : this(view, null, null)

    constructor(view: IMessageBulletinView) : this(null, view, null)

    constructor(view: IMessageClearUnreadView) : this(null, null, view)

    /**
     * A refresh always asks for page 1. Load-more callers pass the next page themselves.
     */
    fun refreshParentReportMessage() = loadReportMessage(1, true)

    fun loadMoreParentReportMessage(page: Int) = loadReportMessage(page, false)

    private fun loadReportMessage(page: Int, refresh: Boolean) {
        // Returns silently when the presenter was built for another view. Otherwise the request is
        // bound to the view's activity lifecycle.
        val view = dataCenterView ?: return
        NotificationService.THIS.getNotification(page, 0, "report")
                .compose(view.getBaseActivity().bindToLifecycle())
                .subscribe(object : DataCallback<NotificationData>() {
                    override fun successful(data: NotificationData?, response: Response<*>?) {
                        // A null body returns without telling the view anything.
                        if (data == null) return
                        // Only an empty first page shows the empty state. For example, a refresh
                        // with count 0 calls stop and then showEmpty, while a load-more with count
                        // 0 still passes an empty wrapper to loadMoreComplete.
                        if (refresh && data.count == 0) {
                            view.stop()
                            view.showEmpty()
                            return
                        }
                        val wrapper = MessageReportDataWrapper.create(data)
                        if (refresh) view.refreshComplete(wrapper) else view.loadMoreComplete(wrapper)
                    }

                    override fun failed(message: String?, call: Call<NotificationData>?) {
                        view.stop()
                        // A null message still stops the view, but no error is shown.
                        message?.let { view.showError(it) }
                    }
                })
    }

    fun refreshParentBulletinNotification(orgId: Int) = loadBulletin(1, orgId, true)

    fun loadMoreParentBulletinNortification(page: Int, orgId: Int) = loadBulletin(page, orgId, false)

    private fun loadBulletin(page: Int, orgId: Int, refresh: Boolean) {
        val view = bulletinView ?: return
        NotificationService.THIS.getNotification(page, orgId, NotificationService.THIS.TARGET_LABEL_PARENT_BULLETIN_NOTIFICATION)
                .compose(view.getBaseActivity().bindToLifecycle())
                .subscribe(object : DataCallback<NotificationData>() {
                    override fun successful(data: NotificationData?, response: Response<*>?) {
                        if (data == null) return
                        // The school name is looked up by orgId and sent to the title on every
                        // page, before the empty check, so an empty list still gets its title.
                        data.schools[orgId]?.name?.let { view.refreshTitle(it) }
                        if (refresh && data.count == 0) {
                            view.stop()
                            view.showEmpty()
                            return
                        }
                        val wrapper = MessageBulletinDataWrapper.create(data)
                        if (refresh) view.refreshComplete(wrapper) else view.loadMoreComplete(wrapper)
                    }

                    override fun failed(message: String?, call: Call<NotificationData>?) {
                        view.stop()
                        message?.let { view.showError(it) }
                    }
                })
    }

    /**
     * Runs whatever view slot is set and is not bound to a lifecycle. On success,
     * "clear_message_unread_count" is posted with the row position and the type, and
     * MessageFragment reloads on that action.
     */
    fun putClearMessageUnread(position: Int, type: String, schoolId: Int) {
        MessageService.putClearMessageUnread(type, schoolId).subscribe(object : DataCallback<ResponseBody>() {
            override fun successful(t: ResponseBody?, response: Response<*>?) {
                val event = MessageUnreadCountEvent()
                event.itemPosition = position
                event.messageType = type
                EventBus.getDefault().post(EventMessage("clear_message_unread_count", event))
            }

            override fun failed(message: String?, call: Call<ResponseBody>?) {
                // Only a presenter built for a bulletin view can show this error.
                message?.let { bulletinView?.showError(it) }
            }
        })
    }

    /**
     * Marks a report message read; the data centre row at position then loses its unread mark.
     */
    fun clearReportUnread(id: Int, position: Int) {
        MessageService.clearReportUnread(id).subscribe(ClearReportUnreadCallback(position))
    }
}
