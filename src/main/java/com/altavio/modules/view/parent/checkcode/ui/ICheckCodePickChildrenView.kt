/*
 * View contract for picking children, adding a callback for completed sign-out.
 */
package com.altavio.modules.view.parent.checkcode.ui

import com.altavio.base.IBaseView

interface ICheckCodePickChildrenView : IBaseView {
    fun checkInComplete()
}
