/*
 * Shows a bottom sheet that offers two ways to add members to a class, directly from the school or
 * by a QR invite, plus a cancel button. The class id and an invite role are packed into the
 * arguments by getInstance and read back in onCreateView. onViewCreated then chooses labels,
 * analytics events and target activities by role, wires cancel, and may open a first-use guide.
 * Each option records an event, starts an activity if the fragment is still attached, and
 * dismisses the sheet. The class id and role are also saved to and restored from instance state
 * under the same keys as the arguments.
 */
package com.altavio.modules.view.teacher.klass.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.altavio.R
import com.altavio.modules.cache.GuideCache
import com.altavio.modules.view.teacher.klass.activity.KlassAddStudentActivity
import com.altavio.modules.view.teacher.klass.activity.KlassAddTeacherActivity
import com.altavio.modules.view.teacher.klass.activity.KlassInviteQrActivity
import com.altavio.utils.guide.GuideController
import com.altavio.utils.statistic.statisticCountEvent

/**
 * Its fields are filled in onCreateView and may be overwritten in onViewStateRestored, and the
 * click handlers read them only when clicked.
 */
class KlassInviteBottomSheetFragment: BottomSheetDialogFragment() {

    // 班级id
    var mClassId = 0
    // 邀请角色类型 student/teacher
    private var mInviteRole: String ? = null

    // 每次进入是否开启新手指导
    private var mIsOpenGuide: Boolean = false

    companion object {

        /**
         * The keys "class_id" and "invite_role" must match those read in onCreateView,
         * onSaveInstanceState and onViewStateRestored.
         */
        fun getInstance(classId: Int, invite_role: String): KlassInviteBottomSheetFragment {
            val fragment = KlassInviteBottomSheetFragment()
            val bundle = Bundle()
            bundle.putInt("class_id", classId)
            bundle.putString("invite_role", invite_role)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.klass_invite_bottom_sheet_fragment_layout, container, false)
        // The guide flag is read again each time the view is created, so a change in GuideCache
        // takes effect the next time the sheet opens.
        mIsOpenGuide = GuideCache.getIsOpenTeacherAppGuide()
        // A missing arguments bundle or key gives 0 here, because Bundle.getInt also defaults to
        // 0.
        mClassId = arguments?.getInt("class_id") ?: 0
        mInviteRole = arguments?.getString("invite_role")
        return view
    }

    /**
     * This runs after onViewCreated, so the role used to pick the items comes from arguments. A
     * restored mClassId still reaches the click handlers because they read the field only when
     * clicked.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.let {
            mClassId = it.getInt("class_id")
            mInviteRole = it.getString("invite_role")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("class_id", mClassId)
        outState.putString("invite_role", mInviteRole)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null or unknown role leaves both items with their layout text and no click listeners,
        // so only cancel works.
        when(mInviteRole) {
            "student" -> showInviteStudentItems()
            "teacher" -> showInviteTeacherItems()
        }
        setCancelClick()

        // 显示指导图
        showGuide()
    }

    /**
     * Returns early when the guide is off or the view is gone. The guide opens inside post so the
     * QR item has been laid out before it is highlighted.
     */
    private fun showGuide() {
    if (!mIsOpenGuide) {
        return
    }
        val inviteView = view?.findViewById<TextView>(R.id.addMemberByQRView) ?: return

        inviteView.post {
            val controller = GuideController()
            controller.openInviteDialogFragmentGuide(this,requireView().findViewById<TextView>(R.id.addMemberByQRView)){
                // The guide's callback does what the student QR option does: it opens the QR
                // screen with "parent" and dismisses.
                activity?.let { KlassInviteQrActivity.start(it, mClassId, "parent") }
                dismiss() }
        }
    }

    private fun showInviteTeacherItems() {
        requireView().findViewById<TextView>(R.id.addMemberView).text =
            getString(R.string.item_add_teacher_in_school)
        requireView().findViewById<TextView>(R.id.addMemberByQRView).text =
            getString(R.string.item_qr_invite)

        requireView().findViewById<TextView>(R.id.addMemberView).setOnClickListener {
            statisticCountEvent("InviteTeacher_click","source","Addteacherinschool")
            // If the fragment is detached, activity is null and nothing is launched, but the sheet
            // is still dismissed.
            activity?.let { KlassAddTeacherActivity.start(it, mClassId) }
            dismiss()
        }
        // The teacher QR option passes "teacher" as the purpose, while the student option passes
        // "parent".
        requireView().findViewById<TextView>(R.id.addMemberByQRView).setOnClickListener {
            statisticCountEvent("InviteTeacher_click","source","QRcodeinvitation")
            activity?.let { KlassInviteQrActivity.start(it, mClassId, "teacher") }
            dismiss()
        }
    }

    private fun showInviteStudentItems() {
        requireView().findViewById<TextView>(R.id.addMemberView).text =
            getString(R.string.item_add_student_in_school)
        requireView().findViewById<TextView>(R.id.addMemberByQRView).text =
            getString(R.string.item_qr_invite)
        // The click handler reads mClassId when the user clicks, not when the listener is set.
        requireView().findViewById<TextView>(R.id.addMemberView).setOnClickListener {
            statisticCountEvent("InviteStudent_click","source","Addstudentinschool")
            activity?.let { KlassAddStudentActivity.start(it, mClassId) }
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.addMemberByQRView).setOnClickListener {
            statisticCountEvent("InviteStudent_click","source","QRcodeinvitation")
            activity?.let {
                KlassInviteQrActivity.start(
                    it,
                    mClassId,
                    "parent"
                )
            }
            dismiss()
        }
    }

    /**
     * Cancel is wired for every role, including a null or unknown one.
     */
    private fun setCancelClick() {
        requireView().findViewById<TextView>(R.id.cancelView).setOnClickListener {
            dismiss()
        }
    }
}
