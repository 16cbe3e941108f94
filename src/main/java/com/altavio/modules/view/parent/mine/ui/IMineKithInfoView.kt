/*
 * Screen contract for a kith's detail page: it shows the kith with a relation label and the child,
 * sets the handle button text, toggles the guardian, kith and delete-relation controls, and
 * closes.
 */
package com.altavio.modules.view.parent.mine.ui

import com.altavio.base.IBaseView
import com.altavio.modules.pojo.org.User

interface IMineKithInfoView : IBaseView {

    fun notifyKithInfo(kith: User, relation: String)
    fun notifyChildInfo(child: User)
    fun notifyHandleButton(handleText: String)

    fun setHandleAsGuardianButtonVisible(visible: Boolean)
    fun setHandleAsKithButtonVisible(visible: Boolean)
    fun setDeleteRelationVisible(visible: Boolean)
    fun finishPage()
}
