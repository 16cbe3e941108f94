/*
 * Callbacks a teacher scan screen exposes for reporting what a scanned code led to: toasts, error
 * dialogs, switching QR decoding, closing, web login, and school or class invitations.
 */
package com.altavio.modules.view.parent.scan.ui

import com.altavio.base.IBaseView
import com.altavio.modules.pojo.code.response.CodeClassInvitationResponse
import com.altavio.modules.pojo.org.OrgClass

interface IScanTeacherView : IBaseView {

    fun showSuccessToast(title: String)

    fun activityFinish()

    fun decodeQrEnable(enable: Boolean)

    fun showErrorDialog(title: String, content: String)

    fun webLogin(code: String)

    fun schoolInvitation(schoolId: Int)

    fun classInvitation(code: String, invitation: CodeClassInvitationResponse.CodeClassInvitation, orgClass: OrgClass)

}
