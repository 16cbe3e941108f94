/*
 * Shows a teacher's absence requests in two swipeable tabs, pending first and processed second,
 * each backed by an AbsenceTeacherListFragment built once in onCreateView. The inner PagerAdapter
 * maps pager positions to those two fragments and takes its titles from mTabList, so the list
 * order and the getItem mapping must stay in step. A tab listener keeps only the selected tab's
 * label bold. An EventBus subscription, registered in onCreateView and dropped in onDestroy,
 * refreshes the processed list whenever an absence is handled.
 */
package com.altavio.modules.view.teacher.message.activity

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.google.android.material.tabs.TabLayout
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.constant.C
import com.altavio.modules.event.message.MessageTeacherProcessAbsenceEvent
import com.altavio.modules.view.common.absence.fragment.AbsenceTeacherListFragment

import kotlinx.android.synthetic.main.teacher_message_absence_activity_layout.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TeacherMessageAbsenceActivity : BaseHeadActivity() {
    private lateinit var mNotProcessedFragment: AbsenceTeacherListFragment
    private lateinit var mHasBeenProcessedFragment: AbsenceTeacherListFragment
    private lateinit var mTabList: MutableList<String>
    /**
     * Index of the tab whose label is currently bold; it starts at 0 to match the pager opening on
     * its first page.
     */
    private var mSelectTabPosition = 0

    companion object {
        /**
         * Opens the screen; itemPosition is stored under the "item_position" extra.
         */
        fun start(context: Context, itemPosition: Int) {
            val intent = Intent(context, TeacherMessageAbsenceActivity::class.java)
            intent.putExtra("item_position", itemPosition)
            context.startActivity(intent)
        }
    }

    override fun getLayout(): Int = R.layout.teacher_message_absence_activity_layout

    override fun getHeadTitle(): Int = R.string.absent

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        // Guarded because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        toolBar?.setNavigationIcon(R.mipmap.icon_back_green_new)
        getToolbar()?.setNavigationOnClickListener { finish() }
        mTabList = mutableListOf(getString(R.string.hint_not_processed), getString(R.string.hint_has_been_processed))
        mNotProcessedFragment = AbsenceTeacherListFragment.getInstanceByStatus(0, "pending")
        mHasBeenProcessedFragment = AbsenceTeacherListFragment.getInstanceByStatus(1, C.Absence.STATUS_COMPLETE)
        viewPager.adapter = PagerAdapter(supportFragmentManager)
        tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {}

            override fun onTabUnselected(p0: TabLayout.Tab?) {}

            override fun onTabSelected(p0: TabLayout.Tab?) {
                // Assumes the TabLayout's first child holds one LinearLayout per tab, with its
                // TextView at child index 1; the previously selected label is reset before
                // mSelectTabPosition moves.
                var linearLayout = tab.getChildAt(0) as ViewGroup
                var tabView = linearLayout.getChildAt(mSelectTabPosition) as LinearLayout
                var textView = tabView.getChildAt(1) as TextView
                textView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)

                mSelectTabPosition = tab.selectedTabPosition
                linearLayout = tab.getChildAt(0) as ViewGroup
                tabView = linearLayout.getChildAt(mSelectTabPosition) as LinearLayout
                textView = tabView.getChildAt(1) as TextView
                textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
        })
        tab.setupWithViewPager(viewPager)
        viewPager.currentItem = 0
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun processAbsenceEvent(@Suppress("UNUSED_PARAMETER") event: MessageTeacherProcessAbsenceEvent) {
        // The event's fields are ignored; any processed absence simply reloads the processed list.
        mHasBeenProcessedFragment.autoRefresh()
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    inner class PagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Position 1 is the processed list; 0 and any other index fall back to the pending list.
         */
        override fun getItem(index: Int): Fragment {
            return when (index) {
                1 -> mHasBeenProcessedFragment
                else -> mNotProcessedFragment
            }
        }

        /**
         * Two pages, one per entry of mTabList.
         */
        override fun getCount() = mTabList.size

        override fun getPageTitle(position: Int): CharSequence? = mTabList[position]

    }
}
