/*
 * Shows a QR code invitation for a class or a school, with a role string that picks the hint text
 * and the statistic events. onCreateView reads the class id, school id and role from the intent,
 * falling back to saved state, fills the school and class names from OrgCache, then builds
 * InviteQRPresenter with this activity as its view and asks it to post the QR request. Results
 * come back through the IInviteQRView overrides: the expiry text, and a bitmap that switches the
 * header between the class name and the school logo and may open the guide. The share and save
 * buttons hand their work to the presenter.
 */
package com.altavio.modules.view.teacher.klass.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.cache.GuideCache
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.cache.UserCache
import com.altavio.modules.view.teacher.klass.presenter.InviteQRPresenter
import com.altavio.modules.view.teacher.klass.ui.IInviteQRView
import com.altavio.utils.GlideHelper
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils
import com.altavio.utils.guide.GuideController
import com.altavio.utils.statistic.statisticCountEvent
import kotlinx.android.synthetic.main.class_invite_qr_activity_layout.*

class KlassInviteQrActivity : BaseHeadActivity(), IInviteQRView {

    var mClassId: Int = 0
    var mSchoolId: Int = 0
    var mRole: String = ""
    // Assigned only after initUI, and the click listeners are installed after it, so a tap cannot
    // reach an uninitialised presenter.
    lateinit var mPresenter: InviteQRPresenter

    // Read once at creation and never reset in this class, so it controls the guide and the back
    // button for the whole life of the screen.
    var mIsOpenGuide: Boolean = false

    companion object {

        /**
         * Class invite: school_id is not put, so mSchoolId stays 0 and createQrCodeImage takes the
         * class-name branch.
         */
        fun start(context: Context, classId: Int, role:String) {
            val intent = Intent(context, KlassInviteQrActivity::class.java)
            intent.putExtra("class_id", classId)
            intent.putExtra("role", role)
            context.startActivity(intent)
        }

        /**
         * School invite: class_id is not put and stays 0, while a non-zero school id selects the
         * logo branch in createQrCodeImage.
         */
        fun startWithSchool(context: Context, schoolId: Int, role:String) {
            val intent = Intent(context, KlassInviteQrActivity::class.java)
            intent.putExtra("school_id", schoolId)
            intent.putExtra("role", role)
            context.startActivity(intent)
        }

    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        mIsOpenGuide = GuideCache.getIsOpenTeacherAppGuide()

        mClassId = intent.getIntExtra("class_id", 0)
        mSchoolId = intent.getIntExtra("school_id", 0)
        // Both start functions always put a role, and the !! makes a missing extra throw, so the
        // bundle fallback for the role runs only when the extra is an empty string.
        mRole = intent!!.getStringExtra("role")!!
        // Each field is restored separately, and only when the intent left it at its default of 0
        // or an empty string.
        if (savedInstanceState != null) {
            if (mClassId == 0) {
                mClassId = savedInstanceState.getInt("class_id", 0)
            }
            if (mSchoolId == 0) {
                mSchoolId = savedInstanceState.getInt("school_id", 0)
            }
            if (StringUtils.isEmpty(mRole)) {
                mRole = savedInstanceState.getString("role")
            }
        }
        if (toolBar != null) {
            toolBar.setNavigationIcon(R.mipmap.icon_back_green_new)
            toolBar.setTitleTextColor(ContextCompat.getColor(this, R.color.black))
        }
        initUI(mRole)
        mPresenter = InviteQRPresenter(this)
        // Both ids go to the presenter; with the start functions above, one of them is normally 0,
        // depending on which entry point was used.
        mPresenter.postInviteQrCode(mClassId, mRole, mSchoolId)
        onClick()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("class_id", mClassId)
        outState.putInt("school_id", mSchoolId)
        outState.putString("role", mRole)
        super.onSaveInstanceState(outState)
    }

