/*
 * Callbacks for a newly created OrgClass and for quitting a class by id.
 */
package com.altavio.modules.view.teacher.klass.ui

import com.altavio.base.IBaseView
import com.altavio.modules.pojo.org.OrgClass

interface IKlassManagerView: IBaseView {

    fun createComplete(orgClass: OrgClass)

    fun quitSuccess(classId: Int)
}
