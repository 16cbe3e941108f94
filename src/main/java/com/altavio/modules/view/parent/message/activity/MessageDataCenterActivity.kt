/*
 * Lists the parent's report messages in a paged RecyclerView with pull-to-refresh, and opens a
 * report screen when a row is tapped. A MessagePresenter, built with this activity as its view,
 * fetches the pages. autoRefresh and onRefresh ask for page 1, and onLoadMoreRequested asks for
 * the next page. Results arrive in refreshComplete, loadMoreComplete, stop or showEmpty. mData
 * keeps the latest wrapper, whose count decides when paging ends, and mCurrentPage tracks the last
 * page requested. EventBus events clear a row's unread mark or trigger a full reload.
 */
package com.altavio.modules.view.parent.message.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melsadex.santu.R
import com.altavio.base.BaseHeadActivity
import com.altavio.common.EventMessage
import com.altavio.constant.C
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.pojo.message.ui.MessageReportDataWrapper
import com.altavio.modules.view.parent.analysis.activity.AnalysisReadReportActivity
import com.altavio.modules.view.parent.analysis.activity.AnalysisReportActivity
import com.altavio.modules.view.parent.message.adapter.MessageDataCenterAdapter
import com.altavio.modules.view.parent.message.event.MessageUnreadCountEvent
import com.altavio.modules.view.parent.message.presenter.MessagePresenter
import com.altavio.modules.view.parent.message.ui.IMessageDataCenterView
import com.altavio.utils.statistic.statisticCountEvent
import com.altavio.views.IBackToContentTopView
import com.thefinestartist.utils.content.ContextUtil

