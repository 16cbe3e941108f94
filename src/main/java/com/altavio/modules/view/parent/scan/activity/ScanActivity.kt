/*
 * Scans a QR code either live through an embedded QRCodeFragment or by decoding one image picked
 * from the album on an IO thread. Either way, the decoded text goes to a new ScanPresenter through
 * handleCode. The IScanView callbacks below act on the outcome: they open a class-invitation,
 * kith-invite or pickup screen and finish, or they show a success alert or error dialog that
 * finishes the screen when closed. decodeQrEnable lets the outcome pause or resume live decoding.
 */
package com.altavio.modules.view.parent.scan.activity

import android.app.Activity
import android.content.Intent
import android.graphics.PointF
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar

import com.chad.library.adapter.base.entity.SectionEntity
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.constant.C
import com.altavio.modules.pojo.code.response.CodeClassInvitationResponse
import com.altavio.modules.pojo.org.OrgClass
import com.altavio.modules.pojo.org.User
import com.altavio.modules.service.QRCodeService
import com.altavio.modules.view.common.qrcode.fragment.QRCodeFragment
import com.altavio.modules.view.common.selector.bean.MediaBean
import com.altavio.modules.view.common.selector.builder.MediaSelector
import com.altavio.modules.view.parent.checkcode.activity.CheckCodeChooseChildrenActivity
import com.altavio.modules.view.parent.scan.presenter.ScanPresenter
import com.altavio.modules.view.parent.scan.ui.IScanView
import com.altavio.utils.dialog.EtuAlert
import com.altavio.utils.dialog.EtuDialog
import com.altavio.views.scan.OnDecodeListener

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ScanActivity : BaseHeadActivity(), IScanView {

    /**
     * Created in onCreateView and null before that, so decodeQrEnable does nothing until then.
     */
    private var fragment: QRCodeFragment? = null

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The click listener returns true, which consumes the click, so onOptionsItemSelected is
        // not reached for this item.
        menu.add(getString(R.string.scan_action_choose_from_album))
                .setOnMenuItemClickListener { _ ->
                    run {
                        chooseMedia()
                        true
                    }
                }
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

        return super.onCreateOptionsMenu(menu)
    }

    private fun chooseMedia() {
        // Request code MEDIA_CHOOSE_LOCAL must match the check in onActivityResult; the picker returns at most
        // one image.
        val mediaSelector = MediaSelector.Builder()
                .setRequestCode(C.RequestCode.MEDIA_CHOOSE_LOCAL)
                .setActivity(this)
                .setMaxImage(1)
                .setCloudShow(false)
                .setImageOnly(true)
                .build()

        startActivityForResult(mediaSelector.getOpenIntent(), C.RequestCode.MEDIA_CHOOSE_LOCAL, null)
    }

    fun decodeQrImage(filePath: String) {
        // A null decode result becomes an empty string, which is still passed to the presenter.
        // The work runs on the IO scheduler, the result arrives on the main thread, and
        // bindToLifecycle ends the stream at the matching lifecycle event.
        Observable.create(ObservableOnSubscribe<String> { subscriber ->
            val result = QRCodeService.THIS.decodeBitmap(filePath)
            subscriber.onNext(result?.text ?: "")
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this@ScanActivity.bindToLifecycle())
                .subscribe { result ->
                    val presenter = ScanPresenter(this)
                    presenter.handleCode(result)
                }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful return from the picker is handled. Only the first selected item is
        // decoded, and a null url is skipped.
        if (requestCode == C.RequestCode.MEDIA_CHOOSE_LOCAL && resultCode == Activity.RESULT_OK) {
            val medias = data?.getSerializableExtra("selected_media") as List<MediaBean>
            if (!medias.isEmpty()) {
                medias[0].url?.let { decodeQrImage(it) }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)

    }

    override fun getHeadTitle(): Int {
        return R.string.title_scan
    }

    override fun getLayout(): Int {
        return R.layout.common_fragment_content_layout
    }

    override fun classInvitation(code: String, invitation: CodeClassInvitationResponse.CodeClassInvitation, orgClass: OrgClass) {
        // Opens the acceptance screen and finishes, so Back does not return to the scanner.
        ScanParentClassInvitationAcceptActivity.openScanParentClassInvivationAcceptActivity(this, code, invitation, orgClass)
        finish()
    }

    override fun inviteKith(code: String, childList: ArrayList<User>, isGuardian: Boolean) {
        val intent = Intent(this, ScanInviteKithSelectChildrenActivity::class.java)
        // The child list is sent wrapped in a one-entry map under the "data" extra. The "code" and
        // "is_guardian" extra names match the ones ScanInviteKithChooseRelationTypeActivity reads.
        intent.putExtra("data", hashMapOf<String, ArrayList<User>>("" to childList))
        intent.putExtra("code", code)
        intent.putExtra("is_guardian", isGuardian)
        startActivity(intent)
        finish()
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        fragment = QRCodeFragment()
        fragment?.setQRCodeReadListener(object : OnDecodeListener {
            override fun onCodeRead(content: String, resultPoints: Array<out PointF>?) {
                // Each code read by the camera builds its own presenter, the same way
                // decodeQrImage does for album images.
                val presenter = ScanPresenter(this@ScanActivity)
                presenter.handleCode(content)
            }
        })
        // commitAllowingStateLoss lets the fragment be added even after state was saved; the
        // container id comes from the com.melsadex.santu R class.
        supportFragmentManager.beginTransaction().add(com.melsadex.santu.R.id.content, fragment!!).commitAllowingStateLoss()
    }

    override fun activityFinish() {
        finish()
    }

    override fun decodeQrEnable(enable: Boolean) {
        fragment?.decodeQrEnable(enable)
    }

    override fun showSuccessToast(title: String) {
        // The screen finishes only if the alert is still showing when it is emitted; if the alert
        // is already closed, the screen stays open.
        EtuAlert.showSuccessful(this, title).subscribe { dialog ->
            run {
                if (dialog.isShowing) {
                    dialog.dismiss()
                    finish()
                }
            }
        }
    }


    override fun showErrorDialog(title: String, content: String) {
        val builder = EtuDialog.Builder(this@ScanActivity)
        builder.titleImage(R.mipmap.icon_failed)
        builder.title(title)
        builder.content(content)
        val string = getString(R.string.hint_i_know)
        builder.positiveText(string)
        // Confirming the error also closes the scan screen, so a new scan needs a fresh launch.
        builder.onPositive(object : EtuDialog.EtuDialogButtonClickListener {
            override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                dialog.dismiss()
                finish()
            }
        })
        builder.show()
    }

    override fun pickupStudent(code: String, result: ArrayList<SectionEntity<User>>) {
        // Passes the scanned code and the sectioned child list to the pickup chooser, then closes.
        CheckCodeChooseChildrenActivity.start(this, code, result)
        finish()
    }
}