    private fun initUI(role: String) {
        val mSchool = OrgCache.THIS.getCurrentSchoolDetail()
        if (mSchool != null) {
            qrSchoolName.text = mSchool.name
        }
        val mClass = OrgCache.THIS.getClassById(mClassId)
        if (mClass != null) {
            qrClassName.text = mClass.name
        }
        // Any role other than these three leaves the hint text as the layout sets it.
        when (mRole) {
            "parent" -> {
                initStudentUI()
            }

            "teacher" -> {
                initTeacherUI()
            }

            "school_invitation_staff" -> {
                initSchoolUI()
            }
        }
    }

    private fun initTeacherUI() {
        qrMemberApplyView.text = getString(R.string.hint_class_invited_for_qr_code)
    }

    private fun initStudentUI() {
        qrMemberApplyView.text = getString(R.string.hint_class_invited_for_qr_code)
    }

    private fun initSchoolUI() {
        qrMemberApplyView.text = getString(R.string.hint_school_invited_for_qr_code)
    }

    private fun onClick() {
        qrWechat.setOnClickListener {
            // Taps for which LetuUtils.isFastClick returns true are dropped before the statistic
            // is recorded or the presenter is called.
            if (LetuUtils.isFastClick()) {
                return@setOnClickListener
            }
            statistic("WeChatFriend")
            mPresenter.shareToWeChat()
        }
        qrSaveLocal.setOnClickListener {
            if (LetuUtils.isFastClick()) {
                return@setOnClickListener
            }
            statistic("SaveQRcode")
            mPresenter.saveToGallery()
        }
    }

    private fun statistic(value: String) {
        // Only "teacher" and "parent" (the student invite) record an event; other roles record
        // nothing.
        when (mRole) {
            "teacher" -> {
                statisticCountEvent("QRcodeInviteTeacher_click", "source", value)
            }
            "parent" -> {
                statisticCountEvent("QRcodeInviteStudent_click", "source", value)
            }
        }
    }

    override fun setCodeExpireStr(expireStr: String) {
        qrExpiredTime.text = expireStr
    }

    // Example: a school invite with schoolId 12 hides the class name and shows the cached school
    // logo, or hides the logo view when the logo is empty; with schoolId 0 the class name shows
    // and the logo is hidden.
    override fun createQrCodeImage(bitmap: Bitmap) {
        qrCode.setImageBitmap(bitmap)
        if (mSchoolId != 0) {
            qrClassName.visibility = View.GONE
            // The safe-call chain yields null when no school data or no school is cached.
            val logo = UserCache.THIS.getSchoolData()?.school?.logo
            if (StringUtils.isNotEmpty(logo)) {
                ivLogo.visibility = View.VISIBLE
                GlideHelper.displayWithRoundShape(this, logo, ivLogo)
            } else {
                ivLogo.visibility = View.GONE
            }
        } else {
            ivLogo.visibility = View.GONE
            qrClassName.visibility = View.VISIBLE
        }
        // The guide is attempted every time a bitmap is delivered, and only after the image and
        // header have been updated.
        showGuide()
    }

    private fun showGuide() {
        if (mIsOpenGuide.not()) {
            return
        }
        // post defers the guide until the view's pending layout work on the main thread has run;
        // the safe call skips it if the view is missing.
        qrFlSnapshotLayout?.post {
            val guide = GuideController()
            guide.openInviteQRGuide(this, guideHighLightLayout)
        }
    }

    // Exposes the card holding the code and its labels as the view the interface uses for
    // snapshots.
    override fun getSnapShotView(): View {
        return qrCard
    }


    override fun onBackPressed() {
        // mIsOpenGuide is set once in onCreateView, so when the guide is enabled, back presses are
        // ignored for as long as this screen is open.
        if (mIsOpenGuide) {
            // back is blocked while the guide is shown
        } else {
            super.onBackPressed()
        }
    }

    override fun getLayout(): Int {
        return R.layout.class_invite_qr_activity_layout
    }

    override fun getHeadTitle(): Int {
        return R.string.title_qr_code_invitation
    }

}
