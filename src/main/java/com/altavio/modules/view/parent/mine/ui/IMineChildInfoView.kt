/*
 * Screen contract for a child's detail page: show the school, delete-child or cancel-relation
 * dialogs, refresh the child, guardian and kith data, and close.
 */
package com.altavio.modules.view.parent.mine.ui

import com.altavio.base.IBaseView
import com.altavio.modules.pojo.org.User

interface IMineChildInfoView : IBaseView {

    fun showHasSchoolDialog()
    fun showDeleteChildDialog()
    fun showCancelRelationsDialog()
    fun finishPage()

    fun notifyChildInfo(childInfo: User)
    fun notifyGuardians(guardians: ArrayList<User>)
    fun notifyKith(kith: ArrayList<User>)
}
