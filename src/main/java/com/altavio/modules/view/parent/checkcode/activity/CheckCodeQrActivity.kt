/*
 * Shows a QR code for a set of child ids passed in the intent, with the children's avatars and
 * names above it. onCreateView resolves the ids through OrgCache, chooses a single or multi-avatar
 * view and joins up to three names. It then asks the presenter to build the code. The presenter
 * answers through createQrCodeImage and saveButtonVisible, and it takes the area to save from
 * getSnapShotView. The refresh menu item regenerates the code from the stored ids.
 */
package com.altavio.modules.view.parent.checkcode.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.view.parent.checkcode.presenter.CheckCodeQrPresenter
import com.altavio.modules.view.parent.checkcode.ui.ICheckCodeQrCodeView
import com.altavio.utils.StringUtils

import kotlinx.android.synthetic.main.check_code_qr_layout.*

/**
 * 签到码二维码展示
 *
 */
class CheckCodeQrActivity : BaseHeadActivity(), ICheckCodeQrCodeView {

    lateinit var presenter: CheckCodeQrPresenter
    // Holds the intent's ids so the refresh menu item can rebuild the code from the same set.
    lateinit var childList: HashSet<Int>

    // Names beyond this count are replaced by a count of the remaining children.
    private val CHILD_NAME_LIMIT = 3

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        val list = intent.getSerializableExtra("child_ids") as HashSet<Int>
        childList = list

        val child = OrgCache.THIS.getUserCacheByIdList(ArrayList(list))
        // With more than one cached user, the combined avatar view is shown. Otherwise the single
        // avatar uses the first entry, so at least one id must match the cache.
        if (child.size > 1) {
            checkCodeIvAvatar.visibility = View.GONE
            checkCodeMavMultiAvatarView.visibility = View.VISIBLE
            checkCodeMavMultiAvatarView.bindUsers(ArrayList(child))
        } else {
            checkCodeIvAvatar.visibility = View.VISIBLE
            checkCodeMavMultiAvatarView.visibility = View.GONE
            child[0].displayUserAvatar(checkCodeIvAvatar)
        }

        // Example: five children give the first three names joined by 、 followed by 和其他2人.
        val childNames = if (child.size > CHILD_NAME_LIMIT) {
            StringUtils.join((0..CHILD_NAME_LIMIT - 1).map { child[it].childName }.toTypedArray(), "、") +
                    "和其他${child.size - CHILD_NAME_LIMIT}人"
        } else {
            // The range 0..size-1 visits every child, giving all names when there are three or
            // fewer.
            StringUtils.join((0..child.size - 1).map { child[it].childName }.toTypedArray(), "、")
        }
        checkCodeTvChildNames.text = childNames

        presenter = CheckCodeQrPresenter(this)
        checkCodeIvCode.setRatio(1.0f)

        checkCodeTvSaveToGallery.setOnClickListener {
            presenter.saveToGallery()
        }

        // The id set is copied into a list for the presenter; the refresh menu item repeats this
        // call.
        presenter.createQrCode(ArrayList(list))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(getString(R.string.menu_check_code_qr_refresh))
                .setOnMenuItemClickListener {
                    // Rebuilds the code from childList, the ids saved in onCreateView.
                    presenter.createQrCode(ArrayList(childList))
                    true
                }.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        return super.onCreateOptionsMenu(menu)
    }

    override fun createQrCodeImage(bitmap: Bitmap) {
        // 图片显示二维码
        checkCodeIvCode.setImageBitmap(bitmap)
    }

    override fun saveButtonVisible(visible: Boolean) {
        // 二维码显示保存图片按钮
        checkCodeTvSaveToGallery.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun getSnapShotView(): View {
        // 保存二维码部分的视图
        return checkCodeFlSnapshotLayout
    }

    override fun getHeadTitle() = R.string.title_check_code_qr

    override fun getLayout() = R.layout.check_code_qr_layout

}
