/*
 * Pages through recent lessons, inflating a new view for each page instead of recycling views. An
 * empty list still yields one placeholder page whose tap opens the teacher's full timetable.
 * Otherwise each page shows one item's time, title and date, and a tap opens that lesson's detail.
 * Every page reports the same statistics event on click.
 */
package com.altavio.modules.view.common.lesson.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.altavio.R
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.pojo.lesson.ui.LessonPagerItem
import com.altavio.modules.service.UserService
import com.altavio.modules.view.common.lesson.activity.LessonInfoActivity
import com.altavio.modules.view.common.lesson.activity.LessonTableWithTeacherActivity
import com.altavio.utils.statistic.statisticCountEvent

class LessonSimpleItemPagerAdapter(val items: List<LessonPagerItem>) : PagerAdapter() {


    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The inflated view itself is the key object that instantiateItem returns.
        return view == `object`
    }

    override fun getCount(): Int {
        // Returning 1 for an empty list keeps a single placeholder page; for example, 0 items
        // gives 1 page and 3 items give 3.
        return if (items.isEmpty()) 1 else items.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The view is inflated without a parent and attached to the container further down.
        val view = LayoutInflater.from(container.context).inflate(R.layout.lesson_item_layout, null)

        val lessonTvTime = view?.findViewById<TextView>(R.id.lessonTvTime)!!
        val lessonTvName = view?.findViewById<TextView>(R.id.lessonTvName)!!
        val lessonTvDate = view?.findViewById<TextView>(R.id.lessonTvDate)!!
        val lessonInfoLayout = view?.findViewById<LinearLayout>(R.id.lessonInfoLayout)!!
        val lessonTvMore = view?.findViewById<TextView>(R.id.lessonTvMore)!!

        // The parent of lessonTvMore is shown as the placeholder, while the lesson info is hidden.
        if (items.isEmpty()) {//no schedule
            lessonTvMore.parent.let {
                (it as ViewGroup).visibility = View.VISIBLE
            }

            lessonInfoLayout.visibility = View.GONE

            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(clickedView: View?) {
                    statisticCountEvent(container.context, "LessonsRecently_click")

                    val myProfile = OrgCache.THIS.myProfile
                    // If no profile is cached, the user id falls back to 0.
                    LessonTableWithTeacherActivity.startActivity(container.context, myProfile?.id ?: 0, UserService.THIS.currentSchoolId)
                }
            })

        } else {

            lessonTvMore.parent.let {
                (it as ViewGroup).visibility = View.GONE
            }


            lessonInfoLayout.visibility = View.VISIBLE

            // position is within bounds here, because with a non-empty list getCount equals
            // items.size.
            val item = items[position]

            lessonInfoLayout.visibility = View.VISIBLE
            lessonTvTime.text = item.timeRange
            lessonTvName.text = item.title
            lessonTvDate.text = item.date
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(clickedView: View?) {
                    statisticCountEvent(container.context,"LessonsRecently_click")
                    // The item is looked up again when the click happens, using the position
                    // captured when the page was built.
                    val item = items[position]
                    LessonInfoActivity.openLessonInfoActivity(container.context, item.id)
                }
            })
        }
        // The page must be added to the container before its view is returned as the key.
        container.addView(view)
        return view;
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The key is the page view itself, so removing it takes the page off the screen.
        container.removeView(`object` as View)
    }

    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so pages pick
        // up changed items or the switch between empty and non-empty.
        return POSITION_NONE
    }

}
