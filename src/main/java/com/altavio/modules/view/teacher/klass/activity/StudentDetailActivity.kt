/*
 * Shows one student's profile and guardian list, and is opened through start with the student's id
 * as an Intent extra. onCreateView reads that id, falling back to the saved instance state, binds
 * the guardian adapter in a three-column grid and asks the presenter for the guardians. The view
 * methods refresh and showGuardian are how the screen gets updated. refresh redraws the profile
 * from OrgCache and swaps in the new guardian list. onSaveInstanceState stores the id so a
 * recreated screen can load the same student.
 */
package com.altavio.modules.view.teacher.klass.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.pojo.org.UserRelation
import com.altavio.modules.view.teacher.klass.adapter.StudentGuardianAdapter
import com.altavio.modules.view.teacher.klass.presenter.StudentDetailPresenter
import com.altavio.modules.view.teacher.klass.ui.IStudentDetailView
import com.altavio.utils.DateTimeUtils
import com.altavio.utils.GlideHelper
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils
import com.altavio.utils.UrlUtils

import kotlinx.android.synthetic.main.student_detail_activity_layout.*

import java.text.SimpleDateFormat

/**
 * @description:学生资料详情页
 */
class StudentDetailActivity : BaseHeadActivity(), IStudentDetailView, StudentGuardianAdapter.OnClickListenter {


    lateinit var mPresenter: StudentDetailPresenter
    /**
     * Stays 0 when neither the Intent nor the saved state carries an id, because 0 is the default
     * passed to getIntExtra.
     */
    var mStudentId = 0
    lateinit var mGuardianLayoutManager: androidx.recyclerview.widget.GridLayoutManager
    lateinit var mGuardianAapter: StudentGuardianAdapter
    /**
     * Handed to the adapter at creation; refresh replaces this reference with the presenter's
     * list.
     */
    var mDatas = ArrayList<UserRelation>()
    companion object {
        private const val key = "student_id"
        fun start(context: Context, studentId: Int) {
            val intent = Intent(context, StudentDetailActivity::class.java).apply {
                putExtra(key, studentId)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        toolBar?.apply {
            setNavigationIcon(R.mipmap.icon_back_green_new)
            setTitleTextColor(ContextCompat.getColor(this@StudentDetailActivity, R.color.black))
        }
        mStudentId = intent.getIntExtra(key, 0)
        // The saved value is read only when the Intent gave 0, so an id from the Intent always
        // wins.
        if (savedInstanceState != null && mStudentId == 0) {
            mStudentId = savedInstanceState?.getInt(key) ?: 0
        }
        // Lays the guardians out three per row.
        mGuardianLayoutManager = androidx.recyclerview.widget.GridLayoutManager(this, 3)
        guardianRecyclerView.layoutManager = mGuardianLayoutManager
        mGuardianAapter = StudentGuardianAdapter(mDatas, this)
        mGuardianAapter.bindToRecyclerView(guardianRecyclerView)
        mPresenter = StudentDetailPresenter(this)
        // Nothing is drawn until refresh is called, since initUI only runs from there.
        mPresenter.getUserGuardianByMe(mStudentId)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written under the same key that start uses, so the fallback in onCreateView finds it
        // after recreation.
        outState.putInt(key, mStudentId)
        super.onSaveInstanceState(outState)
    }

    override fun getHeadTitle(): Int {
        return R.string.title_child_info
    }

    override fun getLayout(): Int {
        return R.layout.student_detail_activity_layout
    }

    private fun initUI() {
        // The profile comes from the cache, not the presenter; with no cached user for the id,
        // every field keeps its layout default.
        val user = OrgCache.THIS.getUserCacheById(mStudentId)
        if (user != null) {
            //展示背景图和头像
            if (StringUtils.isNotEmpty(user.banner)) {
                GlideHelper.displayWithUrl(this@StudentDetailActivity, UrlUtils.getUrl(user.banner), studentBannerImg)
            } else {
                studentBannerImg.setImageResource(R.mipmap.bg_parent_index_head)
            }
            user.displayUserAvatar(studentAvatar)
            //展示姓名
            studentName.text = user.getChildNameWithLanguage() + " (" + user.getNickName() + ")"
            studentGender.setImageResource(if ("male" == user.gender) R.mipmap.icon_gender_male else R.mipmap.icon_gender_female)
            //展示生日
            if (StringUtils.isNotEmpty(user.birthday)) {
                // DateTimeUtils parses the stored birthday, then it is reformatted with the
                // date_format_child_birthday pattern in the app's current locale.
                val formatter = SimpleDateFormat(getString(R.string.date_format_child_birthday), LetuUtils.getCurrentLocale())
                studentBirthday.text = getString(R.string.hint_child_brithday, formatter.format(DateTimeUtils.parseYyyyMMddToDate(user.birthday)))
            } else {
                studentBirthday.text = ""
            }
            //展示联系方式
            if (user?.contacts != null) {
                if (!user.contacts.isEmpty()) {

                    // Only the first contact is shown, as name(relation) followed by the
                    // telephone.
                    studentContact.text = "${user.contacts[0].name}(${user.contacts[0].relation_name}) ${user.contacts[0].telephone}"
                } else {
                    studentContact.text = ""
                }
            } else {
                studentContact.text = ""
            }
            //爱好
            studentHobby.text = user.hobby
            //过敏史
            studentAllergic.text = user.allergic_history
            //既往病史
            studentMedical.text = user.medical_history
        }
    }

    override fun showGuardian(show: Boolean) {
        // The header, list and divider are toggled together, so no part of the section remains
        // when it is hidden.
        guardianLayout.visibility = if (show) View.VISIBLE else View.GONE
        guardianRecyclerView.visibility = if (show) View.VISIBLE else View.GONE
        guardianLine.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun refresh(guardians: List<UserRelation>) {
        // Runs on every refresh, so the profile shows whatever the cache holds at that moment.
        initUI()
        mDatas.clear()
        // The cast requires the caller to pass an ArrayList; the clear on the line above empties
        // the list the adapter held before.
        mDatas = guardians as ArrayList<UserRelation>
        mGuardianAapter.setNewData(mDatas)

    }
}
