/*
 * Extends IBaseView with two callbacks taking an old-record flag and a bookable flag.
 */
package com.altavio.modules.view.parent.campus.ui

import com.altavio.base.IBaseView

interface ICampusTableView : IBaseView {
    fun isShowMenu(isOldRecord: Boolean)
    fun setBookable(bookable: Boolean)
}
