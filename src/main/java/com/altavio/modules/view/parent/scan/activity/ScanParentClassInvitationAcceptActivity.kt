/*
 * Shows a scanned class invitation so a parent can accept it or apply to join, then moves to child
 * selection. The opener puts the code, invitation and class into the intent, and initData reads
 * them back. initView then fills the screen from those fields through initClassInvitation. If the
 * code string is empty, a retry view is shown instead; retrying reloads the invitation by code,
 * looks up its class and redraws the same views. Because classInvitation and orgClass are
 * lateinit, initClassInvitation relies on both having been set by one of these paths.
 */
package com.altavio.modules.view.parent.scan.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.event.ScanClassInvitationSuccessEvent
import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.code.response.CodeClassInvitationResponse.CodeClassInvitation
import com.altavio.modules.pojo.org.OrgClass
import com.altavio.modules.service.CodeService
import com.altavio.modules.service.SchoolService
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Response

class ScanParentClassInvitationAcceptActivity : BaseHeadActivity() {
    private lateinit var code: String
    private lateinit var classInvitation: CodeClassInvitation
    private lateinit var orgClass: OrgClass

    /**
     * Posted once the invitation flow succeeds, so this screen finishes and is not left on the
     * back stack.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClassInvitationSuccess(event: ScanClassInvitationSuccessEvent) {
        finish()
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        initData()
        initView()
    }

    /**
     * Must run before initView, because initClassInvitation reads all three fields.
     */
    private fun initData() {
        code = intent.getStringExtra("code")
        classInvitation = intent.getSerializableExtra("invitation") as CodeClassInvitation
        orgClass = intent.getSerializableExtra("org_class") as OrgClass
        // An empty code offers a retry that calls loadData, which replaces both the invitation and
        // the class.
        if (StringUtils.isEmpty(code)) {
            showEmptyUIShow(getString(R.string.hint_get_data_failure), getString(R.string.retry)) {
                loadData()
            }
        }
    }

    private fun initView() {
        getToolbar().navigationIcon = ContextCompat.getDrawable(this, R.mipmap.icon_close)
        getToolbar().setNavigationOnClickListener { finish() }

        val container = findViewById<LinearLayout>(R.id.container)
        initUIShow(container)

        initClassInvitation()
    }

    /**
     * Chains two requests: the invitation lookup by code, then the class lookup by the
     * invitation's class id. Only the class list reaches the callback.
     */
    private fun loadData() {
        CodeService.getClassInvitation(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .flatMap {
                    // Keeps only the first invitation returned for the code.
                    classInvitation = it.results[0]

                    // The class service takes a set of ids, so the single class id is wrapped in a
                    // one-element set.
                    val classIds = HashSet<Int>()
                    classIds.add(classInvitation.class_id)
                    SchoolService.THIS.getClassesByIds(classIds)
                }
                .subscribe(object : DataCallback<List<OrgClass>>() {
                    // The loading dialog appears when the chain is subscribed, and every
                    // successful or failed outcome dismisses it.
                    override fun onSubscribe(disposable: Disposable) {
                        showLoadingDialog()
                    }

                    override fun successful(t: List<OrgClass>?, response: Response<*>?) {
                        dismissDialog()

                        // Only the first class is used. An empty list shows a failure toast, and a
                        // null list only dismisses the dialog.
                        if (t != null && t.isNotEmpty()) {
                            orgClass = t[0]

                            initClassInvitation()
                        } else if (t != null) {
                            showToast(getString(R.string.hint_get_data_failure))
                        }
                    }

                    override fun failed(message: String?, call: Call<List<OrgClass>>) {
                        dismissDialog()
                        showToast(message)
                    }
                })
    }

    private fun initClassInvitation() {
        // In a parent build, an invitation whose purpose is "teacher" only shows an alert. The
        // return leaves the detail views unfilled and the submit button without a listener.
        if (LetuUtils.isCurrentBuildRoleParent() && "teacher" == classInvitation.purpose) {
            LetuUtils.showAlert(this, getString(R.string.scan_parent_class_invitation_purpose_teacher_hint))
            return
        }

        // A verified school hides the inviter's name and shows the verification icon and hint, and
        // the button reads as "apply to join". Otherwise the inviter is named and the button reads
        // as "accept invitation".
        if (classInvitation.school_is_verified) {
            findViewById<TextView>(R.id.inviteName).visibility = View.GONE
            findViewById<ImageView>(R.id.schoolVerifyIcon).visibility = View.VISIBLE
            findViewById<TextView>(R.id.schoolVerifyHint).visibility = View.VISIBLE
            findViewById<TextView>(R.id.btnSubmit).text = getString(R.string.scan_parent_class_invitation_action_apply_join)
        } else {
            findViewById<TextView>(R.id.inviteName).visibility = View.VISIBLE
            // A null inviter is formatted by String.format as the text "null".
            findViewById<TextView>(R.id.inviteName).text = String.format(getString(R.string.scan_parent_class_invitation_invite_name), classInvitation.inviter?.name)
            findViewById<ImageView>(R.id.schoolVerifyIcon).visibility = View.GONE
            findViewById<TextView>(R.id.schoolVerifyHint).visibility = View.GONE
            findViewById<TextView>(R.id.btnSubmit).text = getString(R.string.scan_parent_class_invitation_action_accept_invitation)
        }

        findViewById<ImageView>(R.id.classAvatar).visibility = View.VISIBLE
        // A white oval set as the avatar's background sits behind the logo that displayLogo loads.
        val drawable = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.parseColor("#ffffff"))
        }
        orgClass.displayLogo(findViewById(R.id.classAvatar))
        findViewById<ImageView>(R.id.classAvatar).background = drawable

        findViewById<TextView>(R.id.schoolName).visibility = View.VISIBLE
        findViewById<TextView>(R.id.schoolName).text = classInvitation.school_name

        findViewById<TextView>(R.id.className).visibility = View.VISIBLE
        findViewById<TextView>(R.id.className).text = orgClass.name

        // Each call to initClassInvitation replaces the listener, so after a reload the click uses
        // the latest invitation and class.
        findViewById<TextView>(R.id.btnSubmit).setOnClickListener {
            // Rapid repeated taps are dropped so that several selection screens are not opened at
            // once.
            if (LetuUtils.isFastClick()) {
                return@setOnClickListener
            }

            ScanParentClassInvitationSelectChildrenActivity.openScanParentClassInvivationSelectChildrenActivity(this@ScanParentClassInvitationAcceptActivity, code, classInvitation, orgClass)
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun getHeadTitle(): Int {
        return R.string.scan_class_invitation_title
    }

    override fun getLayout(): Int {
        return R.layout.scan_parent_class_invitation_accept_layout
    }

    companion object {

        /**
         * Builds the intent that initData reads back: "code", "invitation" and "org_class".
         */
        fun openScanParentClassInvivationAcceptActivity(context: Context, code: String,
                                                        classInvitation: CodeClassInvitation, klass: OrgClass) {
            val intent = Intent(context, ScanParentClassInvitationAcceptActivity::class.java)
            intent.putExtra("code", code)
            intent.putExtra("invitation", classInvitation)
            // The cast picks the Serializable overload of putExtra, matching the
            // getSerializableExtra read in initData.
            intent.putExtra("org_class", klass as java.io.Serializable)
            context.startActivity(intent)
        }
    }
}
