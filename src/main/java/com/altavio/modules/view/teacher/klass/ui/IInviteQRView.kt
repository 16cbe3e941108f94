/*
 * Invite QR screen contract: it provides a snapshot view, shows the code expiry text and receives
 * the QR bitmap.
 */
package com.altavio.modules.view.teacher.klass.ui

import android.graphics.Bitmap
import android.view.View

import com.altavio.base.IBaseView

interface IInviteQRView : IBaseView {

    fun getSnapShotView(): View

    fun setCodeExpireStr(expireStr: String)

    fun createQrCodeImage(bitmap: Bitmap)
}
