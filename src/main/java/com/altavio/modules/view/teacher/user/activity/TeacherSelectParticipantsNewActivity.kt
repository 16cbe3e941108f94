/*
 * getIntent packs the options and any earlier choice into extras; onCreateView copies that choice
 * into the shared ParticipantsDataControl state and adds the selection fragment. In single mode a
 * student or class event ends the screen with that event's data, while in multiple mode the menu
 * item fixes the shared selection and sends it. Every answer goes through submit. Leaving by the
 * navigation button or back cancels the shared selection and sends nothing.
 */
package com.altavio.modules.view.teacher.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.event.record.OrgClassEvent
import com.altavio.modules.event.record.StudentEvent
import com.altavio.modules.pojo.org.OrgClass
import com.altavio.modules.pojo.org.User
import com.altavio.modules.view.common.newrecord.utils.RxRecordUtils
import com.altavio.modules.view.teacher.user.fragment.TeacherSelectParticipantsFragment
import com.altavio.utils.LetuUtils
import com.altavio.utils.participants.ParticipantsDataControl
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Picks the students, or the classes, a record is about. The choice goes back through
 * RxRecordUtils under "subscribe_id" as a list of users or of classes; in single mode a tap
 * answers at once.
 */
class TeacherSelectParticipantsNewActivity : BaseHeadActivity() {

    private lateinit var mFragment: TeacherSelectParticipantsFragment
    private var mSingle = false
    private var mSubscribeId = 0

    override fun getHeadTitle(): Int = R.string.title_choose_student

    override fun getLayout(): Int = R.layout.teacher_feed_select_participants_layout

    override fun onCreateView(savedInstanceState: Bundle?, toolbar: Toolbar?) {
        // Missing extras mean multiple mode, subscribe id 0, empty lists and type 0.
        mSingle = intent.getBooleanExtra("model_single", false)
        mSubscribeId = intent.getIntExtra("subscribe_id", 0)
        // A null extra becomes an empty list, so the shared selection is never set to null.
        @Suppress("UNCHECKED_CAST")
        ParticipantsDataControl.setSelectedStudent(intent.getSerializableExtra("users") as ArrayList<User>? ?: ArrayList())
        @Suppress("UNCHECKED_CAST")
        ParticipantsDataControl.setSelectedClass(intent.getSerializableExtra("classes") as ArrayList<OrgClass>? ?: ArrayList())
        ParticipantsDataControl.currentSelectType = intent.getIntExtra("selected_type", 0)
        mFragment = TeacherSelectParticipantsFragment.getIntent(mSingle, intent.getBooleanExtra("show_tag_view", false))
        supportFragmentManager.beginTransaction()
                .add(com.melsadex.santu.R.id.content, mFragment)
                .commitAllowingStateLoss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStudentChosen(event: StudentEvent) {
        // In multiple mode these taps are ignored here; the menu item answers instead.
        if (mSingle) submit(event.datas)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClassChosen(event: OrgClassEvent) {
        if (mSingle) submit(event.datas)
    }

    private fun submit(result: List<Any>) {
        // Order: the fragment's saveTypeAfterConfirm runs before the result is sent under
        // mSubscribeId, and only then does the screen close.
        mFragment.saveTypeAfterConfirm()
        RxRecordUtils.getInstance<List<Any>>().onNext(mSubscribeId, result)
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Only multiple mode gets the complete button, since single mode answers on a tap.
        if (!mSingle) {
            menu.add("complete").setIcon(R.mipmap.icon_finish).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // A quick second tap is consumed without sending a second result.
        if (LetuUtils.isFastClick()) return true
        ParticipantsDataControl.fixedSelected()
        // Classes win when any remain after fixedSelected; otherwise the students are sent, which
        // may be an empty list.
        submit(if (ParticipantsDataControl.lastSelectClassList.isNotEmpty()) ArrayList<Any>(ParticipantsDataControl.lastSelectClassList)
               else ArrayList<Any>(ParticipantsDataControl.lastSelectStudentList))
        return true
    }

    override fun getNavigationClick(): View.OnClickListener = View.OnClickListener {
        // Cancelling here and in onBackPressed leaves the subscriber without a result.
        ParticipantsDataControl.cancelSelected()
        finish()
    }

    override fun onBackPressed() {
        ParticipantsDataControl.cancelSelected()
        super.onBackPressed()
    }

    companion object {
        /**
         * These keys must match the ones read in onCreateView.
         */
        fun getIntent(context: Context, modelSingle: Boolean, showTagView: Boolean, users: ArrayList<User>,
                      classes: ArrayList<OrgClass>, selectedType: Int, subscribeId: Int): Intent =
                Intent(context, TeacherSelectParticipantsNewActivity::class.java)
                        .putExtra("model_single", modelSingle)
                        .putExtra("show_tag_view", showTagView)
                        .putExtra("users", users)
                        .putExtra("classes", classes)
                        .putExtra("selected_type", selectedType)
                        .putExtra("subscribe_id", subscribeId)
    }
}
