/*
 * Shows a paged list of notifications for one target type, with pull-to-refresh and load-more
 * paging. onViewCreated reads the target type, builds the list and refresh control, then starts a
 * refresh; loadNotificationData fetches a page, and its callback sends page 1 to refreshComplete
 * or the empty view and later pages to loadMoreComplete. mNotificationData and mCurrentPage are
 * shared by every step, and refresh and load-more switch each other off while one is running.
 * Build instances with getInstance so the target type argument is present.
 */
package com.altavio.modules.view.common.notification.fragment

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.altavio.R
import com.altavio.base.BaseSupportFragment
import com.altavio.constant.C
import com.altavio.modules.cache.UserCache
import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.notification.NotificationData
import com.altavio.modules.service.NotificationService
import com.altavio.modules.view.common.notification.adapter.PendingNotificationAdapter
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils
import com.thefinestartist.utils.content.ContextUtil
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import kotlinx.android.synthetic.main.notification_system_fragment_layout.*

import retrofit2.Call
import retrofit2.Response

class NotificationSystemFragment : BaseSupportFragment(), BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * One instance for the fragment's life, created in initRecyclerView and cleared and refilled
     * in place rather than replaced, so the adapter (given it via setNotificationData) and the
     * notificationData getter keep seeing the same object.
     */
    lateinit var mNotificationData: NotificationData

    /**
     * Page of the latest request. onRefresh resets it to 1 and onLoadMoreRequested raises it, and
     * the success callback reads it to decide between replacing and appending.
     */
    var mCurrentPage = 1

    private var mTargetType = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Empty when the fragment was not built by getInstance, in which case loadNotificationData
        // returns before sending any request.
        mTargetType = arguments?.getString("target_type", "") ?: ""
        initRecyclerView()
        initSwipeRefresh()
        autoRefresh()
    }

    override fun onCreateView(container: View?, bundle: Bundle?) {}

    override fun getLayout(): Int {
        return R.layout.notification_system_fragment_layout
    }

    lateinit var mAdapter: PendingNotificationAdapter

    lateinit var mLayoutManager: LinearLayoutManager

    private fun initRecyclerView() {
        // Must run before autoRefresh, because refresh and the callbacks use these lateinit
        // fields.
        mNotificationData = NotificationData.create()
        // 设置recyclerView 布局管理器为1列，垂直方向
        mLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        mRecyclerView.layoutManager = mLayoutManager
        mRecyclerView.addItemDecoration(HorizontalDividerItemDecoration.Builder(activity)
                .color(Color.parseColor("#D9D9D9")).margin(12, 12).size(1).build())

        mAdapter = PendingNotificationAdapter(activity, mNotificationData.notifications)
        mAdapter.setNotificationData(mNotificationData)
        mAdapter.bindToRecyclerView(mRecyclerView)
        // Passing the RecyclerView lets the adapter call onLoadMoreRequested when the list is
        // scrolled near its end.
        mAdapter.setOnLoadMoreListener(this, mRecyclerView)
    }

    private fun initSwipeRefresh() {
        mRefreshLayout?.setColorSchemeColors(ContextUtil.getColor(R.color.baseColor))
        mRefreshLayout?.setOnRefreshListener(this)
    }

    /**
     * 自动刷新
     */
    private fun autoRefresh() {
        mLayoutManager.scrollToPositionWithOffset(0, 0)
        onRefresh()
    }

    override fun onRefresh() {
        // Load-more is off while page 1 loads, so a load-more request cannot change mCurrentPage
        // during the refresh.
        mAdapter.setEnableLoadMore(false)
        mCurrentPage = 1
        mRefreshLayout?.isRefreshing = true
        // 加载数据
        loadNotificationData(mCurrentPage, mTargetType)
    }

    /**
     * 加载信息
     *
     * @param page 当前页码
     * @param targetType
     */
    private fun loadNotificationData(page: Int, targetType: String) {
        if (StringUtils.isEmpty(targetType)) return

        // The parent role sends school id 0. Other roles send the cached current school.
        val schoolId = if (LetuUtils.isCurrentBuildRoleParent()) 0 else UserCache.THIS.getCurrentSchoolId()

        NotificationService.THIS.getNotification(page, schoolId, targetType)
                .subscribe(object : DataCallback<NotificationData>() {
                    override fun successful(data: NotificationData?, response: Response<*>?) {
                        // Reads the field when the response arrives, not the page that was
                        // requested.
                        if (mCurrentPage == 1) {
                            // A zero total on the first page shows the empty view instead of
                            // replacing the list.
                            if (data != null && data.count == 0) {
                                mRefreshLayout?.isRefreshing = false
                                showEmpty()
                            } else {
                                // 刷新完成
                                if (data != null) {
                                    refreshComplete(data)
                                }
                            }
                        } else {
                            if (data != null) {
                                loadMoreComplete(data)
                            }
                        }
                    }

                    override fun failed(message: String?, call: Call<NotificationData>?) {
                        stop()
                        if (message != null) {
                            showToast(message)
                        }
                    }
                })
    }

    /**
     * 刷新完成
     */
    private fun refreshComplete(notificationData: NotificationData) {
        mEmptyView?.hide()
        // The list is emptied and refilled in place so other holders of mNotificationData stay in
        // sync.
        NotificationData.clear(mNotificationData)

        mNotificationData.addAll(notificationData)

        mAdapter.setNewData(mNotificationData.notifications)

        mRefreshLayout?.isRefreshing = false
        // count is the total on the server, so a total no larger than one page means everything is
        // already shown.
        if (notificationData.count <= C.Page.PAGE_SIZE) {
            mAdapter.loadMoreEnd()
        } else {
            mAdapter.setEnableLoadMore(true)
        }
        // Scrolls to the top 300 ms later, once the new data has been laid out.
        Handler().postDelayed({ mLayoutManager.scrollToPositionWithOffset(0, 0) }, 300)
    }

    override fun onLoadMoreRequested() {
        // 如果当前显示的条目大于总条目，则显示没有更多数据
        // 否则加载下一页数据
        if (mNotificationData.count <= mCurrentPage * C.Page.PAGE_SIZE) {
            mAdapter.loadMoreEnd()
            mAdapter.setEnableLoadMore(false)
            mRefreshLayout?.setEnabled(true)
        } else {
            // Pull-to-refresh is off while the next page loads. loadMoreComplete or stop turns it
            // back on.
            mRefreshLayout?.isEnabled = false
            mAdapter.setEnableLoadMore(true)
            // Raised before the request so the callback sees a page above 1 and appends.
            mCurrentPage++
            loadNotificationData(mCurrentPage, mTargetType)
        }
    }

    /**
     * 加载更多完成
     */
    private fun loadMoreComplete(notificationData: NotificationData) {
        // The adapter receives the new items directly, and mNotificationData is updated through
        // addAllExceptNotification.
        mAdapter.addData(notificationData.notifications)

        mNotificationData.addAllExceptNotification(notificationData)

        // Same page arithmetic as onLoadMoreRequested: loaded pages times page size, compared with
        // the total.
        val curLoadCount = C.Page.PAGE_SIZE * mCurrentPage
        if (curLoadCount >= mNotificationData.count) {
            mAdapter.loadMoreEnd()
        } else {
            mAdapter.loadMoreComplete()
        }
        mRefreshLayout?.setEnabled(true)
    }

    private fun showEmpty() {
        // Skips a detached fragment, since resources and requireContext need an attached activity.
        if (activity != null) {
            if (LetuUtils.isCurrentBuildRoleParent()) {
                mEmptyView.showEmpty(resources.getString(R.string.hint_notification_empty_data), R.mipmap.bg_empty_notification)
            } else {
                mEmptyView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                mEmptyView.showEmpty(resources.getString(R.string.hint_notification_empty_data), R.mipmap.icon_message_empty_new)
            }
        }
    }

    /**
     * Failure handling ends paging, stops the spinner and lets the user pull to retry.
     */
    private fun stop() {
        mAdapter.loadMoreEnd()
        mAdapter.setEnableLoadMore(false)
        mRefreshLayout?.isRefreshing = false
        mRefreshLayout?.isEnabled = true
    }

    /*
    * 返回内容顶部
    */
    fun returnToContentTop() {
        mRecyclerView?.smoothScrollToPosition(0)
    }

    fun notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged()
    }

    val notificationData: NotificationData get() {
        return mNotificationData
    }

    /**
     * Marks the row read only in local data, without any request, and redraws just that row.
     */
    fun refreshItem(itemPosition: Int) {
        val item = mAdapter.getItem(itemPosition)
        if (item != null) {
            item.unread = false
        }
        mAdapter.notifyItemChanged(itemPosition)
    }

    companion object {

        /**
         * Stores the target type in the arguments, where onViewCreated reads it.
         */
        fun getInstance(targetType: String): NotificationSystemFragment {
            val fragment = NotificationSystemFragment()
            val bundle = Bundle()
            bundle.putString("target_type", targetType)
            fragment.arguments = bundle
            return fragment
        }
    }
}
