/*
 * Shows one class from the org cache: its name, logo, student and teacher counts, and a
 * four-column grid of members split into student and teacher sections. onCreateView reads the
 * class id, builds the grid adapter over the shared mDatas list, then fills the screen through
 * initUI and initData. Two EventBus handlers rerun parts of that fill when other screens post
 * refresh actions. Tapping a member opens a student or teacher detail screen, the invite buttons
 * open a bottom sheet, and the options menu opens four more class screens. While the teacher guide
 * flag is on, a guide overlay is shown and back presses are ignored.
 */
package com.altavio.modules.view.teacher.klass.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.entity.SectionEntity
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.common.EventMessage
import com.altavio.modules.cache.GuideCache
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.pojo.org.User
import com.altavio.modules.view.teacher.klass.adapter.KlassMembersAdapter
import com.altavio.modules.view.teacher.klass.fragment.KlassInviteBottomSheetFragment
import com.altavio.modules.view.teacher.student.activity.TeacherStudentDetailActivity
import com.altavio.modules.view.teacher.user.activity.TeacherInfoActivity
import com.altavio.utils.LetuUtils
import com.altavio.utils.guide.GuideController
import com.altavio.utils.statistic.statisticCountEvent

import java.lang.reflect.InvocationTargetException

import kotlinx.android.synthetic.main.class_info_activity_layout.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 班级信息页面
 */
class KlassInfoActivity : BaseHeadActivity() {


    /**
     * Id of the shown class, where 0 means none was passed. Cache lookups, invite sheets and menu
     * screens all key on it.
     */
    var mClassId = 0

    /**
     * Read once in onCreateView. When true, showGuide runs the overlay and onBackPressed ignores
     * back presses.
     */
    var mIsOpenGuide = false

    /**
     * Rows for the member grid, made of section headers and member items. initData rebuilds this
     * list in place and then hands it to mAdapter.
     */
    var mDatas: ArrayList<SectionEntity<User>> = ArrayList()

    lateinit var mAdapter: KlassMembersAdapter

    lateinit var mGridLayoutManager: GridLayoutManager


    companion object {
        /**
         * Opens this screen for a class. The id travels under the "class_id" extra, which
         * onCreateView reads back.
         */
        fun start(context: Context, classId: Int) {
            val intent = Intent(context, KlassInfoActivity::class.java)
            intent.apply {
                putExtra("class_id", classId)
            }
            context.startActivity(intent)
        }
    }

    override fun getHeadTitle(): Int {
        return R.string.title_class
    }

    override fun getLayout(): Int {
        return R.layout.class_info_activity_layout
    }

