/*
 * Told which class id was left after quitting succeeds.
 */
package com.altavio.modules.view.teacher.klass.ui

import com.altavio.base.IBaseView

interface IQuitClassView: IBaseView{

    fun quitSuccess(classId: Int)
}
