/*
 * Shows a student's lesson order records as a pull-to-refresh list that pages in more rows as the
 * user scrolls. The fragment sets up the RecyclerView, the adapter and the SwipeRefreshLayout,
 * then hands every fetch to LessonOrderRecordPresenter, which reports back through the
 * ILessonOrderRecordView callbacks below. A refresh resets page to 1 and each delivered batch
 * moves it forward, so load-more asks for the next page. For example, a refresh delivers page 1,
 * page becomes 2, and the next scroll requests page 2.
 */
package com.altavio.modules.view.common.lesson.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.altavio.R
import com.altavio.base.BaseLoadDataSupportFragment
import com.altavio.modules.pojo.lesson.ui.LessonOrderRecordItem
import com.altavio.modules.view.common.lesson.adapter.LessonOrderRecordItemAdapter
import com.altavio.modules.view.common.lesson.presenter.LessonOrderRecordPresenter
import com.altavio.modules.view.common.lesson.ui.ILessonOrderRecordView
import com.altavio.utils.DensityUtil
import com.altavio.views.CommonEmptyView
import com.altavio.views.IBackToContentTopView
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

class LessonOrderRecordFragment:BaseLoadDataSupportFragment(),ILessonOrderRecordView,IBackToContentTopView {

    private lateinit var adapter:LessonOrderRecordItemAdapter
    private lateinit var lessonOrderRecordPresenter:LessonOrderRecordPresenter
    /**
     * Null when the fragment was built without arguments, as the no-argument getInstance does; the
     * null is passed to the presenter as is.
     */
    var studentId:Int? = null
    var schoolId:Int? = null
    /**
     * The next page number to request on load-more; it is reset to 1 before any refresh and
     * advanced only when data arrives.
     */
    private var page = 1

    override fun getLayout(): Int {
        return R.layout.lesson_order_record_layout
    }

    /**
     * Creates the presenter and the adapter before onViewCreated, which uses both; the lateinit
     * fields throw if they are touched earlier. Bundle.getInt yields 0 for a missing key.
     */
    override fun onCreateView(container: View, bundle: Bundle?) {
        studentId = arguments?.getInt("student_id")
        schoolId = arguments?.getInt("school_id")
        lessonOrderRecordPresenter = LessonOrderRecordPresenter(this)
        adapter = LessonOrderRecordItemAdapter(ArrayList())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.lessonRvOrderRecord).layoutManager = LinearLayoutManager(requireActivity(),LinearLayoutManager.VERTICAL,false)
        // The transparent divider acts as an 8dp gap between rows.
        requireView().findViewById<RecyclerView>(R.id.lessonRvOrderRecord).addItemDecoration(
            HorizontalDividerItemDecoration.Builder(requireActivity())
                .color(Color.TRANSPARENT)
                .size(DensityUtil.dip2px(requireActivity(),8f))
                .build())

        requireView().findViewById<SwipeRefreshLayout>(R.id.lessonSrlRefresh)
            .setColorSchemeColors(ContextCompat.getColor(requireActivity(), R.color.baseColor))
        requireView().findViewById<SwipeRefreshLayout>(R.id.lessonSrlRefresh).setOnRefreshListener {
            // Reset here so that once the refresh result advances it, the next load-more asks for
            // page 2.
            page = 1
            lessonOrderRecordPresenter.refreshOrders(studentId,schoolId)
        }

        // Binding first gives the adapter its RecyclerView, which setOnLoadMoreListener then
        // watches for the end of the list.
        adapter.bindToRecyclerView(requireView().findViewById(R.id.lessonRvOrderRecord))
        adapter.setOnLoadMoreListener({
            lessonOrderRecordPresenter.loadMoreOrders(page,studentId,schoolId)
        },requireView().findViewById(R.id.lessonRvOrderRecord))

        // Called after the views are set up; autoRefresh then shows the spinner and fetches page
        // 1.
        super.onViewCreated(view, savedInstanceState)

        autoRefresh()
    }

    override fun loadData() {
       autoRefresh()
    }

    override fun onRefreshData(data: MutableList<LessonOrderRecordItem>) {
        if(data.isEmpty()) {
            requireView().findViewById<CommonEmptyView>(R.id.emptyView).showEmpty(getString(R.string.hint_empty_lesson_order_record), R.mipmap.bg_empty_lesson_order_record)
        } else {
            requireView().findViewById<CommonEmptyView>(R.id.emptyView).hide()
        }
        // Advanced even when the list is empty, so page is 2 after any refresh.
        page ++
        adapter.replaceData(data)
    }

    override fun onLoadMoreData(data: MutableList<LessonOrderRecordItem>) {
        // addData appends the batch, keeping the rows from earlier pages.
        page ++
        adapter.addData(data)
    }

    override fun setLoadMoreEnable(enable: Boolean) {
        adapter.setEnableLoadMore(enable)
    }

    override fun setRefreshing(refreshing: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.lessonSrlRefresh).isRefreshing = refreshing
    }

    override fun loadMoreComplete() {
        adapter.loadMoreComplete()
    }

    override fun autoRefresh() {
        page = 1
        setRefreshing(true)
        lessonOrderRecordPresenter.refreshOrders(studentId,schoolId)
    }

    override fun onBackToContentTop() {
        requireView().findViewById<RecyclerView>(R.id.lessonRvOrderRecord)?.smoothScrollToPosition(0)
    }

    companion object {
        fun getInstance():LessonOrderRecordFragment {
            return LessonOrderRecordFragment()
        }

        /**
         * onCreateView reads these arguments back under the same keys.
         */
        fun getInstance(studentId:Int,schoolId:Int):LessonOrderRecordFragment {
            val lessonOrderRecordFragment = LessonOrderRecordFragment()
            val bundle = Bundle()
            bundle.putInt("student_id",studentId)
            bundle.putInt("school_id",schoolId)
            lessonOrderRecordFragment.arguments = bundle
            return lessonOrderRecordFragment
        }
    }
}
