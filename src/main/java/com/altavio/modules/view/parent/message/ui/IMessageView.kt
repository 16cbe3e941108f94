/*
 * Declares callbacks for the message list screen: it receives the whole MessageData list on
 * refresh, empty and error states, refresh control, data-center unread counts and
 * conversation-deletion results.
 */
package com.altavio.modules.view.parent.message.ui

import com.altavio.base.IBaseView
import com.altavio.modules.pojo.message.ui.MessageData

interface IMessageView : IBaseView {
    /**
     * Receives the complete list rather than a page, since this contract has no load-more
     * callback.
     */
    fun refreshComplete(data: List<MessageData>)
    fun showEmpty()
    fun showError(message: String)
    fun autoRefresh()
    fun stop()
    /**
     * 数据中心未读数刷新
     */
    fun refreshDataCenterUnreadCount(unreadCount:Int)
    /**
     * 删除聊天记录成功回调
     */
    fun deleteConversationSuccess(itemPosition:Int)
}
