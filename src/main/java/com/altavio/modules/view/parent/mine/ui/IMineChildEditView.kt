/*
 * Screen contract for editing a child: fill the fields, avatar and banner from a User, and close
 * the page.
 */
package com.altavio.modules.view.parent.mine.ui

import com.altavio.base.IBaseView
import com.altavio.modules.pojo.org.User

interface IMineChildEditView : IBaseView {

    fun initData(childInfo: User)
    fun initAvatar(childInfo: User)
    fun initBannerImage(childInfo: User)
    fun finishPage()
}
