/*
 * Screen contract for an invite QR page: it supplies the view to snapshot, receives the QR bitmap,
 * expiry text, child avatars and relation label, and toggles the share and save-to-gallery
 * buttons.
 */
package com.altavio.modules.view.parent.mine.ui

import android.graphics.Bitmap
import android.view.View

import com.altavio.base.IBaseView
import com.altavio.modules.pojo.org.User

interface IMineInviteQrView : IBaseView {

    fun getSnapShotView(): View

    fun setCodeExpireStr(str: String)
    fun createQrCodeImage(bitmap: Bitmap)
    fun initChildAvatar(children: ArrayList<User>)
    fun initChildRelation(userRelation: String)

    fun shareButtonVisible(visible: Boolean)
    fun saveToGalleryButtonVisible(visible: Boolean)
}
