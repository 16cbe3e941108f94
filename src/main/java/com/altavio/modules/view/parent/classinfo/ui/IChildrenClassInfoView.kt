/*
 * Lets the presenter push the built section list to the class-info screen, besides the base view's
 * loading and empty states.
 */
package com.altavio.modules.view.parent.classinfo.ui

import com.chad.library.adapter.base.entity.SectionEntity
import com.altavio.base.IBaseView
import com.altavio.modules.pojo.classinfo.ui.ChildrenClassInfo

interface IChildrenClassInfoView : IBaseView {
    fun notifyClassInfo(sectionEntity: ArrayList<SectionEntity<ChildrenClassInfo.ClassInfo>>)
}
