/*
 * Shows a scanned class invitation to a teacher and sends a join request with a typed reason. The
 * launcher puts the code, the invitation and the class into the intent, and initData reads them
 * back before initView fills the page through initClassInvitation. If the code is empty, a retry
 * view reloads the invitation, its class and the school list, then fills the page again. The
 * submit button opens a reason dialog, and its send action posts the acceptance and closes the
 * screen soon after success. The activity registers with EventBus on creation and unregisters in
 * onDestroy.
 */
package com.altavio.modules.view.teacher.scan.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.network.DataCallback
import com.altavio.modules.network.DataCallbackWithError
import com.altavio.modules.network.error.AcceptClassInvitationError
import com.altavio.modules.network.error.Error
import com.altavio.modules.pojo.code.response.CodeClassInvitationResponse.CodeClassInvitation
import com.altavio.modules.pojo.org.OrgClass
import com.altavio.modules.service.CodeService
import com.altavio.modules.service.SchoolService
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.scan_parent_class_invitation_accept_layout.*

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Response

class ScanTeacherClassInvitationActivity : BaseHeadActivity() {

    lateinit var code: String
    lateinit var classInvitation: CodeClassInvitation
    private lateinit var orgClass: OrgClass
    /**
     * Set only inside loadData, to true when any school in the returned list has the same id as
     * the invitation's school_id.
     */
    var isInSchool = false


    companion object {
        /**
         * The class is cast to Serializable so that the Serializable putExtra overload is used.
         * initData reads the three extras back under these same keys, so the keys must stay in
         * step.
         */
        fun openScanTeacherClassInvitationAcceptActivity(context: Context, code: String, classInvitation: CodeClassInvitation, klass: OrgClass) {
            val intent = Intent(context, ScanTeacherClassInvitationActivity::class.java)
            intent.putExtra("code", code)
            intent.putExtra("invitation", classInvitation)
            intent.putExtra("org_class", klass as java.io.Serializable)
            context.startActivity(intent)
        }
    }

