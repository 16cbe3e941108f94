/*
 * Shows one teacher's profile screen. onCreateView reads the teacher id from the launching intent,
 * looks the user up in OrgCache, then builds the collapsing toolbar, the avatar-and-name header
 * and a two-tab pager. Every step and the pager adapter read the shared teacher field, so it must
 * be assigned before any of them run. The pager shows the teacher's own timeline posts and an
 * archive page, and each tab selection logs a statistic event.
 */
package com.altavio.modules.view.teacher.user.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.network.model.TimelineModel
import com.altavio.modules.pojo.org.User
import com.altavio.modules.service.UserService
import com.altavio.modules.view.common.timeline.fragment.TimelineTeacherFragment
import com.altavio.modules.view.teacher.user.fragment.TeacherArchiveFragment
import com.altavio.utils.statistic.statisticCountEvent
import kotlinx.android.synthetic.main.student_detail_layout.*

class TeacherInfoActivity : BaseHeadActivity() {
    // Set in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
    lateinit var teacher: User

    private fun initStudentInfo() {
        teacher.displayUserAvatar(studentIvAvatar)
        studentTvName.text = teacher.name
        // Only an exact "male" gets the male icon; any other value, null included, gets the female
        // one.
        val genderDrawable = if ("male" == teacher.gender) R.mipmap.icon_gender_male else R.mipmap.icon_gender_female
        studentTvName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, genderDrawable, 0)
    }

    private fun initToolBar() {
        // 展开Toolbar标题隐藏，只有折叠Toolbar能显示
        collapsingToolbarLayout.setExpandedTitleColor(Color.TRANSPARENT)
        toolbar.setTitleTextColor(Color.WHITE)
        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE)
        // Starts blank while expanded; the offset listener below swaps in the name once the bar is
        // fully collapsed.
        collapsingToolbarLayout.title = " "

        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            // Tracks whether the name is currently the title, so the blank title is set once per
            // expand rather than on every scroll step.
            var isShow = true
            // -1 marks the range as not yet measured; it is read on the first callback, after
            // layout.
            var scrollRange = -1

            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.totalScrollRange
                }
                // The offset runs from 0 (expanded) down to minus the scroll range, e.g. range 400
                // and offset -400 sum to 0, which means fully collapsed.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbarLayout.title = teacher.name
                    isShow = true
                } else if (isShow) {
                    collapsingToolbarLayout.title = " "
                    isShow = false
                }
            }
        })
    }

    private fun initViewPager() {
        // With only two pages, a limit of 3 keeps both fragments alive while switching tabs.
        studentVpPager.offscreenPageLimit = 3
        studentVpPager.adapter = TeacherDetailPagerAdapter(supportFragmentManager)
        // Tab labels come from the adapter's getPageTitle.
        studentTab.setupWithViewPager(studentVpPager)

        studentVpPager.currentItem = 0

        studentTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Positions match the adapter: 0 is the timeline page, 1 the archive page.
                when (studentTab.selectedTabPosition) {
                    0 -> statisticCountEvent("teacherStory_view")
                    1 -> statisticCountEvent("teacherProfile_view")
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
        })
    }

    override fun getLayout(): Int {
        return R.layout.student_detail_layout
    }

    override fun getHeadTitle(): Int {
        return 0
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        // A missing extra falls back to 0, which is passed to the cache lookup unchanged.
        val teacherId = intent.getIntExtra("teacher_id", 0)
        teacher = OrgCache.THIS.getUserById(teacherId)

        initToolBar()
        initStudentInfo()
        initViewPager()
    }

    // Inner, so it can read the activity's teacher and its string resources.
    inner class TeacherDetailPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            when (position) {
                0 -> {
                    val queryFilter = TimelineModel.TimelineTeacherQueryFilter()
                    // Limits the timeline to posts whose creator is this teacher.
                    queryFilter.created_by = teacher.id
                    return TimelineTeacherFragment.getInstance(false, queryFilter)
                }
                1 -> return TeacherArchiveFragment.getInstance(teacher.id)
                else -> return Fragment()
            }
        }

        private fun getInitWebHeader(): HashMap<String, String> {
            val headers = HashMap<String, String>()
            headers["userId"] = teacher.id.toString()
            headers["schoolId"] = UserService.THIS.getCurrentSchoolId().toString()
            return headers
        }

        override fun getPageTitle(position: Int): CharSequence {
            when (position) {
                0 -> return getString(R.string.teacher_info_published_feed)
                1 -> return getString(R.string.teacher_info_profile)
                else -> return ""
            }
        }

        /**
         * Must match the branches in getItem and getPageTitle; adding a page means updating all
         * three.
         */
        override fun getCount(): Int {
            return 2
        }
    }

    companion object {
        /**
         * Writes the same "teacher_id" key that onCreateView reads.
         */
        fun getIntent(context: Context, teacherId: Int): Intent {
            return Intent(context, TeacherInfoActivity::class.java).putExtra("teacher_id", teacherId)
        }
    }
}
