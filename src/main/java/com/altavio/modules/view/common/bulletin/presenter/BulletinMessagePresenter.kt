package com.altavio.modules.view.common.bulletin.presenter

import com.altavio.common.EventMessage
import com.altavio.modules.event.RefreshParentBulletinMessageEvent
import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.message.ui.MessageBulletinDataWrapper
import com.altavio.modules.pojo.notification.NotificationData
import com.altavio.modules.service.MessageService
import com.altavio.modules.service.NotificationService
import com.altavio.modules.view.common.bulletin.ui.IBulletinMessageView
import com.altavio.modules.view.parent.message.event.MessageUnreadCountEvent
import com.altavio.utils.LetuUtils
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Response

class BulletinMessagePresenter(var presenter: IBulletinMessageView) {

    fun putClearMessageUnread(position: Int, type: String, schoolId: Int, target: String) {
        val observable = run { if (LetuUtils.isCurrentBuildRoleParent()) MessageService.putClearMessageUnread(type, schoolId) else NotificationService.THIS.clearUnreadNotifications(schoolId, target) }
        observable.subscribe(object : DataCallback<ResponseBody>() {
            override fun successful(t: ResponseBody?, response: Response<*>?) {
                val event = MessageUnreadCountEvent()
                event.setItemPosition(position)
                event.setMessageType(type)
                EventBus.getDefault().post(EventMessage("clear_message_unread_count", event))
            }

            override fun failed(message: String?, call: Call<ResponseBody>?) {
            }
        })
    }

    fun refreshParentBulletinNotification(orgId: Int) {
        NotificationService.THIS.getNotification(1, orgId, "bulletin")
                .compose(presenter.getBaseActivity().bindToLifecycle())
                .subscribe(object : DataCallback<NotificationData>() {
                    override fun successful(data: NotificationData?, response: Response<*>?) {
                        data?.run {
                            if (count == 0) {
                                presenter.showEmpty()
                                return
                            }

                            schools?.values?.forEach {
                                EventBus.getDefault().post(RefreshParentBulletinMessageEvent(it?.name ?: ""))
                            }

                            val wrapper = MessageBulletinDataWrapper.create(this)
                            presenter.refreshComplete(wrapper)
                        }
                    }

                    override fun failed(message: String?, call: Call<NotificationData>?) {
                        presenter.stop()
                        message?.run { presenter.showError(message) }
                    }
                })
    }

    fun loadMoreParentBulletinNotification(page: Int, orgId: Int) {
        NotificationService.THIS.getNotification(page, orgId, "bulletin")
                .compose(presenter.getBaseActivity().bindToLifecycle())
                .subscribe(object : DataCallback<NotificationData>() {
                    override fun successful(data: NotificationData?, response: Response<*>?) {
                        data?.run {
                            val wrapper = MessageBulletinDataWrapper.create(this)
                            presenter.loadMoreComplete(wrapper)
                        }
                    }

                    override fun failed(message: String?, call: Call<NotificationData>?) {
                        presenter.stop()
                        message?.run { presenter.showError(message) }
                    }
                })
    }
}
