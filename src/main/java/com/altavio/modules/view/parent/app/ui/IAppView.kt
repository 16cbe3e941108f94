/*
 * Callbacks that AppPresenter drives: the refresh indicator, the sectioned app list, and two
 * separate empty states, one for no apps at all and one for no school apps.
 */
package com.altavio.modules.view.parent.app.ui

import com.chad.library.adapter.base.entity.SectionEntity
import com.altavio.base.IBaseView
import com.altavio.modules.pojo.app.App

interface IAppView : IBaseView {
    fun setRefreshing(refreshing: Boolean)
    fun notifyApps(sectionEntity: ArrayList<SectionEntity<App>>)
    fun showEmptyLayout()
    fun hideEmptyLayout()
    fun showEmptySchoolAppLayout()
    fun hideEmptySchoolAppLayout()
}