import kotlinx.android.synthetic.main.message_data_center_activity_layout.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MessageDataCenterActivity : BaseHeadActivity(), IMessageDataCenterView, BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, IBackToContentTopView {


    lateinit var mAdapter: MessageDataCenterAdapter
    /**
     * Last page requested. It is reset to 1 by every refresh and raised by one just before each
     * load-more request.
     */
    var mCurrentPage = 1
    lateinit var mLayoutManager: LinearLayoutManager
    private lateinit var mPresenter: MessagePresenter
    /**
     * Set only in refreshComplete. Its count is the total used for paging, and its datas grows
     * with each loaded page. Load-more stays disabled until this has been assigned.
     */
    lateinit var mData: MessageReportDataWrapper

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        // The guard avoids registering twice, which EventBus rejects with an exception. onDestroy
        // unregisters under the same check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        intent.getIntExtra("item_position",0)
        mPresenter = MessagePresenter(this)
        initRecyclerView()
        initSwipRefresh()
        // autoRefresh and setItemOnClick both use mAdapter, and autoRefresh also uses
        // mLayoutManager, so they must run after initRecyclerView.
        autoRefresh()
        setItemOnClick()
        //点击回到顶部
        setBackToContentTop(R.id.toolbar,this)
    }


    private fun setItemOnClick(){
        mAdapter.setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View?, position: Int) {
              mAdapter.getItem(position)?.let {


                  // Rows are routed by their action string, and any other action does nothing. The
                  // adapter position is passed on to the report screens.
                  when (it.action){
                      "send_report"-> {
                          statisticCountEvent(this@MessageDataCenterActivity,"assessmentReport_click")
                          AnalysisReportActivity.start(this@MessageDataCenterActivity,it.content,it.reportId,it.userId,position)
                      }
                      "read_report" ->{
                          statisticCountEvent(this@MessageDataCenterActivity,"readingReport_click")
                          // A reading report opens only if the child's user is still in OrgCache;
                          // otherwise a toast says the child has been deleted.
                          if (OrgCache.THIS.getUserCacheById(it.userId) == null)
                              showToast(getString(com.altavio.R.string.hint_kid_has_been_deleted))
                          else
                              AnalysisReadReportActivity.start(this@MessageDataCenterActivity,it.reportId,position)
                      }
                  }
              }

            }
        })
    }

    private fun initRecyclerView() {
        mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mRecyclerView.layoutManager = mLayoutManager
        mAdapter = MessageDataCenterAdapter(ArrayList())
        mAdapter.bindToRecyclerView(mRecyclerView)
        // Load-more requests from this adapter come back to onLoadMoreRequested.
        mAdapter.setOnLoadMoreListener(this, mRecyclerView)
    }

    private fun initSwipRefresh() {
        mRefreshLayout.setColorSchemeColors(ContextUtil.getColor(com.altavio.R.color.baseColor))
        mRefreshLayout.setOnRefreshListener(this)
    }

    override fun onLoadMoreRequested() {
        // Paging stops once the loaded pages cover the total. For example, if count is 45 and
        // PAGE_SIZE were 20: at page 2, 40 < 45, so page 3 is fetched; at page 3, 60 >= 45, so
        // loading ends.
        if (mData.count <= mCurrentPage * C.Page.PAGE_SIZE) {
            //没有第更多数据
            mAdapter.loadMoreEnd()
            mAdapter.setEnableLoadMore(false)
            mRefreshLayout.isEnabled = true

        } else {
            // Swipe refresh is off while a page loads, so a refresh cannot reset mCurrentPage in
            // the middle of a request. loadMoreComplete and stop turn it back on.
            mRefreshLayout.isEnabled = false
            mAdapter.setEnableLoadMore(true)
            ++mCurrentPage
            mPresenter.loadMoreParentReportMessage(mCurrentPage)
        }
    }

    override fun onRefresh() {
        mAdapter.setEnableLoadMore(false)
        mCurrentPage = 1
        mRefreshLayout?.isRefreshing = true
        mPresenter.refreshParentReportMessage()
    }

    /**
     * Does the same as onRefresh, but first jumps to the top. It is used at creation and on the
     * refresh event.
     */
    override fun autoRefresh() {
        mAdapter.setEnableLoadMore(false)
        mCurrentPage = 1
        mLayoutManager.scrollToPositionWithOffset(0, 0)
        mRefreshLayout?.isRefreshing = true
        mPresenter.refreshParentReportMessage()
    }

    //暂无公告
    override fun showEmpty() {
        mEmptyView.showEmpty(resources.getString(com.altavio.R.string.hint_notification_empty_data), com.altavio.R.mipmap.bg_empty_notification)
    }

    override fun showError(message: String) {
        showToast(message)
    }

    override fun refreshComplete(data: MessageReportDataWrapper) {
        mEmptyView?.hide()
        mData = data
        // The copy keeps the adapter's list apart from mData.datas, so loadMoreComplete has to
        // append each new page to both.
        mAdapter.setNewData(ArrayList(data.datas))
        //关闭加载动画
        mRefreshLayout?.isRefreshing = false
        // If the first page already holds the whole total, paging ends at once; otherwise
        // load-more is switched on.
        if (data.count <= C.Page.PAGE_SIZE) {
            //没有第更多数据
            mAdapter.loadMoreEnd()
        } else {
            mAdapter.setEnableLoadMore(true)
        }
        // Scrolls back to the top 300 ms later, through a Handler on the current thread.
        Handler().postDelayed({
            mLayoutManager.scrollToPositionWithOffset(0, 0)
        }, 300)

    }

    override fun loadMoreComplete(data: MessageReportDataWrapper) {
        mData.datas.addAll(data.datas)
        mAdapter.addData(data.datas)
        // Uses the same end test as onLoadMoreRequested, with mCurrentPage already raised for this
        // page.
        if (mCurrentPage * C.Page.PAGE_SIZE >= mData.count) {
            mAdapter.loadMoreEnd()
        } else {
            mAdapter.loadMoreComplete()
        }
        mRefreshLayout.isEnabled = true

    }

    /**
     * Ends paging and the refresh spinner, and re-enables swipe refresh so the user can pull
     * again.
     */
    override fun stop() {
        mAdapter.loadMoreEnd()
        mAdapter.setEnableLoadMore(false)
        mRefreshLayout?.isRefreshing = false
        mRefreshLayout?.isEnabled = true
    }

    /**
     * Clears the unread flag on the row at data.itemPosition, where -1 means no row. The flag
     * changes only if the adapter has an item there, but the redraw is requested for any position
     * other than -1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshItemEvent(event: EventMessage<MessageUnreadCountEvent>) {
        //获取到item 的对象  取出未读消息数量
        if (event.action == "clear_message_report_unread") {
            event.data?.let { data ->
                if (data.itemPosition != -1) {
                    mAdapter.getItem(data.itemPosition)?.let {
                        it.unreadCount = false
                    }
                    mAdapter.notifyItemChanged(data.itemPosition)
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshEvent(event: EventMessage<Any>) {

        if (event.action == "refresh_message_data_center"){
            // Waits 100 ms, then reloads page 1 and scrolls to the top.
            Handler().postDelayed({
                autoRefresh()
            },100)

        }
    }
    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    companion object {
        /**
         * The position goes into the item_position extra, which onCreateView reads.
         */
        fun start(context: Context, itemPosition: Int): Unit {
                context.startActivity(Intent(context, MessageDataCenterActivity::class.java).apply {
                    putExtra("item_position", itemPosition)
                })
        }
    }

    override fun onBackToContentTop() {
        mRecyclerView?.smoothScrollToPosition(0)
    }

    override fun getHeadTitle(): Int = com.altavio.R.string.title_message_data_center

    override fun getLayout(): Int = com.altavio.R.layout.message_data_center_activity_layout
}
