/*
 * Shows a parent's system notifications as a paged list with pull-to-refresh and load-more.
 * NotificationPresenter fetches the data and calls back refreshComplete, loadMoreComplete,
 * showEmpty, showError or stop. Those callbacks update the shared mNotificationData and
 * mCurrentPage, and the adapter displays mNotificationData.notifications. The adapter and layout
 * manager must exist before autoRefresh runs, which is why onViewCreated sets them up first.
 * Pull-to-refresh is switched off while a load-more request is in flight, and loadMoreComplete or
 * stop switches it back on.
 */
package com.altavio.modules.view.common.notification.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.altavio.R
import com.altavio.base.BaseSupportFragment
import com.altavio.constant.C
import com.altavio.modules.pojo.notification.NotificationData
import com.altavio.modules.view.common.notification.adapter.PendingNotificationAdapter
import com.altavio.modules.view.common.notification.presenter.NotificationPresenter
import com.altavio.modules.view.common.notification.ui.INotificationView
import com.altavio.utils.UmengUtils
import com.altavio.views.CommonEmptyView
import com.thefinestartist.utils.content.ContextUtil
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

/**
 * 通知列表 - 系统消息 - 家长
 */
class NotificationParentSystemFragment : BaseSupportFragment(),
    BaseQuickAdapter.RequestLoadMoreListener,
    SwipeRefreshLayout.OnRefreshListener,
    INotificationView {

    /** layoutManager*/
    lateinit var mLayoutManager: LinearLayoutManager
    /** 通知消息的展示模型*/
    lateinit var mNotificationData: NotificationData
    /** 通知的 presenter*/
    private lateinit var mNotificationPresenter: NotificationPresenter
    /** 通知列表的适配器*/
    lateinit var mAdapter: PendingNotificationAdapter
    /** 获取数据的页数*/
    var mCurrentPage = 1
    /** 是否是第一次进入该fragment*/
    private var mIsFirst: Boolean = false

    override fun getLayout(): Int {
        return R.layout.notification_parent_system_fragment_layout
    }

    override fun onCreateView(container: View?, savedInstanceState: Bundle?) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The presenter reports back to this fragment through the INotificationView callbacks.
        mNotificationPresenter = NotificationPresenter(this)
        mIsFirst = true
        // This must run before autoRefresh, which reads the lateinit mAdapter and mLayoutManager.
        // Calling it later would throw UninitializedPropertyAccessException.
        initRecyclerView()
        initSwipRefresh()

        autoRefresh()
    }

    /** 初始化recyclerView*/
    private fun initRecyclerView() {
        mNotificationData = NotificationData.create()

        mLayoutManager = LinearLayoutManager(activity as Context, LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = mLayoutManager
        //使用divider
        view!!.findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(
            HorizontalDividerItemDecoration.Builder(activity as Context)
                .color(Color.parseColor("#D9D9D9"))
                .margin(12, 12)
                .size(1)
                .build()
        )

        // The adapter is built on the same notifications list that refreshComplete later clears
        // and refills in place.
        mAdapter = PendingNotificationAdapter(activity as Context, mNotificationData.notifications)
        mAdapter.setNotificationData(mNotificationData)
        mAdapter.setType(4)
        mAdapter.bindToRecyclerView(view!!.findViewById(R.id.mRecyclerView))
        // Scrolling near the list end calls onLoadMoreRequested on this fragment.
        mAdapter.setOnLoadMoreListener(this, view!!.findViewById(R.id.mRecyclerView))
    }

    /** 初始化刷新*/
    private fun initSwipRefresh() {
        view!!.findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout)?.
            setColorSchemeColors(ContextUtil.getColor(R.color.baseColor))
        view!!.findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout)?.setOnRefreshListener(this)
    }

    /** 开始自动刷新*/
    override fun autoRefresh() {
        // Load-more stays off while the first page reloads, so a scroll cannot request page 2
        // against stale data. refreshComplete turns it back on.
        mAdapter.setEnableLoadMore(false)
        mCurrentPage = 1
        mLayoutManager.scrollToPositionWithOffset(0, 0)
        view!!.findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout)?.isRefreshing = true
        mNotificationPresenter.refreshParentSystemNotification()
    }

    /** 刷新*/
    override fun onRefresh() {
        mAdapter.setEnableLoadMore(false)
        mCurrentPage = 1
        view!!.findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout)?.isRefreshing = true
        mNotificationPresenter.refreshParentSystemNotification()
    }

    /**
     * 刷新完成
     * @param notificationData 通知数据
     */
    override fun refreshComplete(notificationData: NotificationData) {
        view!!.findViewById<CommonEmptyView>(R.id.mEmptyView)?.hide()
        // Clearing first leaves only the freshly fetched first page in the shared model.
        NotificationData.clear(mNotificationData)
        mNotificationData.addAll(notificationData)

        //通知适配器更新
        mAdapter.setNewData(mNotificationData.notifications)

        //关闭刷新动画
        view!!.findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout)?.isRefreshing = false
        // If count is no more than one page, nothing is left to fetch. For example, with a page
        // size of 20, a count of 15 ends load-more, while a count of 45 enables it.
        if (notificationData.count <= C.Page.PAGE_SIZE) {
            mAdapter.loadMoreEnd()
        } else {
            mAdapter.setEnableLoadMore(true)
        }

        //设置跳到通知列表的顶部
        Handler().postDelayed(object : Runnable {
            override fun run() {
                mLayoutManager.scrollToPositionWithOffset(0, 0)
            }
        }, 300)
    }

    /** 加载更多*/
    override fun onLoadMoreRequested() {
        // This compares the total count with the items already requested. With a page size of 20,
        // a count of 45 and page 2, 45 <= 40 fails, so page 3 is requested. After that, 45 <= 60
        // ends paging.
        if (mNotificationData.count <= mCurrentPage * C.Page.PAGE_SIZE) {
            mAdapter.loadMoreEnd()
            mAdapter.setEnableLoadMore(false)
            view!!.findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout)?.isEnabled = true
        } else {
            // Refresh is disabled so it cannot reset mCurrentPage while this page is loading.
            view!!.findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout)?.isEnabled = false
            mAdapter.setEnableLoadMore(true)
            mCurrentPage++
            mNotificationPresenter.loadMoreParentSystemNotification(mCurrentPage)
        }
    }

    /**
     * 加载更多完成
     * @param notificationData 通知数据
     */
    override fun loadMoreComplete(notificationData: NotificationData) {
        mAdapter.addData(notificationData.notifications)
        // After setNewData, the adapter holds mNotificationData.notifications, so addData has
        // already appended the new items there. Only the remaining fields are merged here.
        mNotificationData.addAllExceptNotification(notificationData)

        // This is the same check as in onLoadMoreRequested, made with the page number that was
        // just loaded.
        if (mCurrentPage * C.Page.PAGE_SIZE >= mNotificationData.count) {
            mAdapter.loadMoreEnd()
        } else {
            mAdapter.loadMoreComplete()
        }

        //使能刷新
        view!!.findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout)?.isEnabled = true
    }

    /** 显示空状态*/
    override fun showEmpty() {
        // The resources lookup needs an attached activity. The refresh animation below is stopped
        // either way.
        if (activity != null) {
            view!!.findViewById<CommonEmptyView>(R.id.mEmptyView)
                .showEmpty(resources.getString(R.string.hint_notification_empty_data), R.mipmap.bg_empty_notification)
        }
        view?.findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout)?.isRefreshing = false
    }

    /**
     * 以 toast 显示错误信息
     * @param message 消息
     */
    override fun showError(message: String) {
        showToast(message)
    }

    /** 停止刷新，或者停止加载更多的动画*/
    override fun stop() {
        // Both the refresh and the load-more animations end, and paging stays disabled until the
        // next successful refresh.
        mAdapter.loadMoreEnd()
        mAdapter.setEnableLoadMore(false)

        //关闭刷新动画并使能刷新
        view!!.findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout)?.isRefreshing = false
        view!!.findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout)?.isEnabled = true
    }

    /** 此页面无需处理*/
    override fun pendingOthersRefreshComplete(notificationData: NotificationData?, count: MutableList<Int>?) {}

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // The analytics point is sent only when the page is visible and onViewCreated has already
        // set mIsFirst.
        if (userVisibleHint && mIsFirst) {
            UmengUtils.umengPoint(context, "parent_notification_system")
        }
    }

}
