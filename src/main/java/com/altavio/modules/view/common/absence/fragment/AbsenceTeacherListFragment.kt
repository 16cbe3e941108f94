/*
 * Shows a teacher's list of absence requests, filtered by expiry and by status, class or student,
 * with pull-to-refresh, paging and approve or reject actions per row. One of the factories stores
 * the filter in the arguments, onAttach copies it into fields, and every refresh or load-more
 * passes those fields to AbsencePresenter. The presenter answers through the IAbsenceView methods,
 * which fill, extend or page the adapter and toggle the empty view. Approving or rejecting goes
 * from the adapter callback to the presenter and comes back through notifyAbsence. EventBus events
 * from elsewhere trigger a delayed refresh or a redraw of existing rows.
 */
package com.altavio.modules.view.common.absence.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.altavio.MainApplication
import com.altavio.R
import com.altavio.base.BaseActivity
import com.altavio.base.BaseLoadDataSupportFragment
import com.altavio.common.EventMessage
import com.altavio.modules.event.message.MessageTeacherProcessAbsenceEvent
import com.altavio.modules.event.message.RefreshTeacherAbsenceDataListEvent
import com.altavio.modules.pojo.absence.response.Absence
import com.altavio.modules.pojo.absence.ui.AbsenceLessonItem
import com.altavio.modules.pojo.absence.ui.AbsenceNormalItem
import com.altavio.modules.view.common.absence.adapter.AbsenceTeacherListAdapter
import com.altavio.modules.view.common.absence.presenter.AbsencePresenter
import com.altavio.modules.view.common.absence.ui.IAbsenceView
import com.altavio.utils.DensityUtil
import com.altavio.views.CommonEmptyView
import com.altavio.views.IBackToContentTopView
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AbsenceTeacherListFragment : BaseLoadDataSupportFragment(), IAbsenceView,
        AbsenceTeacherListAdapter.AbsenceHandlerCallback, IBackToContentTopView {
    companion object {
        /**
         * 根据状态筛选
         */
        fun getInstanceByStatus(isExpired: Int, statuses: String) =
                AbsenceTeacherListFragment().apply {
                    // Each factory sets is_expired plus one filter key; onAttach falls back to 0
                    // or an empty string for the others, so getInstanceByClassId(5, 1) queries
                    // with expired 1, class 5, student 0 and statuses "".
                    arguments = Bundle().apply {
                        putInt("is_expired", isExpired)
                        putString("statuses", statuses)
                    }
                }

        /**
         * 班级
         */
        fun getInstanceByClassId(classId: Int, isExpired: Int) =
                AbsenceTeacherListFragment().apply {
                    arguments = Bundle().apply {
                        putInt("is_expired", isExpired)
                        putInt("class_id", classId)
                    }
                }

        /**
         * 学生
         */
        fun getInstanceByStudentId(studentId: Int, isExpired: Int) =
                AbsenceTeacherListFragment().apply {
                    arguments = Bundle().apply {
                        putInt("is_expired", isExpired)
                        putInt("student_id", studentId)
                    }
                }
    }

    /**
     * These four filter values are set once in onAttach and passed unchanged to every
     * refreshAbsence and loadMoreAbsence call.
     */
    private var mIsExpired: Int = 0
    private var mClassId: Int = 0
    private var mStudentId: Int = 0

    private var mStatuses: String = ""

    /**
     * Both are lateinit: the presenter is built in onCreateView and the adapter in
     * initAbsentAdapter, and reading either earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mAbsencePresenter: AbsencePresenter
    private lateinit var mAbsenceTeacherAdapter: AbsenceTeacherListAdapter

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userCacheRefresh(eventMessage: EventMessage<*>) {
        // Only the "cache.user.refresh" action is handled; each row of the two known item types
        // re-runs convert(), other rows are skipped, and then every row is redrawn.
        if ("cache.user.refresh" == eventMessage.action) {
            mAbsenceTeacherAdapter.data.forEach {
                if (it is AbsenceNormalItem) {
                    it.convert()
                } else if (it is AbsenceLessonItem) {
                    it.convert()
                }
            }
            mAbsenceTeacherAdapter.notifyDataSetChanged()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshEvent(refreshTeacherAbsenceDataListEvent: RefreshTeacherAbsenceDataListEvent) {
        // The refresh is posted 100 ms later on the main thread, and the view check skips it if
        // the view is gone by then, since the subscription lasts until onDestroy.
        Handler().postDelayed({
            if (view != null) {
                autoRefresh()
            }
        }, 100)
    }

    override fun getLayout(): Int {
        return R.layout.absent_list_layout
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // getInt without a default already yields 0 when the key is absent.
        mIsExpired = arguments?.getInt("is_expired") ?: 0
        mClassId = arguments?.getInt("class_id", 0) ?: 0
        mStudentId = arguments?.getInt("student_id", 0) ?: 0
        mStatuses = arguments?.getString("statuses", "") ?: ""
    }

    private fun initEmptyView(): CommonEmptyView {
        return CommonEmptyView(activity)
    }

    private fun initAbsentAdapter() {
        mAbsenceTeacherAdapter = AbsenceTeacherListAdapter(ArrayList())
        // Needs the view to exist, so this may only run from onViewCreated or later.
        mAbsenceTeacherAdapter.bindToRecyclerView(view!!.findViewById(R.id.absentRvList))
        // Paging starts off; the presenter turns it on through setLoadMoreEnable once it knows
        // more pages exist.
        mAbsenceTeacherAdapter.setEnableLoadMore(false)
        mAbsenceTeacherAdapter.setAbsenceHandlerCallback(this)
        // Scrolling to the end asks the presenter for the next page with the same filter; the
        // result arrives in onLoadMoreData.
        mAbsenceTeacherAdapter.setOnLoadMoreListener({
            mAbsencePresenter.loadMoreAbsence(mIsExpired, mClassId, mStudentId, mStatuses)
        }, view!!.findViewById(R.id.absentRvList))
    }


    override fun onCreateView(contentView: View, savedInstanceState: Bundle?) {
        // EventBus throws if the same subscriber registers twice, so registration is guarded for
        // repeated calls.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        mAbsencePresenter = AbsencePresenter(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.view!!.findViewById<SwipeRefreshLayout>(R.id.absentSrlRefresh).setColorSchemeColors(ContextCompat.getColor(MainApplication.getInstance().applicationContext, R.color.baseColor))
        this.view!!.findViewById<SwipeRefreshLayout>(R.id.absentSrlRefresh).setOnRefreshListener { autoRefresh() }

        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        this.view!!.findViewById<RecyclerView>(R.id.absentRvList).layoutManager = layoutManager
        this.view!!.findViewById<RecyclerView>(R.id.absentRvList).addItemDecoration(HorizontalDividerItemDecoration.Builder(activity).color(Color.TRANSPARENT).size(DensityUtil.dip2px(activity, 12f)).build())

        initAbsentAdapter()
        // onVisible is called once setup is complete, because the adapter and presenter must exist
        // before any load.
        onVisible()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering only here means events can still arrive after the view is destroyed.
        EventBus.getDefault().unregister(this)
    }


    override fun onAbsentApprove(position: Int, absence: Absence) {
        // The row position travels with the request so that notifyAbsence can remove that row once
        // the presenter confirms.
        mAbsencePresenter.approveAbsence(position, absence.id, absence.obj_label)
    }

    override fun onAbsentDisapprove(position: Int, absence: Absence) {
        mAbsencePresenter.disapproveAbsence(position, absence.id, absence.obj_label)
    }

    //审批了一条请假（同意或者拒绝）之后，移除该条并发送处理事件
    override fun notifyAbsence(position: Int, absence: Absence) {
        // Removes the handled row by the position passed back from the presenter, then tells other
        // subscribers that an absence was processed.
        mAbsenceTeacherAdapter.remove(position)
        EventBus.getDefault().post(MessageTeacherProcessAbsenceEvent())
    }

    override fun getBaseActivity(): BaseActivity {
        return activity as BaseActivity
    }

    override fun loadData() {
        autoRefresh()
    }

    override fun onRefreshData(data: List<MultiItemEntity>) {
        // With no data only the list is hidden and the empty hint shown; the adapter's rows stay
        // as they were.
        if (data.isEmpty()) {
            showEmpty()
        } else {
            hideEmpty()
            // A refresh replaces all rows, and loadMoreComplete resets the paging footer so a new
            // page can be requested.
            mAbsenceTeacherAdapter.replaceData(data)
            mAbsenceTeacherAdapter.loadMoreComplete()
        }
    }

    override fun onLoadMoreData(data: List<MultiItemEntity>) {
        // Appends the next page after the rows already shown.
        mAbsenceTeacherAdapter.addData(data)
    }

    override fun setLoadMoreEnable(enable: Boolean) {
        mAbsenceTeacherAdapter.setEnableLoadMore(enable)
    }

    override fun loadMoreComplete() {
        mAbsenceTeacherAdapter.loadMoreComplete()
    }

    override fun loadMoreEnd() {
        mAbsenceTeacherAdapter.loadMoreEnd()
    }

    override fun setRefreshing(refreshing: Boolean) {
        // The refresh layout is looked up by id on every call.
        view!!.findViewById<SwipeRefreshLayout>(R.id.absentSrlRefresh)?.apply { isRefreshing = refreshing }
    }

    override fun autoRefresh() {
        // The spinner is shown before the request starts, and the list is filled later through
        // onRefreshData.
        setRefreshing(true)
        mAbsencePresenter.refreshAbsence(mIsExpired, mClassId, mStudentId, mStatuses)
    }

    private fun showEmpty() {
        // Views are changed only while the fragment has an activity, which getString also needs.
        activity?.let {
            view!!.findViewById<RecyclerView>(R.id.absentRvList)?.visibility = View.GONE
            view!!.findViewById<CommonEmptyView>(R.id.emptyLayout)?.setBackgroundColor(ContextCompat.getColor(MainApplication.getInstance().applicationContext, R.color.white))
            view!!.findViewById<CommonEmptyView>(R.id.emptyLayout)?.showEmpty(getString(R.string.hint_empty_not_absence_record), R.mipmap.icon_message_empty_new)
        }
    }

    private fun hideEmpty() {
        activity?.let {
            view!!.findViewById<RecyclerView>(R.id.absentRvList)?.visibility = View.VISIBLE
            view!!.findViewById<CommonEmptyView>(R.id.emptyLayout)?.hide()
        }
    }

    override fun onBackToContentTop() {
        //返回顶部
        view!!.findViewById<RecyclerView>(R.id.absentRvList)?.smoothScrollToPosition(0)
    }


}
