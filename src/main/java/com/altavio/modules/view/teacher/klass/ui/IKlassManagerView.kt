package com.altavio.modules.view.teacher.klass.ui

import com.altavio.base.IBaseView
import com.altavio.modules.pojo.org.OrgClass

interface IKlassManagerView: IBaseView {

    /**
     * orgClass is nullable, so implementations must handle a missing class.
     */
    fun createComplete(orgClass: OrgClass?)

    fun quitSuccess(classId: Int)
}
