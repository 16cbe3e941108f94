/*
 * View contract for the QR screen: showing the code bitmap, toggling the save button, and
 * supplying the view to snapshot.
 */
package com.altavio.modules.view.parent.checkcode.ui

import android.graphics.Bitmap
import android.view.View

import com.altavio.base.IBaseView

interface ICheckCodeQrCodeView : IBaseView {
    fun createQrCodeImage(bitmap: Bitmap)
    fun saveButtonVisible(visible: Boolean)
    fun getSnapShotView(): View
}
