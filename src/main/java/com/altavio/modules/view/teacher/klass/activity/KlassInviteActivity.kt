/*
 * Lets a teacher invite people to a class through two tappable rows, one for teachers and one for
 * students, each of which opens a three-item dialog. The class id arrives as the "class_id" intent
 * extra, is kept across recreation through the saved-state bundle, and is passed to whichever
 * screen the chosen item starts. The first two items record a count event before starting the
 * add-member screen or the QR invite screen; the third item only closes the dialog.
 */
package com.altavio.modules.view.teacher.klass.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.utils.statistic.statisticCountEvent
import kotlinx.android.synthetic.main.class_invite_activity_layout.*

@Deprecated(message = "2019.10.24 sprint50 弃用")
class KlassInviteActivity : BaseHeadActivity() {

    // Stays 0 when no class id was supplied, and is then forwarded as 0 to the next screen.
    var mClassId: Int = 0

    companion object {
        /**
         * Passes the id under "class_id", the key that onCreateView reads back.
         */
        fun start(context: Context, classId: Int) {
            val intent = Intent(context, KlassInviteActivity::class.java)
            intent.putExtra("class_id", classId)
            context.startActivity(intent)
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        if (toolBar != null) {
            toolBar.setNavigationIcon(R.mipmap.icon_back_green_new)
            toolBar.setTitleTextColor(ContextCompat.getColor(this, R.color.black))
        }
        // The intent extra takes priority; the bundle is consulted only when the extra gave 0 and
        // saved state exists, so an extra of 7 is kept even if the bundle holds a different id.
        mClassId = intent.getIntExtra("class_id", 0)
        if (savedInstanceState != null && mClassId == 0) {
            mClassId = savedInstanceState.getInt("class_id")
        }
        itemClick()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written under the same "class_id" key that onCreateView restores from.
        outState.putInt("class_id", mClassId)
        super.onSaveInstanceState(outState)
    }

    private fun itemClick() {
        teacherLayout.setOnClickListener { showInviteTeacherDialog() }
        studentLayout.setOnClickListener { showInviteStudentDialog() }
    }

    private fun showInviteTeacherDialog() {
        val builder = MaterialDialog.Builder(this)
        builder.items(getString(R.string.item_add_teacher_in_school), getString(R.string.item_qr_invite), getString(R.string.cancel))
        // which is the index into the list set just above, so the list order must match the
        // branches: 0 adds from the school, 1 opens the QR invite, and 2 is cancel.
        builder.itemsCallback { dialog, _, which, _ ->
            when (which) {
                0 -> {
                    statisticCountEvent("InviteTeacher_click", "source", "Addteacherinschool")
                    KlassAddTeacherActivity.start(this@KlassInviteActivity, mClassId)
                    dialog.dismiss()
                }
                1 -> {
                    statisticCountEvent("InviteTeacher_click", "source", "QRcodeinvitation")
                    // "teacher" is one of the role strings the QR screen switches on for its hint
                    // text and its statistics.
                    KlassInviteQrActivity.start(this@KlassInviteActivity, mClassId, "teacher")
                    dialog.dismiss()
                }
                2 -> dialog.dismiss()
            }
        }
        builder.build().show()
    }

    private fun showInviteStudentDialog() {
        val builder = MaterialDialog.Builder(this)
        builder.items(getString(R.string.item_add_student_in_school), getString(R.string.item_qr_invite), getString(R.string.cancel))
        builder.itemsCallback { dialog, _, which, _ ->
            when (which) {
                0 -> {
                    statisticCountEvent("InviteStudent_click", "source", "Addstudentinschool")
                    KlassAddStudentActivity.start(this@KlassInviteActivity, mClassId)
                    dialog.dismiss()
                }

                1 -> {
                    statisticCountEvent("InviteStudent_click", "source", "QRcodeinvitation")
                    // The student invite passes the role "parent", not "student"; the QR screen
                    // keys its student hint and its InviteStudent statistic off "parent".
                    KlassInviteQrActivity.start(this@KlassInviteActivity, mClassId, "parent")
                    dialog.dismiss()
                }
                2 -> dialog.dismiss()
            }
        }
        builder.build().show()
    }

    override fun getLayout(): Int {
        return R.layout.class_invite_activity_layout
    }

    override fun getHeadTitle(): Int {
        return R.string.title_class_invite
    }
}
