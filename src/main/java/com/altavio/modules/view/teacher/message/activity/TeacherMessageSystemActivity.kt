/*
 * Shows the teacher's system notifications in a NotificationSystemFragment and carries out the
 * join approvals and rejections that arrive as EventBus messages. Each action takes a
 * notification's position in notificationData.notifications and follows its target or source id
 * into a collection held by the same notificationData. It then sends the decision through
 * SchoolService and, on success, writes the new status onto that shared object before redrawing
 * the list. On creation it also asks MessageSysClearUnreadPresenter to clear the unread count for
 * the position in the launch intent. The handlers use mFragment, which onCreateView assigns.
 */
package com.altavio.modules.view.teacher.message.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.common.EventMessage
import com.altavio.modules.cache.UserCache
import com.altavio.modules.network.DataCallback
import com.altavio.modules.service.NotificationService
import com.altavio.modules.service.SchoolService
import com.altavio.modules.view.common.notification.fragment.NotificationSystemFragment
import com.altavio.modules.view.common.notification.presenter.MessageSysClearUnreadPresenter
import com.altavio.modules.view.parent.message.event.MessageUnreadCountEvent
import com.altavio.utils.dialog.EtuDialog
import com.altavio.views.IBackToContentTopView

import okhttp3.ResponseBody

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Response

class TeacherMessageSystemActivity : BaseHeadActivity(),IBackToContentTopView {

    companion object {
        /**
         * The position is stored under "item_position", which onCreateView reads back and passes
         * to the unread-clearing presenter.
         */
        fun start(context: Context, itemPosition: Int) {
            val intent = Intent(context, TeacherMessageSystemActivity::class.java)
            intent.putExtra("item_position",itemPosition)
            context.startActivity(intent)
        }

        /**
         * This intent carries no "item_position", so onCreateView falls back to position 0.
         */
        fun getIntent(context: Context): Intent {
            return Intent(context, TeacherMessageSystemActivity::class.java)
        }
    }

    private lateinit var mFragment: NotificationSystemFragment
    private lateinit var mPresenter: MessageSysClearUnreadPresenter

    override fun getLayout(): Int {
        return R.layout.message_teacher_common_layout
    }

    override fun getHeadTitle(): Int {
        return R.string.title_system_message
    }

    /**
     * Dispatches on the action string, and data is a notification's index in the fragment's list,
     * not an application id. The three action strings differ, so at most one branch runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleApprovedJoinClass(eventMessage: EventMessage<Int>) {
        if (eventMessage.action == "notification.approve.invitation.join.class") {
            approveJoinClass(eventMessage.data)
        }
        if (eventMessage.action == "notification.approve.join.school") {
            approveJoinSchool(eventMessage.data)
        }
        if (eventMessage.action == "notification.reject.join.school") {
            rejectJoinSchool(eventMessage.data)
        }
    }

    /**
     * Redraws a single row; a null payload or an itemPosition of -1 is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshItemEvent(event: EventMessage<MessageUnreadCountEvent>){
        if (event.action== "clear_message_report_unread"){
            val data = event.data
            if (data!=null&&data.itemPosition!=-1){
                mFragment.refreshItem(data.itemPosition)
            }
        }
    }

    /**
     * For example, if data is 3 and notifications[3].target.target_id converts to 12, the
     * application taken from join_school_applications[12] is approved. If that lookup gives null,
     * a null id is sent and no status is written.
     */
    private fun approveJoinSchool(data: Int) {
        // Both callbacks dismiss this loading dialog, so it closes whether the request succeeds or
        // fails.
        showLoadingDialog()
        val notification = mFragment.notificationData.notifications[data]
        val joinSchoolApplicationData = mFragment.notificationData
                .join_school_applications[notification.target.target_id.toInt()]
        SchoolService.THIS.handleJoinSchool(joinSchoolApplicationData?.id, "approved", "")
                .subscribe(object : DataCallback<ResponseBody>() {
                    override fun successful(t: ResponseBody?, response: Response<*>?) {
                        dismissDialog()
                        // Changing the status on the object that the fragment's data holds is what
                        // makes notifyDataSetChanged show the new state without reloading.
                        joinSchoolApplicationData?.status = "approved"
                        mFragment.notifyDataSetChanged()
                    }

                    override fun failed(message: String?, call: Call<ResponseBody>?) {
                        dismissDialog()
                        showToast(message)
                    }
                })
    }

