/*
 * Shows one school's logo and name and lets a teacher apply to join it with a written reason. The
 * school id comes from the school_id intent extra and is saved and restored with the instance
 * state. onCreateView loads the school details at once. The join button, guarded against fast
 * repeated taps, opens an input dialog whose submit button sends the reason to the server. A
 * successful send posts SchoolTeacherSendJoinSchoolApplicationSuccessEvent on the default EventBus
 * and closes the screen.
 */
package com.altavio.modules.view.teacher.school.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.event.SchoolTeacherSendJoinSchoolApplicationSuccessEvent
import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.org.School
import com.altavio.modules.service.SchoolService
import com.altavio.utils.DensityUtil
import com.altavio.utils.GlideHelper
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils
import com.altavio.utils.dialog.EtuDialog

import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Response

class JoinSchoolApplicationActivity : BaseHeadActivity() {

    /**
     * Id of the school being applied to; it is 0 when the intent has no school_id, and the
     * requests still use it then.
     */
    private var mSchoolId: Int = 0

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        if (toolBar != null) {
            toolBar.setNavigationIcon(R.mipmap.icon_back_green_new)
            toolBar.setTitleTextColor(ContextCompat.getColor(this, R.color.black))
        }
        // Read before initData so the details request uses this id.
        this.mSchoolId = intent.getIntExtra("school_id", 0)

        initData()

        findViewById<TextView>(R.id.joinBtn).setOnClickListener {
            if (LetuUtils.isFastClick()) return@setOnClickListener
            showInputReasonDialog()
        }
    }

    /**
     * Android calls this after onStart, with a non-null bundle only when state was saved earlier;
     * the id restored here is the one the later join request uses.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState != null) {
            mSchoolId = savedInstanceState.getInt("school_id")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("school_id", mSchoolId)
    }

    private fun initData() {
        // No loading dialog covers this request; on failure only the server message is toasted and
        // the logo and name stay unset.
        SchoolService.THIS
                .getSchoolDetail(this.mSchoolId)
                .subscribe(object : DataCallback<School>() {
                    override fun successful(t: School?, response: Response<*>?) {
                        // An 8 dp radius converted by DensityUtil.dip2px, shared by both logo
                        // branches so either image is rounded the same.
                        val radius = DensityUtil.dip2px(this@JoinSchoolApplicationActivity, 8f)
                        // An empty or missing logo falls back to the default school avatar, so
                        // every successful response fills the image view.
                        if (StringUtils.isNotEmpty(t?.logo)) {
                            GlideHelper.displayWithRoundCornerShape(this@JoinSchoolApplicationActivity,
                                    t?.logo, radius,
                                    findViewById(R.id.ivAvatar))
                        } else {
                            GlideHelper.displayWithRoundCornerShape(this@JoinSchoolApplicationActivity,
                                    LetuUtils.getDefaultSchoolAvatar(), radius,
                                    findViewById(R.id.ivAvatar))
                        }
                        findViewById<TextView>(R.id.tvName).text = t?.name
                    }

                    override fun failed(message: String?, call: Call<School>?) {
                        showToast(message)
                    }
                })
    }

    private fun showInputReasonDialog() {
        EtuDialog.Builder(this)
                .title(R.string.dialog_reason_for_application)
                .inputReasonHint(getString(R.string.hint_input_your_name_and_position))
                .inputMinLines(4)
                .positiveText(R.string.submit)
                .onPositive(object : EtuDialog.EtuDialogButtonClickListener{
                    override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                        // The loading dialog goes up before the request is sent, and the input
                        // dialog stays open beneath it until a callback dismisses both.
                        showLoadingDialog()
                        val editText = contentView.findViewById<EditText>(R.id.etu_alert_reason_et_input)
                        // The reason is sent exactly as typed; empty text is not checked here.
                        SchoolService.THIS.joinSchoolApplication(mSchoolId, editText.text.toString())
                                .compose(bindToLifecycle<Any>())
                                .subscribe(object : DataCallback<Any>() {
                                    override fun successful(t: Any?, response: Response<*>?) {
                                        dismissDialog()
                                        dialog.dismiss()
                                        showToast(getString(R.string.hint_application_has_been_send))
                                        // Subscribers to this event on the default EventBus are
                                        // told before the screen finishes.
                                        EventBus.getDefault().post(SchoolTeacherSendJoinSchoolApplicationSuccessEvent())
                                        finish()
                                    }

                                    // Both dialogs close on failure, so a retry means tapping join
                                    // again, which builds a new dialog without the earlier text.
                                    override fun failed(message: String?, call: Call<Any>?) {
                                        dismissDialog()
                                        dialog.dismiss()
                                        showToast(message)
                                    }
                                })
                    }
                })
                .build().show()
    }

    override fun getHeadTitle(): Int {
        return R.string.title_school_invitation
    }

    override fun getLayout(): Int = R.layout.school_join_school_apply_layout
}
