/*
 * Splits the app list into pages of up to eight apps, each page a TeacherAppsFragment built from
 * its own new sublist. Returning POSITION_NONE makes the pager recreate every page whenever it is
 * notified of a change.
 */
package com.altavio.modules.view.teacher.app.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.altavio.modules.pojo.app.TeacherApp
import com.altavio.modules.view.teacher.app.fragment.TeacherAppsFragment

class TeacherAppsPagerAdapter(fm: FragmentManager, val data: ArrayList<TeacherApp>) : FragmentStatePagerAdapter(fm) {

    private val PAGER_MAX_ITEM_COUNT = 8

    override fun getItem(position: Int): Fragment {
        val startIndex: Int = position * PAGER_MAX_ITEM_COUNT
        // Clamps to the last index: with 19 apps, page 2 spans 16..18, not 16..23.
        val endIndex: Int = if (data.size - 1 < (position * PAGER_MAX_ITEM_COUNT + PAGER_MAX_ITEM_COUNT - 1)) {
            data.size - 1
        } else {
            (position * PAGER_MAX_ITEM_COUNT + PAGER_MAX_ITEM_COUNT - 1)
        }
        val list = mutableListOf<TeacherApp>()
        for (index in startIndex..endIndex) {
            list.add(data[index])
        }
        return TeacherAppsFragment.get(list as ArrayList<TeacherApp>)
    }

    override fun getCount(): Int {
        // Rounds up: 19 apps give 18/8+1 = 3 pages, and an empty list gives -1/8+1 = 1 page whose
        // range 0..-1 is empty.
        val pageCount: Int = (data.size - 1) / PAGER_MAX_ITEM_COUNT + 1
        return pageCount
    }

    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

}