    /**
     * EventBus hands every EventMessage to both subscribers, so each one filters on its action
     * string. This one redraws only the name and logo after a class edit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun editClassEvent(event: EventMessage<String>) {
        if ("class.create.refresh" == event.action) {
            val orgClass = OrgCache.THIS.getClassById(mClassId)
            orgClass?.apply {
                className.text = this.name
                this.displayLogo(classAvatar)
            }
        }
    }

    /**
     * After members are added, refreshes both counts and rebuilds the grid. If the class is not in
     * the cache, nothing changes, including the grid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addMembersEvent(event: EventMessage<String>) {
        if ("class.add.teacher.refresh" == event.action) {
            val orgClass = OrgCache.THIS.getClassById(mClassId)
            orgClass?.apply {
                classStudentSum.text = "${getString(R.string.student)} ${this.studentUserIds.size}"
                classTeacherSum.text = "${getString(R.string.teacher)} ${this.teacherUserIds.size}"
                initData()
            }
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        // The check keeps a repeat call from registering twice, and onDestroy undoes the
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        toolBar?.apply {
            this.setNavigationIcon(R.mipmap.icon_back_green_new)
            this.setTitleTextColor(ContextCompat.getColor(this@KlassInfoActivity, R.color.black))
            this.overflowIcon = ContextCompat.getDrawable(this@KlassInfoActivity, R.mipmap.icon_add_green)
        }
        mIsOpenGuide = GuideCache.getIsOpenTeacherAppGuide()
        // The intent extra wins. The saved bundle is used only when the extra was missing or 0:
        // for example, extra absent gives 0, so the value written by onSaveInstanceState is used.
        mClassId = intent.getIntExtra("class_id", 0)
        if (savedInstanceState != null && mClassId == 0)
            mClassId = savedInstanceState.getInt("class_id")
        // The layout manager and adapter must exist before initUI, because initData ends by
        // calling mAdapter.setNewData.
        mGridLayoutManager = GridLayoutManager(this, 4)
        recyclerView.layoutManager = mGridLayoutManager
        mAdapter = KlassMembersAdapter(mDatas)
        mAdapter.bindToRecyclerView(recyclerView)
        initUI()
        setMemberClick()
        setInviteClick()
        showGuide()
    }

    /**
     * 展示引导
     */
    private fun showGuide() {
        if (!mIsOpenGuide) return
        bottomFragment.visibility = View.VISIBLE
        val guideController = GuideController()
        // The guide is anchored on the invite-student button. Its callback adds a student invite
        // sheet into the bottomFragment container, made visible just above.
        // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws once
        // state has been saved.
        guideController.openClassInfoGuide(this, inviteStudent, {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(
                com.melsadex.santu.R.id.bottomFragment,
                KlassInviteBottomSheetFragment.getInstance(mClassId, "student")
            )
            transaction.commitAllowingStateLoss()
        })
    }

    /**
     * 显示班级基本信息
     */
    private fun initUI() {
        // With no cached class, the header views keep their layout values. initData still runs and
        // may fill the grid.
        val orgClass = OrgCache.THIS.getClassById(mClassId)
        orgClass?.apply {
            className.text = this.name
            this.displayLogo(classAvatar)
            classStudentSum.text = "${getString(R.string.student)} ${this.studentUserIds.size}"
            classTeacherSum.text = "${getString(R.string.teacher)} ${this.teacherUserIds.size}"
        }
        initData()
    }

    /**
     * 从缓存中拿到数据更新
     */
    private fun initData() {
        // The list is cleared first, so repeated calls from addMembersEvent replace the rows
        // instead of appending duplicates.
        mDatas.clear()
        /**
         * 班级成员列表
         */
        val studentList = OrgCache.THIS.getMyClassStudentByClassId(mClassId)
        // A null or empty list adds neither a header nor items. The student section always comes
        // before the teacher section.
        if (studentList?.isNotEmpty() == true) {
            mDatas.add(StudentSectionHeader(true, getString(R.string.student), this))
            for (student in studentList) {
                // The flag is set on each returned User so the click handler can choose between
                // the student and teacher detail screens.
                student.is_student = true
                mDatas.add(StudentMemberItem(student, student))
            }
        }

        val teacherList = OrgCache.THIS.getMyClassTeacherByClassId(mClassId)
        if (teacherList?.isNotEmpty() == true) {
            mDatas.add(TeacherSectionHeader(true, getString(R.string.teacher), this))
            for (teacher in teacherList) {
                teacher.is_student = false
                mDatas.add(TeacherMemberItem(teacher, teacher))
            }
        }

        mAdapter.setNewData(mDatas)
    }

    /**
     * 班级成员 adapter 点击事件
     */
    private fun setMemberClick() {
        // Fast repeat taps are dropped by isFastClick before any lookup happens.
        mAdapter.setOnItemClickListener { _, _, position ->
            if (LetuUtils.isFastClick()) return@setOnItemClickListener
            // Header rows carry no user, so t is null and tapping one does nothing.
            val sectionRecord = mAdapter.getItem(position)
            sectionRecord?.t?.apply {
                if (this.is_student) {
                    statisticCountEvent(
                        this@KlassInfoActivity,
                        "studentsphoto_click",
                        "source",
                        "classManage"
                    )
                    // Logs the event with source classManage, then opens the detail screen by the
                    // user's id.
                    startActivity(TeacherStudentDetailActivity.getIntent(this@KlassInfoActivity, this.id))
                } else {
                    statisticCountEvent(
                        this@KlassInfoActivity,
                        "teachersphoto_click",
                        "source",
                        "classManage"
                    )
                    startActivity(TeacherInfoActivity.getIntent(this@KlassInfoActivity, this.id))
                }
            }
        }
    }

