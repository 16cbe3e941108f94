/*
 * Shows a teacher's detail screen for one student. onCreateView reads the student id from the
 * launching intent, loads that student from OrgCache into the lateinit student field, then builds
 * the collapsing header, the avatar and name row, and a four-page tab pager. The pager adapter is
 * an inner class, so each page factory reads student from the activity, and student must be
 * assigned before the adapter builds any page. Each tab selection is reported as a counted
 * statistic event tied to its position.
 */
package com.altavio.modules.view.teacher.student.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.cache.UserCache
import com.altavio.modules.network.model.TimelineModel
import com.altavio.modules.pojo.org.User
import com.altavio.modules.view.common.timeline.fragment.TimelineTeacherFragment
import com.altavio.modules.view.common.webview.CommonWebFragment
import com.altavio.modules.view.teacher.student.fragment.StudentArchiveFragment
import com.altavio.modules.view.teacher.student.fragment.StudentAttendanceFragment
import com.altavio.utils.statistic.statisticCountEvent

class TeacherStudentDetailActivity: BaseHeadActivity(){

    companion object {
        /**
         * Stores the id under "child_id", the same key onCreateView reads back, so starting the
         * activity through this keeps the key in step.
         */
        fun getIntent(context: Context, childId: Int): Intent = Intent(context, TeacherStudentDetailActivity::class.java).putExtra("child_id", childId)
    }

    /**
     * Assigned in onCreateView before any init step runs. The header, the title listener and every
     * pager page read it, and reading it earlier throws.
     */
    lateinit var student: User

    override fun getLayout(): Int = R.layout.student_detail_layout

    /**
     * Positions 0 to 3 line up across getItem, getPageTitle and the statistics switch in
     * initViewPager, so adding or reordering a page means changing all three together.
     */
    inner class TeacherStudentDetailPagerAdapter(fm: FragmentManager): FragmentPagerAdapter(fm){

        override fun getCount(): Int = 4

        /**
         * Each page is built from student.id. Position 1 wraps the id in a teacher timeline
         * filter, and position 3 formats it into the web page address.
         */
        override fun getItem(index: Int): Fragment = when(index){
            0 -> StudentArchiveFragment.getInstance(student.id)

            1 -> {
                val filter = TimelineModel.TimelineTeacherQueryFilter()
                filter.student_id = student.id
                TimelineTeacherFragment.getInstance(false, filter)
            }

            2 -> {
                StudentAttendanceFragment.getInstance(student.id)
            }

            3 -> {
                val url = "https://app.school-portal.example/h/analysis-checkinout/%s/?show_month=true&show_week=true"
                CommonWebFragment.getInstance(String.format(url, student.id), initHeader())
            }

            else -> Fragment()
        }

        override fun getPageTitle(position: Int): CharSequence? = when(position){
            0 -> getString(R.string.student_info_profile)

            1 -> getString(R.string.student_info_story)

            2 -> getString(R.string.student_info_attendance)

            3 -> getString(R.string.student_info_analysis)

            else -> ""
        }

        /**
         * Headers passed to the web page: the current school from UserCache and the student's id
         * as text.
         */
        private fun initHeader(): HashMap<String, String> = HashMap<String, String>().apply {
            put("schoolid", UserCache.THIS.getCurrentSchool())
            put("userid", student.id.toString())
        }
    }

    private fun initStudentInfo(){
        student.displayUserAvatar(findViewById<ImageView>(R.id.studentIvAvatar))

        findViewById<TextView>(R.id.studentTvName).text = student.childName

        // Any gender value other than exactly "male" picks the female icon.
        val resId = if("male" == student.gender) R.mipmap.icon_gender_male else R.mipmap.icon_gender_female

        // The icon goes on the end side of the name, since the arguments are start, top, end,
        // bottom.
        findViewById<TextView>(R.id.studentTvName).setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,resId,0)

    }

    private fun initToolBar(){
        findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout).setExpandedTitleColor(Color.TRANSPARENT)
        toolbar.setTitleTextColor(Color.WHITE)
        findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout).setCollapsedTitleTextColor(Color.WHITE)
        // Blank while expanded. The offset listener swaps in the student's name only when the bar
        // is fully collapsed.
        findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout).title =  " "

        findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener{

            private var isShow = true

            private var scrollRange = -1

            // verticalOffset runs from 0 when expanded down to minus totalScrollRange when
            // collapsed. With a range of 300, an offset of -300 sums to 0 and shows the name. Any
            // other offset blanks the title once, and isShow stops the blanking from repeating on
            // every scroll step.
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {

                // The range is read on the first callback and cached for all later ones.
                if (scrollRange == -1)
                    scrollRange = appBarLayout.totalScrollRange

                // Fully collapsed: show the student's name in the toolbar
                if (scrollRange + verticalOffset == 0){

                    findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout).title = student.name
                    isShow = true

                }else if(isShow){

                    findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout).title =  " "
                    isShow = false
                }
            }
        })
    }

    private fun initViewPager(){
        // A limit of 3 with four pages keeps every page alive once created, so switching tabs does
        // not rebuild them.
        findViewById<ViewPager>(R.id.studentVpPager).offscreenPageLimit = 3
        findViewById<ViewPager>(R.id.studentVpPager).adapter = TeacherStudentDetailPagerAdapter(supportFragmentManager)
        findViewById<TabLayout>(R.id.studentTab).setupWithViewPager(findViewById(R.id.studentVpPager))
        findViewById<ViewPager>(R.id.studentVpPager).currentItem = 0
        findViewById<TabLayout>(R.id.studentTab).addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Reads the position from the tab layout rather than from the tab argument. The
                // positions match the adapter's pages.
                when(findViewById<TabLayout>(R.id.studentTab).selectedTabPosition){
                    0 -> {
                        statisticCountEvent("studentProfile_view")
                    }
                    1 -> {
                        statisticCountEvent("studentStory_view")
                    }
                    2 -> {
                        statisticCountEvent("studentAttendance_view")
                    }
                    3 -> {
                        statisticCountEvent("studentAnalysis_view")
                    }
                    else -> {

                    }
                }
            }

        })
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {

        // Falls back to 0 when the extra is absent.
        val stuId = intent.getIntExtra("child_id", 0)

        student = OrgCache.THIS.getUserById(stuId)

        // student is set above because each of these steps reads it.
        initToolBar()

        initStudentInfo()

        initViewPager()
    }

    override fun getHeadTitle(): Int = 0
}
