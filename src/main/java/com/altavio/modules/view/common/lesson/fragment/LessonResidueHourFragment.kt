/*
 * Shows a student's remaining lesson hours as a refreshable list under a summary header that holds
 * the hour count and the lesson names. LessonResidueHourPresenter does the fetching and calls back
 * into this fragment: onRefreshData and onLoadMoreData fill the list, while
 * notifyResidueLessonHour and notifyResidueLessons fill the header. The header is built lazily on
 * the first of those two calls, so its TextViews exist only from then on. Load-more starts
 * disabled and stays off until setLoadMoreEnable turns it on. Unlike the order list there is no
 * page counter, so the presenter is given only the two ids.
 */
package com.altavio.modules.view.common.lesson.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.altavio.R
import com.altavio.base.BaseLoadDataSupportFragment
import com.altavio.modules.pojo.lesson.ui.LessonResidueHourItem
import com.altavio.modules.view.common.lesson.adapter.LessonResidueHourAdapter
import com.altavio.modules.view.common.lesson.presenter.LessonResidueHourPresenter
import com.altavio.modules.view.common.lesson.ui.ILessonResidueHourView
import com.altavio.utils.DensityUtil
import com.altavio.utils.StringUtils
import com.altavio.views.CommonEmptyView
import com.altavio.views.IBackToContentTopView
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

class LessonResidueHourFragment :BaseLoadDataSupportFragment(),IBackToContentTopView,ILessonResidueHourView {

    private lateinit var adapter:LessonResidueHourAdapter
    /**
     * Assigned only in initAdapterHeader; reading it before then throws.
     */
    private lateinit var lessonHourText:TextView
    private lateinit var lessonNameText:TextView
    private lateinit var appHeaderTvName:TextView
    /**
     * Stays 0 when arguments are absent, and Bundle.getInt also gives 0 for a missing key.
     */
    private var studentId = 0
    private var schoolId = 0

    private lateinit var lessonResidueHourPresenter:LessonResidueHourPresenter

    override fun getLayout(): Int {
        return R.layout.lesson_residue_hour_layout
    }

    override fun onCreateView(container: View, bundle: Bundle?) {
        studentId = arguments?.getInt("student_id") ?: 0
        schoolId = arguments?.getInt("school_id") ?: 0

        lessonResidueHourPresenter = LessonResidueHourPresenter(this)
        adapter = LessonResidueHourAdapter(ArrayList())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        requireView().findViewById<RecyclerView>(R.id.lessonRvResidue).layoutManager = LinearLayoutManager(requireActivity(),LinearLayoutManager.VERTICAL,false)
        // A 1px line inset by 16dp separates the rows.
        requireView().findViewById<RecyclerView>(R.id.lessonRvResidue).addItemDecoration(
            HorizontalDividerItemDecoration.Builder(requireActivity())
                .margin(DensityUtil.dip2px(requireActivity(),16f))
                .size(1)
                .color(0x33818781)
                .build())
        requireView().findViewById<SwipeRefreshLayout>(R.id.lessonSrlRefresh)
            .setColorSchemeColors(ContextCompat.getColor(requireActivity(), R.color.baseColor))
        requireView().findViewById<SwipeRefreshLayout>(R.id.lessonSrlRefresh).setOnRefreshListener {
            lessonResidueHourPresenter.refreshLessonResidueHour(studentId,schoolId)
        }

        adapter.bindToRecyclerView(requireView().findViewById(R.id.lessonRvResidue))
        // Off until setLoadMoreEnable(true) is called, so the listener set below stays inactive
        // until then.
        adapter.setEnableLoadMore(false)
        adapter.setOnLoadMoreListener({
            lessonResidueHourPresenter.loadMoreLessonResidueHour(studentId,schoolId)
        },requireView().findViewById(R.id.lessonRvResidue))

        // Unlike the order list, no refresh starts here; the first fetch comes through loadData.
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Both notify methods call this, and the headerLayoutCount check makes the header get added
     * only once. The inflated views are kept in the lateinit fields for later updates.
     */
    private fun initAdapterHeader() {
        if(adapter.headerLayoutCount == 0) {
            // Inflated without a parent; addHeaderView attaches it to the list.
            val header = layoutInflater.inflate(R.layout.lesson_residue_hour_header_layout,null,false)
            lessonHourText = header.findViewById(R.id.lessonTvHour)
            lessonNameText = header.findViewById(R.id.lesson_lesson_name)
            appHeaderTvName = header.findViewById(R.id.appHeaderTvName)
            appHeaderTvName.text = getString(R.string.hint_lesson_residue_hours_elimination)
            adapter.addHeaderView(header)
        }
    }

    override fun notifyResidueLessonHour(hourCount:Int) {
        initAdapterHeader()
        // An hourCount of 12 shows the text "12".
        lessonHourText.text = hourCount.toString()
    }

    override fun notifyResidueLessons(lessons:String) {
        initAdapterHeader()
        // When StringUtils.isNotEmpty rejects the text, the name line is set to GONE, so it takes
        // no space in the header.
        if(StringUtils.isNotEmpty(lessons)) {
            lessonNameText.text = lessons
            lessonNameText.visibility = View.VISIBLE
        } else {
            lessonNameText.visibility = View.GONE
        }
    }

    override fun loadData() {
        autoRefresh()
    }

    /**
     * Only the list rows are replaced, so the header added by initAdapterHeader stays. The empty
     * view is toggled on the row count alone.
     */
    override fun onRefreshData(data: MutableList<LessonResidueHourItem>) {
        if(data.isEmpty()) {
            requireView().findViewById<CommonEmptyView>(R.id.emptyView).showEmpty(getString(R.string.common_empty_data), R.mipmap.icon_empty_bulletin)
        } else {
            requireView().findViewById<CommonEmptyView>(R.id.emptyView).hide()
        }
        adapter.replaceData(data)
    }

    override fun onLoadMoreData(data: MutableList<LessonResidueHourItem>) {
        adapter.addData(data)
    }

    override fun setLoadMoreEnable(enable: Boolean) {
        adapter.setEnableLoadMore(enable)
    }

    override fun setRefreshing(refreshing: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.lessonSrlRefresh)?.isRefreshing = refreshing
    }

    override fun loadMoreComplete() {
        adapter.loadMoreComplete()
    }

    /**
     * There is no page state to reset; the presenter is asked for a fresh result with the same two
     * ids.
     */
    override fun autoRefresh() {
        setRefreshing(true)
        lessonResidueHourPresenter.refreshLessonResidueHour(studentId,schoolId)
    }

    override fun onBackToContentTop() {
        requireView().findViewById<RecyclerView>(R.id.lessonRvResidue)?.smoothScrollToPosition(0)
    }

    companion object {
        fun getInstance(studentId:Int,schoolId:Int):LessonResidueHourFragment {
            val lessonResidueHourFragment = LessonResidueHourFragment()
            val bundle = Bundle()
            bundle.putInt("student_id",studentId)
            bundle.putInt("school_id",schoolId)
            lessonResidueHourFragment.arguments = bundle
            return lessonResidueHourFragment
        }
    }
}