    /**
     * Unlike approval, this first asks for a reason, and the notification lookup runs only when OK
     * is pressed. It uses the same target_id indexing as approveJoinSchool.
     */
    private fun rejectJoinSchool(data: Int) {
        EtuDialog.Builder(this)
                .title(R.string.dialog_title_reason)
                .inputReasonHint(getString(R.string.hint_input_rejected_reason))
                .inputMinLines(4)
                .positiveText(R.string.ok)
                .onPositive(object : EtuDialog.EtuDialogButtonClickListener {
                    override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                        showLoadingDialog()
                        val notification = mFragment.notificationData.notifications[data]
                        val joinSchoolApplicationData = mFragment.notificationData
                                .join_school_applications[notification.target.target_id.toInt()]
                        // The typed reason is sent as it is, even when it is empty.
                        val reasonView = contentView.findViewById<View>(R.id.etu_alert_reason_et_input) as EditText
                        SchoolService.THIS.handleJoinSchool(joinSchoolApplicationData?.id, "rejected", reasonView.text.toString())
                                .subscribe(object : DataCallback<ResponseBody>() {
                                    override fun successful(t: ResponseBody?, response: Response<*>?) {
                                        // The reason dialog stays open until the request finishes,
                                        // then closes on success and on failure alike.
                                        dialog.dismiss()
                                        dismissDialog()
                                        joinSchoolApplicationData?.status = "rejected"
                                        mFragment.notifyDataSetChanged()
                                    }

                                    override fun failed(message: String?, call: Call<ResponseBody>?) {
                                        dismissDialog()
                                        dialog.dismiss()
                                        showToast(message)
                                    }
                                })
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(object : EtuDialog.EtuDialogButtonClickListener{
                    // Cancel only closes the dialog, so no request is sent.
                    override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                    dialog.dismiss()
                    }
                })
                .build()
                .show()
    }

    /**
     * Unlike the school actions, this follows source.source_id into class_invitation_users and
     * writes audit_status instead of status.
     */
    private fun approveJoinClass(data: Int) {
        showLoadingDialog()
        val notification = mFragment.notificationData.notifications[data]
        val invitationUsers = mFragment.notificationData
                .class_invitation_users[notification.source.source_id.toInt()]
        SchoolService.THIS.handleInvitationJoinClass(invitationUsers?.id, "approved")
                .subscribe(object : DataCallback<ResponseBody>() {
                    override fun successful(t: ResponseBody?, response: Response<*>?) {
                        dismissDialog()
                        invitationUsers?.audit_status = "approved"
                        mFragment.notifyDataSetChanged()
                    }

                    override fun failed(message: String?, call: Call<ResponseBody>?) {
                        dismissDialog()
                        showToast(message)
                    }
                })
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        toolBar?.setNavigationIcon(R.mipmap.icon_back_green_new)
        toolBar?.setTitleTextColor(ContextCompat.getColor(this, R.color.black))

        // Defaults to 0 when the extra is missing, as with an intent from getIntent.
        val itemPosition = intent.getIntExtra("item_position",0)

        // Reuses a fragment the manager restored, so recreation does not stack a second copy in
        // frameLayout.
        val restored = supportFragmentManager.findFragmentById(R.id.frameLayout) as? NotificationSystemFragment
        if (restored != null) {
            mFragment = restored
        } else {
            val transaction = supportFragmentManager.beginTransaction()
            mFragment = NotificationSystemFragment.getInstance(NotificationService.THIS.TARGET_TEACHER_SYS_NOTIFICATION)
            transaction.add(R.id.frameLayout, mFragment)
            transaction.commitAllowingStateLoss()
        }

        //清除未读消息数量
        mPresenter =MessageSysClearUnreadPresenter()
        // Asks the presenter to clear the "system" unread count for the current school and the
        // teacher notification target. The item position is passed along with them.
        mPresenter.putClearMessageUnreadByTarget(itemPosition,
            "system", UserCache.THIS.currentSchoolId,
            NotificationService.THIS.TARGET_TEACHER_SYS_NOTIFICATION)
        // Passes the toolbar id and this activity, whose onBackToContentTop scrolls the fragment
        // to its top.
        setBackToContentTop(com.melsadex.santu.R.id.toolbar,this)
    }

    override fun onBackToContentTop() {
        mFragment.returnToContentTop()
    }


}
