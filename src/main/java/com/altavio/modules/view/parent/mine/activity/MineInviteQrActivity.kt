/*
 * Displays an invite QR code for one or more children and offers sharing to WeChat and saving to
 * the gallery. The activity is the passive view for MineInviteQrPresenter. onCreateView reads the
 * child ids and the guardian flag from the intent, builds the presenter and asks it to load data.
 * The presenter then calls back the interface methods to fill in the avatars, relation text,
 * expiry text, QR bitmap and button visibility. Share and save clicks log a statistics event named
 * by the guardian flag, then hand off to the presenter.
 */
package com.altavio.modules.view.parent.mine.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.pojo.org.User
import com.altavio.modules.view.parent.mine.presenter.MineInviteQrPresenter
import com.altavio.modules.view.parent.mine.ui.IMineInviteQrView
import com.altavio.utils.WXHelper
import com.altavio.utils.statistic.statisticCountEvent
import com.altavio.views.SquareImageView
import com.altavio.views.SquareMultiAvatarView

class MineInviteQrActivity: BaseHeadActivity() , IMineInviteQrView{

    lateinit var presenter: MineInviteQrPresenter
    private var mIsGuardian = false

    /**
     * Reads the extra directly, so the title does not depend on mIsGuardian having been set yet.
     */
    override fun getHeadTitle() = if (intent.getBooleanExtra("is_guardian", false)) R.string.title_invite_guardian else R.string.title_invite_kith

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        // Expects the ArrayList<Int> that callers such as MineInviteDescriptActivity put under
        // child_ids.
        val childIds = intent.getSerializableExtra("child_ids") as ArrayList<Int>
        mIsGuardian = intent.getBooleanExtra("is_guardian", false)
        findViewById<SquareImageView>(R.id.inviteQrIvCode).setRatio(1f)
        // The listener reads presenter only when clicked, after the lateinit field has been
        // assigned below.
        findViewById<TextView>(R.id.inviteQrTvShare).setOnClickListener {
            if(mIsGuardian){
                statisticCountEvent("QRcodeInviteGuardian_click", "source", "WeChat")
            } else {
                statisticCountEvent("QRcodeInviteOther_click", "source", "WeChat")
            }
            presenter.shareToWeChat()
        }
        presenter = MineInviteQrPresenter(this)
        presenter.initInviteQrData(childIds, mIsGuardian)
        val wxHelper = WXHelper.getInstance()
        // When WeChat is not installed, the share button's whole container is hidden, not just the
        // button.
        if(!wxHelper.isWXInstalled()) {
            (findViewById<TextView>(R.id.inviteQrTvShare).parent as ViewGroup).visibility = View.GONE
        }
    }

    override fun initChildAvatar(children: ArrayList<User>) {
        // One child gets the single avatar image. Any other count, including zero, uses the
        // multi-avatar view.
        if(children.size == 1){
            findViewById<ImageView>(R.id.inviteQrIvChildAvatar).visibility= View.VISIBLE
            findViewById<SquareMultiAvatarView>(R.id.inviteQrMavMultiAvatarView).visibility = View.GONE
            children[0].displayUserAvatar(findViewById<ImageView>(R.id.inviteQrIvChildAvatar))
        } else {
            findViewById<ImageView>(R.id.inviteQrIvChildAvatar).visibility= View.GONE
            findViewById<SquareMultiAvatarView>(R.id.inviteQrMavMultiAvatarView).visibility = View.VISIBLE
            findViewById<SquareMultiAvatarView>(R.id.inviteQrMavMultiAvatarView).bindUsers(children)
        }
    }

    override fun initChildRelation(relationStr: String) {
        findViewById<TextView>(R.id.inviteQrTvRelationName).text = relationStr
    }

    override fun setCodeExpireStr(expireStr: String) {
        findViewById<TextView>(R.id.inviteQrTvExpire).text = expireStr
    }

    override fun createQrCodeImage(bitmap: Bitmap) {
        findViewById<SquareImageView>(R.id.inviteQrIvCode).setImageBitmap(bitmap)
    }

    override fun shareButtonVisible(visible: Boolean) {
        findViewById<TextView>(R.id.inviteQrTvShare).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun saveToGalleryButtonVisible(visible: Boolean) {
        // Clearing first stops repeated calls from stacking duplicate save items, and it also
        // removes the item when visible is false.
        toolbar.menu.clear()
        if (!visible) return
        toolbar.menu.add(getString(R.string.hint_save_to_gallery)).setOnMenuItemClickListener {
            if(mIsGuardian){
                statisticCountEvent("QRcodeInviteGuardian_click", "source", "save")
            } else {
                statisticCountEvent("QRcodeInviteOther_click", "source", "save")
            }
            presenter.saveToGallery()
            // Returning true marks the menu click as handled.
            true
        }.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    /**
     * Returns inviteQrFlSnapshotLayout as the snapshot view that IMineInviteQrView asks for.
     */
    override fun getSnapShotView(): View = findViewById<LinearLayout>(R.id.inviteQrFlSnapshotLayout)

    override fun getLayout() = R.layout.invite_qr_layout

}
