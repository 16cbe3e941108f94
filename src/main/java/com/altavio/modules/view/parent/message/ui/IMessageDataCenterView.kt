/*
 * Declares callbacks for a data-center report list: full refresh or appended
 * MessageReportDataWrapper pages, plus empty, error, auto-refresh and stop signals.
 */
package com.altavio.modules.view.parent.message.ui

import com.altavio.base.IBaseView
import com.altavio.modules.pojo.message.ui.MessageReportDataWrapper

interface IMessageDataCenterView: IBaseView {
    fun showEmpty()
    fun showError(message: String)
    fun refreshComplete(data: MessageReportDataWrapper)
    fun loadMoreComplete(data: MessageReportDataWrapper)
    fun autoRefresh()
    fun stop()
}
