/*
 * Callbacks a scan screen exposes for reporting what a scanned code led to. Beyond toasts, error
 * dialogs, switching QR decoding and closing, it receives the follow-up flows: a class invitation,
 * inviteKith with a child list and guardian flag, or a student pickup list.
 */
package com.altavio.modules.view.parent.scan.ui

import com.chad.library.adapter.base.entity.SectionEntity
import com.altavio.base.IBaseView
import com.altavio.modules.pojo.code.response.CodeClassInvitationResponse
import com.altavio.modules.pojo.org.OrgClass
import com.altavio.modules.pojo.org.User

interface IScanView : IBaseView {

    fun showSuccessToast(title: String)

    fun decodeQrEnable(enable: Boolean)

    fun activityFinish()

    fun showErrorDialog(title: String, content: String)

    fun classInvitation(code: String, invitation: CodeClassInvitationResponse.CodeClassInvitation, orgClass: OrgClass)

    fun inviteKith(code: String, childList: ArrayList<User>, isGuardian: Boolean)

    /**
     * result is a sectioned list, the same header-plus-user SectionEntity shape the children
     * choosers below build.
     */
    fun pickupStudent(code: String, result: ArrayList<SectionEntity<User>>)
}
