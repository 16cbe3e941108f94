/*
 * Screen contract for a kith's permissions: for each of the four permissions it receives the
 * current value and an enable flag, and the pick-up permission also gets a visibility flag.
 */
package com.altavio.modules.view.parent.mine.ui

import com.altavio.base.IBaseView

interface IMineKithPermissionView : IBaseView {

    fun notifyCanSeeTeacherRecord(canSeeTeacherRecord: Boolean)
    fun notifyCanCreateRecord(canCreateRecord: Boolean)
    fun notifyCanCommentTeacherRecord(canCommentTeacherRecord: Boolean)
    fun notifyCanPickUpChild(canPickUpChild: Boolean)

    fun setCanSeeTeacherRecordEnable(enable: Boolean)
    fun setCanCreateRecordEnable(enable: Boolean)
    fun setCanCommentTeacherRecordEnable(enable: Boolean)
    fun setCanPickUpChildEnable(enable: Boolean)
    fun setCanPickUpChildVisible(visible: Boolean)
}
