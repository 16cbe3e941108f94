/*
 * Notified with the class id and the removed user ids after members are deleted.
 */
package com.altavio.modules.view.teacher.klass.ui

import com.altavio.base.IBaseView

interface IKlassDeleteMemberView: IBaseView {

    fun deleteSuccess(classId: Int, userIds: ArrayList<Int>)
}