    /**
     * 底部 bottomSheetDialog 弹窗
     */
    private fun setInviteClick() {
        // Both buttons open the same bottom sheet under the tag "invite". They differ only in the
        // "teacher" or "student" role they pass.
        inviteTeacher.setOnClickListener {
            val dialog = KlassInviteBottomSheetFragment.getInstance(mClassId, "teacher")
            dialog.show(supportFragmentManager, "invite")
        }
        inviteStudent.setOnClickListener {
            val dialog = KlassInviteBottomSheetFragment.getInstance(mClassId, "student")
            dialog.show(supportFragmentManager, "invite")
        }
    }

    /**
     * Adds four overflow entries. Each one logs its own statistic event and opens another class
     * screen with mClassId. Returning true marks the click handled, even when a fast repeat tap is
     * dropped.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.let {
            it.add(R.string.menu_class_manager)
                .setIcon(R.mipmap.icon_class_manager_new)
                .setOnMenuItemClickListener {
                    if (LetuUtils.isFastClick()) return@setOnMenuItemClickListener true
                    statisticCountEvent(this@KlassInfoActivity, "classManagement_click")
                    KlassManageActivity.start(this, mClassId)
                    true
                }
            val checkInOutItem = it.add(R.string.menu_class_check_in_out_analysis)
                .setIcon(R.mipmap.icon_class_checkinout)
            checkInOutItem.setOnMenuItemClickListener {
                if (LetuUtils.isFastClick()) return@setOnMenuItemClickListener true
                statisticCountEvent(this@KlassInfoActivity, "classAttendance_click")
                KlassCheckinoutAnalysisActivity.start(this, mClassId)
                true
            }
            val recordItem = it.add(R.string.menu_class_record)
                .setIcon(R.mipmap.icon_class_record)
            recordItem.setOnMenuItemClickListener {
                if (LetuUtils.isFastClick()) return@setOnMenuItemClickListener true
                statisticCountEvent(this@KlassInfoActivity, "classStory_click")
                KlassRecordActivity.start(this, mClassId)
                true
            }
            val absenceItem = it.add(R.string.menu_class_absence)
                .setIcon(R.mipmap.icon_class_absence)
            absenceItem.setOnMenuItemClickListener {
                if (LetuUtils.isFastClick()) return@setOnMenuItemClickListener true
                statisticCountEvent(this@KlassInfoActivity, "classAbsence_click")
                KlassAbsenceActivity.start(this, mClassId)
                true
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onMenuOpened(featureId: Int, menu: Menu?): Boolean {
        // Calls MenuBuilder.setOptionalIconsVisible by reflection so overflow entries show their
        // icons. The class-name check leaves other Menu types alone and also guarantees menu!! is
        // non-null. A failed lookup or call is swallowed, and the menu opens as usual.
        val simpleName = menu?.javaClass?.simpleName
        if ("MenuBuilder" == simpleName) {
            try {
                val method = menu!!.javaClass.getDeclaredMethod("setOptionalIconsVisible", Boolean::class.java)
                method.isAccessible = true
                method.invoke(menu, true)
            } catch (e: NoSuchMethodException) {

            } catch (e: IllegalAccessException) {

            } catch (e: InvocationTargetException) {

            }
        }
        return super.onMenuOpened(featureId, menu)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved so that onCreateView can recover the id when a recreated intent lacks it.
        outState.putInt("class_id", mClassId)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onBackPressed() {
        // While the guide flag is on, back does nothing.
        if (mIsOpenGuide) return
        super.onBackPressed()
    }
}
