/*
 * Redraws a student's detail screen with the given guardian relations.
 */
package com.altavio.modules.view.teacher.klass.ui

import com.altavio.base.IBaseView
import com.altavio.modules.pojo.org.UserRelation

interface IStudentDetailView: IBaseView {

    fun refresh(guardians: List<UserRelation>)
}
