/*
 * Callbacks a bulletin message screen implements so its driver can deliver refreshed or appended
 * data, empty and error states, and stop or auto-refresh requests.
 */
package com.altavio.modules.view.common.bulletin.ui

import com.altavio.base.IBaseView
import com.altavio.modules.pojo.message.ui.MessageBulletinDataWrapper

interface IBulletinMessageView : IBaseView {
    fun refreshComplete( data: MessageBulletinDataWrapper)

    fun loadMoreComplete( data: MessageBulletinDataWrapper)

    fun showEmpty()

    fun showError(message: String)

    fun stop()

    fun autoRefresh()
}
