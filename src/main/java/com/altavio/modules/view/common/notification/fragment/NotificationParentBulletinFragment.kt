/*
 * Shows a paged, pull-to-refresh list of parent bulletin notifications, with NotificationPresenter
 * fetching pages and calling back into refreshComplete, loadMoreComplete, showEmpty and stop.
 * mNotificationData holds the merged result and total count, and its notifications list is shared
 * with the adapter. mCurrentPage tracks how many pages are loaded. onViewCreated must run before
 * loadData or autoRefresh because they use the lateinit fields it sets. Pull-to-refresh is
 * switched off while a load-more request runs and switched back on when it finishes.
 */
package com.altavio.modules.view.common.notification.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.recyclerview.widget.LinearLayoutManager
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.altavio.R
import com.altavio.base.BaseLoadDataSupportFragment
import com.altavio.constant.C
import com.altavio.modules.pojo.notification.NotificationData
import com.altavio.modules.view.common.notification.adapter.PendingNotificationAdapter
import com.altavio.modules.view.common.notification.presenter.NotificationPresenter
import com.altavio.modules.view.common.notification.ui.INotificationView
import com.altavio.utils.UmengUtils
import com.thefinestartist.utils.content.ContextUtil
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.android.synthetic.main.notification_parent_bulletin_fragment_layout.*

class NotificationParentBulletinFragment:BaseLoadDataSupportFragment(), INotificationView,BaseQuickAdapter.RequestLoadMoreListener,SwipeRefreshLayout.OnRefreshListener{
    private lateinit var mNotificationPresenter: NotificationPresenter
    lateinit var mNotificationData: NotificationData
    lateinit var mAdapter: PendingNotificationAdapter
    // Set true in onViewCreated and never reset here, so the analytics point fires on each
    // visibility change after the view exists.
    var mIsFirst = false
    // 1-based; reset to 1 by every refresh and incremented just before each load-more request.
    var mCurrentPage = 1
    lateinit var mLayoutManager: LinearLayoutManager

    override fun getLayout(): Int = R.layout.notification_parent_bulletin_fragment_layout

    override fun onCreateView(container: View?, savedInstanceState: Bundle?) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mNotificationPresenter = NotificationPresenter(this)
        mIsFirst = true
        initRecyclerView()
        initSwipRefresh()
    }

    private fun initRecyclerView(){
        mNotificationData = NotificationData.create()
        mLayoutManager = LinearLayoutManager(activity as Context,LinearLayoutManager.VERTICAL,false)
        mRecyclerView.layoutManager = mLayoutManager
        mRecyclerView.addItemDecoration(HorizontalDividerItemDecoration.Builder(activity as Context).color(Color.parseColor("#D9D9D9")).margin(12,12).size(1).build())
        // The adapter gets the same notifications list that mNotificationData owns, so the two
        // stay in step.
        mAdapter = PendingNotificationAdapter(activity as Context,mNotificationData.notifications)
        mAdapter.setNotificationData(mNotificationData)
        mAdapter.setType(4)
        mAdapter.bindToRecyclerView(mRecyclerView)
        mAdapter.setOnLoadMoreListener(this, mRecyclerView)
    }

    private fun initSwipRefresh(){
        mRefreshLayout.setColorSchemeColors(ContextUtil.getColor(R.color.baseColor))
        mRefreshLayout.setOnRefreshListener(this)
    }

    override fun loadData() {
        autoRefresh()
    }

    override fun autoRefresh() {
        mAdapter.setEnableLoadMore(false)
        mCurrentPage = 1
        // Only autoRefresh jumps to the top before fetching; onRefresh leaves the scroll position
        // to the user.
        mLayoutManager.scrollToPositionWithOffset(0,0)
        mRefreshLayout?.isRefreshing = true
        mNotificationPresenter.refreshParentBulletinNotification()
    }

    override fun onRefresh() {
        mAdapter.setEnableLoadMore(false)
        mCurrentPage = 1
        mRefreshLayout?.isRefreshing = true
        mNotificationPresenter.refreshParentBulletinNotification()
    }

    override fun refreshComplete(notificationData: NotificationData) {
        mEmptyView?.hide()
        // Cleared in place rather than replaced, because the adapter holds this same object
        // through setNotificationData.
        NotificationData.clear(mNotificationData)
        mNotificationData.addAll(notificationData)
        mAdapter.setNewData(mNotificationData.notifications)
        mRefreshLayout?.isRefreshing = false
        // A count no larger than one PAGE_SIZE means everything fits on page 1, so paging ends;
        // one item more turns load-more on.
        if (notificationData.count <= C.Page.PAGE_SIZE){
            mAdapter.loadMoreEnd()
        } else {
            mAdapter.isEnableLoadMore = true
        }
        // Scrolls to the top again after 300 ms, once the new data has been laid out.
        Handler().postDelayed({
            mLayoutManager?.scrollToPositionWithOffset(0,0)
        },300)
    }

    override fun onLoadMoreRequested() {
        // With mCurrentPage at 2, 2*PAGE_SIZE items are already covered, so a count at or below
        // that ends paging and re-enables refresh.
        if (mNotificationData.count <= mCurrentPage*C.Page.PAGE_SIZE){
            mAdapter.loadMoreEnd()
            mAdapter.setEnableLoadMore(false)
            mRefreshLayout.isEnabled = true
            return
        }
        // Blocks pull-to-refresh so a refresh cannot reset mCurrentPage while this page is in
        // flight.
        mRefreshLayout.isEnabled = false
        mAdapter.setEnableLoadMore(true)
        mCurrentPage++
        mNotificationPresenter.loadMoreParentBulletinNortification(mCurrentPage)
    }

    override fun loadMoreComplete(notificationData: NotificationData) {
        // addData appends to the list the adapter shares with mNotificationData, so only the other
        // fields are merged here to avoid adding items twice.
        mAdapter.addData(notificationData.notifications)
        mNotificationData.addAllExceptNotification(notificationData)
        when{
            // Same page-boundary test as in onLoadMoreRequested.
            mCurrentPage *C.Page.PAGE_SIZE >= mNotificationData.count -> mAdapter.loadMoreEnd()
            else ->mAdapter.loadMoreComplete()
        }
        // Undoes the refresh block set before the load-more request.
        mRefreshLayout.isEnabled = true
    }

    override fun showEmpty() {
        // Reading resources needs an attached activity.
        if (activity != null){
            mEmptyView.showEmpty(resources.getString(R.string.hint_notification_empty_data),R.mipmap.bg_empty_notification)
        }
        mRefreshLayout?.isRefreshing = false
    }

    override fun showError(message: String) {
        showToast(message)
    }

    override fun stop() {
        // Ends paging, hides the spinner and allows pulling to refresh again.
        mAdapter.loadMoreEnd()
        mAdapter.isEnableLoadMore = false
        mRefreshLayout.isRefreshing = false
        mRefreshLayout.isEnabled = true
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Reports the visit only after onViewCreated has set mIsFirst.
        if (userVisibleHint && mIsFirst){
            UmengUtils.umengPoint(getContext(),"parent_notification_bulletin")
        }
    }

    override fun pendingOthersRefreshComplete(notificationData: NotificationData?, count: MutableList<Int>?) {

    }


}
