/*
 * Declares the callbacks a bulletin message screen receives: refreshed or appended
 * MessageBulletinDataWrapper pages, empty and error states, title updates, and auto-refresh and
 * stop signals.
 */
package com.altavio.modules.view.parent.message.ui

import com.altavio.base.IBaseView
import com.altavio.modules.pojo.message.ui.MessageBulletinDataWrapper

@Deprecated(message = "没用了")
interface IMessageBulletinView : IBaseView {
    fun showEmpty()
    fun showError(message: String)
    fun refreshTitle(title:String)
    fun refreshComplete(data: MessageBulletinDataWrapper)
    fun loadMoreComplete(data: MessageBulletinDataWrapper)
    fun autoRefresh()
    fun stop()
}
