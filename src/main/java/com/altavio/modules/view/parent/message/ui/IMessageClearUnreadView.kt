/*
 * Deprecated error-only callback, not extending IBaseView unlike its sibling contracts.
 */
package com.altavio.modules.view.parent.message.ui

@Deprecated(message = "没用了")
interface IMessageClearUnreadView {
    fun showError(message:String)
}
