/*
 * Hosts a teacher-facing QR scan screen with two sources of codes: the QRCodeFragment reads them
 * live, and a menu action lets the user pick one gallery image, which is decoded off the main
 * thread. Both sources hand the text to a new ScanTeacherPresenter. The presenter answers through
 * the IScanTeacherView callbacks, which either open the class-invitation, school-application or
 * web-login screen or show feedback. Both feedback callbacks finish this activity when their
 * success toast or error dialog is dismissed.
 */
package com.altavio.modules.view.parent.scan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.constant.C
import com.altavio.modules.pojo.code.response.CodeClassInvitationResponse
import com.altavio.modules.pojo.org.OrgClass
import com.altavio.modules.service.QRCodeService
import com.altavio.modules.view.common.qrcode.fragment.QRCodeFragment
import com.altavio.modules.view.common.selector.bean.MediaBean
import com.altavio.modules.view.common.selector.builder.MediaSelector
import com.altavio.modules.view.parent.scan.presenter.ScanTeacherPresenter
import com.altavio.modules.view.parent.scan.ui.IScanTeacherView
import com.altavio.modules.view.teacher.scan.activity.ScanTeacherClassInvitationActivity
import com.altavio.modules.view.teacher.scan.activity.ScanTeacherWebLoginActivity
import com.altavio.modules.view.teacher.school.activity.JoinSchoolApplicationActivity
import com.altavio.utils.dialog.EtuAlert
import com.altavio.utils.dialog.EtuDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ScanTeacherActivity : BaseHeadActivity(), IScanTeacherView {

    /**
     * Created only in onCreateView. Before that it is null, so decodeQrEnable has no effect.
     */
    private var fragment: QRCodeFragment? = null

    override fun classInvitation(code: String, invitation: CodeClassInvitationResponse.CodeClassInvitation, orgClass: OrgClass) {
        ScanTeacherClassInvitationActivity.openScanTeacherClassInvitationAcceptActivity(this, code, invitation, orgClass)
    }

    override fun schoolInvitation(schoolId: Int) {
        startActivity(Intent(this, JoinSchoolApplicationActivity::class.java).apply { putExtra("school_id", schoolId) })
    }

    override fun webLogin(code: String) {
        startActivity(Intent(this, ScanTeacherWebLoginActivity::class.java).apply {
            putExtra("code", code)
        })
    }

    /**
     * Selection is limited to a single local image with cloud items hidden, which is why
     * onActivityResult reads only the first entry.
     */
    private fun chooseMedia() {
        MediaSelector.Builder()
                .setRequestCode(C.RequestCode.MEDIA_CHOOSE_LOCAL)
                .setActivity(this)
                .setMaxImage(1)
                .setCloudShow(false)
                .setImageOnly(true)
                .build()
                .run {
                    // Request code MEDIA_CHOOSE_LOCAL must match the check in onActivityResult, or the picked
                    // image is ignored.
                    startActivityForResult(openIntent, C.RequestCode.MEDIA_CHOOSE_LOCAL, null)
                }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The item is forced into the action bar, and its listener returns true so the click
        // counts as handled.
        menu.add(getString(R.string.scan_action_choose_from_album))
                .setOnMenuItemClickListener {
                    chooseMedia()
                    true
                }
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    fun decodeQrImage(filePath: String) {
        // A null decode result becomes an empty string instead of an error, so the presenter still
        // receives a value for an unreadable image.
        Observable.create<String> {
            QRCodeService.THIS.decodeBitmap(filePath)
                    .run {
                        it.onNext(this?.text ?: "")
                    }
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe {
                    // A fresh presenter is built for each code, so no state carries over between
                    // scans.
                    ScanTeacherPresenter(this).handleCode(it)
                }
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == C.RequestCode.MEDIA_CHOOSE_LOCAL && resultCode == Activity.RESULT_OK) {
            // The selector returns its picks as a serializable list under "selected_media"; the
            // cast to List<MediaBean> is unchecked.
            val mediaBeanList: List<MediaBean> = data?.getSerializableExtra("selected_media") as List<MediaBean>
            if (mediaBeanList.isNotEmpty()) {
                val imagePath = mediaBeanList[0].url
                imagePath?.let {
                    decodeQrImage(it)
                }
            }
        }
        // Runs for every request code, so results this activity does not handle still reach the
        // base class.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        fragment = QRCodeFragment()
        // Camera reads take the same route as gallery decodes; the listener's second argument is
        // ignored.
        fragment?.setQRCodeReadListener { code, _ ->
            ScanTeacherPresenter(this).handleCode(code)
        }

        // commitAllowingStateLoss lets the add go through even if state was already saved, at the
        // risk of the fragment being missing after a restore.
        supportFragmentManager.beginTransaction().add(com.melsadex.santu.R.id.content, fragment!!).commitAllowingStateLoss()
    }

    override fun getHeadTitle() = R.string.title_scan

    override fun getLayout() = R.layout.common_fragment_content_layout

    override fun activityFinish() {
        finish()
    }

    override fun decodeQrEnable(enable: Boolean) {
        fragment?.decodeQrEnable(enable)
    }

    override fun showSuccessToast(title: String) {
        EtuAlert.showSuccessful(this, title)
                .compose(bindToLifecycle())
                .subscribe {
                    // Finishes only if the toast is still showing when the emission arrives. If it
                    // was already dismissed, the activity stays open.
                    if (it.isShowing) {
                        it.dismiss()
                        finish()
                    }
                }
    }

    override fun showErrorDialog(title: String, content: String) {
        val builder = EtuDialog.Builder(this)
        builder.titleImage(R.mipmap.icon_failed)
        builder.title(title)
        builder.content(content)
        builder.positiveText(getString(R.string.hint_i_know))
        // Acknowledging the error closes the whole scan screen rather than resuming scanning.
        builder.onPositive(object : EtuDialog.EtuDialogButtonClickListener {
            override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                dialog.dismiss()
                finish()
            }
        })
        builder.show()
    }
}
