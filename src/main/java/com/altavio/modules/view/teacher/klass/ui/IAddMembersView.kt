/*
 * Callback for a screen that adds users to classes, receiving the resulting class user list.
 */
package com.altavio.modules.view.teacher.klass.ui

import com.altavio.base.IBaseView
import com.altavio.modules.pojo.org.OrgClass

interface IAddMembersView: IBaseView {

    fun addMembersComplete(classes: List<OrgClass.ClassUser>)
}