    /**
     * The isRegistered guard stops a second register call, which EventBus rejects with an
     * exception. initData must run before initView, because initClassInvitation reads the
     * classInvitation and orgClass that initData assigns.
     */
    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initData()
        initView()
    }

    override fun getHeadTitle(): Int {
        return R.string.scan_class_invitation_title
    }


    override fun getLayout(): Int {
        return R.layout.scan_parent_class_invitation_accept_layout
    }

    private fun initData() {
        code = intent.getStringExtra("code")
        classInvitation = intent.getSerializableExtra("invitation") as CodeClassInvitation
        orgClass = intent.getSerializableExtra("org_class") as OrgClass
        // An empty code shows the retry state, but initView still runs afterwards and fills the
        // page from the intent's invitation and class.
        if (StringUtils.isEmpty(code)) {
            showEmptyUIShow(getString(R.string.hint_get_data_failure), getString(R.string.retry),
                    { loadData() })
        }
    }

    private fun initView() {

        getToolbar().setNavigationIcon(ContextCompat.getDrawable(this, R.mipmap.icon_close))
        getToolbar().setNavigationOnClickListener { v -> finish() }

        initUIShow(findViewById<LinearLayout>(R.id.container))
        initClassInvitation()
    }

    private fun loadData() {
        // The calls run in sequence: fetch the invitation by code, take its first result, look up
        // that result's class, then fetch the school list only to set isInSchool. The class list
        // passes through unchanged to the callback.
        CodeService.getClassInvitation(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .flatMap { codeClassInvitationRes ->
                    classInvitation = codeClassInvitationRes.results[0]
                    // The class lookup takes a set of ids, and here the set holds just the
                    // invitation's class_id.
                    val ids = HashSet<Int>()
                    ids.add(classInvitation.class_id)
                    SchoolService.THIS.getClassesByIds(ids)
                }.flatMap { orgClasses ->
                    SchoolService.THIS.schoolListWithNoPage.doOnNext { orgSchools ->
                        isInSchool = orgSchools.any { it.id == classInvitation.school_id }
                    }.map { orgClasses }
                }.subscribe(object : DataCallback<List<OrgClass>>() {
                    // The loading dialog opens on subscribe, and both successful and failed close
                    // it.
                    override fun onSubscribe(d: Disposable) {
                        showLoadingDialog()
                    }

                    override fun successful(orgClasses: List<OrgClass>?, response: Response<*>?) {
                        dismissDialog()
                        // A non-empty list makes its first class the new orgClass and redraws the
                        // page. An empty list shows a failure toast, and a null list changes
                        // nothing.
                        if (orgClasses != null && orgClasses.isNotEmpty()) {
                            orgClass = orgClasses[0]
                            initClassInvitation()
                        } else if (orgClasses != null) {
                            showToast(getString(R.string.hint_get_data_failure))
                        }
                    }

                    override fun failed(err: String?, call: Call<List<OrgClass>>?) {
                        dismissDialog()
                        showToast(err)
                    }
                })
    }



    private fun initClassInvitation() {
        // A teacher build that scans an invitation whose purpose is "parent" gets an alert and
        // returns early, so the page stays unfilled and submit gets no click listener.
        if(LetuUtils.isCurrentBuildRoleTeacher() && "parent" == classInvitation.purpose){
            LetuUtils.showAlert(this, getString(R.string.scan_teacher_class_invitation_purpose))
            return
        }

        // A verified school hides the inviter's name and shows the verification icon, hint and the
        // "apply to join" label. An unverified school shows the inviter's name and the "accept
        // invitation" label instead.
        if (classInvitation.school_is_verified) {
            inviteName.visibility = View.GONE
            schoolVerifyIcon.visibility = View.VISIBLE
            schoolVerifyHint.visibility = View.VISIBLE
            btnSubmit.text = getString(R.string.scan_parent_class_invitation_action_apply_join)
        } else {
            inviteName.visibility = View.VISIBLE
            val name = getString(R.string.scan_parent_class_invitation_invite_name)
            inviteName.text = String.format(name, classInvitation.inviter?.name)

            schoolVerifyIcon.visibility = View.GONE
            schoolVerifyHint.visibility = View.GONE
            btnSubmit.text = getString(R.string.scan_parent_class_invitation_action_accept_invitation)
        }

        classAvatar.visibility = View.VISIBLE
        // A plain white oval is set as the avatar's background after displayLogo loads the class
        // logo.
        val gd = GradientDrawable()
        gd.shape = GradientDrawable.OVAL
        gd.setColor(Color.parseColor("#ffffff"))

        orgClass.displayLogo(classAvatar)
        classAvatar.background = gd


        schoolName.visibility = View.VISIBLE
        schoolName.text = classInvitation.school_name
        className.visibility = View.VISIBLE
        className.text = orgClass.name
        // Clicks that isFastClick flags are dropped, so fast repeated taps do not open more than
        // one reason dialog.
        btnSubmit.setOnClickListener { v -> if (LetuUtils.isFastClick()) {
            return@setOnClickListener
        }
            showInputReasonDialog()
        }
    }

    /**
     * 老师输入原因
     */
    private fun showInputReasonDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.scan_teacher_class_invitation_input_reason_layout, null)
        val etReason = view.findViewById<View>(R.id.schoolJoinEtReason) as EditText
        val btnCancel = view.findViewById<View>(com.melsadex.santu.R.id.btnCancel) as TextView
        val btnSend = view.findViewById<View>(R.id.btnSend) as TextView
        val builder = AlertDialog.Builder(this, R.style.EtuAlertDialog)
        builder.setView(view)
        // The dialog cannot be cancelled, so only Cancel or a valid Send closes it.
        builder.setCancelable(false)
        val dialog = builder.create()

        btnSend.setOnClickListener {
            // An empty reason shows a toast and keeps the dialog open. Whitespace counts as input,
            // so a reason of only spaces is sent.
            if(etReason.text.length == 0){
                showToast(getString(R.string.hint_please_input_reason))
                return@setOnClickListener
            }
            // The dialog closes before the request is made. After a failure the user has to tap
            // submit again to re-enter a reason.
            dialog.dismiss()
            CodeService.teacherAcceptClassInvitation(code, 1, etReason.text.toString())
                    .compose(bindToLifecycle())
                    .subscribe(object : DataCallbackWithError<Any, AcceptClassInvitationError>(){
                        override fun successful(o: Any?, response: Response<*>?) {
                            dismissDialog()
                            showToast(getString(R.string.scan_teacher_class_invitation_send_success))
                            // Handler() binds to the looper of the thread that builds it, here the
                            // main thread, so finish runs there 500 ms after the success toast.
                            Handler().postDelayed({finish()}, 500)
                        }

                        override fun error(code: Int, error: Error<AcceptClassInvitationError>?) {
                            dismissDialog()
                            // Only a 400 status shows the server's detail text. Any other error
                            // code just closes the loading dialog with no message.
                            if(code == 400){
                                showToast(error?.detail)
                            }
                        }

                        override fun failed(err: String?, call: Call<Any>?) {
                            dismissDialog()
                            showToast(err)
                        }

                        override fun onSubscribe(d: Disposable) {
                            showLoadingDialog()
                        }
                    })
        }
        btnCancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    override fun onDestroy() {
        // This matches the registration made in onCreateView.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }



}
