/*
 * Shows one organization's bulletin messages as a paged list with pull-to-refresh and load-more,
 * driven by a presenter that calls back into this view. getInstance stores the org id and item
 * position as arguments, onCreateView reads them, creates the presenter and asks it to clear the
 * unread mark, and onViewCreated builds the list and refresh layout before starting the first
 * load. The presenter answers through refreshComplete, loadMoreComplete, showEmpty, showError and
 * stop. mCurrentPage and mData are shared between the load-more check and those callbacks, and
 * mData is only assigned in refreshComplete, so a refresh must finish before any load-more runs.
 */
package com.altavio.modules.view.common.bulletin.fragment

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.altavio.R
import com.altavio.base.BaseSupportFragment
import com.altavio.constant.C
import com.altavio.modules.pojo.message.ui.MessageBulletinDataWrapper
import com.altavio.modules.view.common.bulletin.adapter.BulletinMessageAdapter
import com.altavio.modules.view.common.bulletin.presenter.BulletinMessagePresenter
import com.altavio.modules.view.common.bulletin.ui.IBulletinMessageView
import com.altavio.utils.DensityUtil
import com.altavio.utils.LetuUtils
import com.altavio.views.CommonEmptyView
import com.thefinestartist.utils.content.ContextUtil
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

class BulletinMessageFragment : BaseSupportFragment(), IBulletinMessageView,
        BaseQuickAdapter.RequestLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener {

    override fun getLayout(): Int {
        return R.layout.bulletin_message_fragment_layout
    }

    var mOrgId: Int = 0
    /**
     * One-based number of the last page requested; both refresh paths reset it to 1.
     */
    var mCurrentPage: Int = 1
    lateinit var mAdapter: BulletinMessageAdapter
    lateinit var mLayoutManager: LinearLayoutManager
    private lateinit var mPresenter: BulletinMessagePresenter
    /**
     * Result of the last refresh with later pages appended to its datas; its count is compared
     * against pages loaded times the page size.
     */
    lateinit var mData: MessageBulletinDataWrapper

    companion object {
        /**
         * The argument keys written here must match the ones onCreateView reads back.
         */
        fun getInstance(orgId: Int, itemPosition: Int): BulletinMessageFragment {
            val fragment = BulletinMessageFragment()
            val bundle = Bundle()
            bundle.putInt("org_id", orgId)
            bundle.putInt("item_position", itemPosition)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(rootView: View?, savedInstanceState: Bundle?) {
        // Missing arguments fall back to 0 for both values.
        val itemPosition = arguments?.getInt("item_position", 0) ?: 0
        mOrgId = arguments?.getInt("org_id", 0) ?: 0
        mPresenter = BulletinMessagePresenter(this)
        // Runs on every view creation, so the unread mark is cleared each time the page is shown.
        mPresenter.putClearMessageUnread(itemPosition, "bulletin", mOrgId, "bulletin")
    }

    /**
     * The list setup must come before autoRefresh, which uses mAdapter and mLayoutManager.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
        initSwipeRefresh()
        autoRefresh()
    }

    private fun initRecyclerView() {
        mLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = mLayoutManager
        /**  列表的分割线 */
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(
                HorizontalDividerItemDecoration.Builder(activity)
                        .color(Color.parseColor("#33818781"))
                        .size(DensityUtil.dip2px(activity, 10f))
                        .build())
        // The adapter starts empty and is filled by refreshComplete.
        mAdapter = BulletinMessageAdapter(mutableListOf(), requireActivity())
        mAdapter.bindToRecyclerView(requireView().findViewById(R.id.mRecyclerView))
        mAdapter.setOnLoadMoreListener(this, requireView().findViewById(R.id.mRecyclerView))
    }

    private fun initSwipeRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).setColorSchemeColors(ContextUtil.getColor(R.color.baseColor))
        requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).setOnRefreshListener(this)
    }

    override fun onLoadMoreRequested() {
        // With a page size of 20 and a count of 45, page 2 gives 40 < 45, so page 3 is requested;
        // at page 3, 60 ≥ 45 ends paging.
        if (mData.count <= mCurrentPage * C.Page.PAGE_SIZE) {
            mAdapter.loadMoreEnd()
            mAdapter.setEnableLoadMore(false)
            requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isEnabled = true
        } else {
            // Swipe refresh stays off while a page loads; loadMoreComplete or stop turns it back
            // on.
            requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isEnabled = false
            mAdapter.setEnableLoadMore(true)
            // The page number advances before the request, so loadMoreComplete checks against the
            // page just fetched.
            mCurrentPage ++
            mPresenter.loadMoreParentBulletinNotification(mCurrentPage, mOrgId)
        }
    }

    override fun onRefresh() {
        mAdapter.setEnableLoadMore(false)
        mCurrentPage = 1
        requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout)?.isRefreshing = true
        mPresenter.refreshParentBulletinNotification(mOrgId)
    }

    /**
     * Unlike onRefresh, this also jumps the list to the top before reloading.
     */
    override fun autoRefresh() {
        mAdapter.setEnableLoadMore(false)
        mCurrentPage = 1
        mLayoutManager.scrollToPositionWithOffset(0, 0)
        requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout)?.isRefreshing = true
        mPresenter.refreshParentBulletinNotification(mOrgId)
    }

    override fun showEmpty() {
        // The parent build gets its own empty image, and other builds also get a white background.
        if (LetuUtils.isCurrentBuildRoleParent()) {
            requireView().findViewById<CommonEmptyView>(R.id.mEmptyView).showEmpty(resources.getString(R.string.hint_notification_empty_data), R.mipmap.bg_empty_notification)
        } else {
            requireView().findViewById<CommonEmptyView>(R.id.mEmptyView).setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.white))
            requireView().findViewById<CommonEmptyView>(R.id.mEmptyView).showEmpty(resources.getString(R.string.hint_notification_empty_data), R.mipmap.icon_message_empty_new)
        }
    }

    override fun showError(message: String) {
        showToast(message)
    }

    override fun refreshComplete(data: MessageBulletinDataWrapper) {
        requireView().findViewById<CommonEmptyView>(R.id.mEmptyView)?.hide()
        // Replaces the stored result, dropping pages appended by earlier load-more calls.
        this.mData = data
        mAdapter.setBulletinData(data)
        mAdapter.setNewData(data.datas.toMutableList())
        requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout)?.isRefreshing = false
        // A count within one page means no more pages, so load-more ends at once.
        if (data.count <= C.Page.PAGE_SIZE) {
            mAdapter.loadMoreEnd()
        } else {
            mAdapter.setEnableLoadMore(true)
        }
        // Scrolls to the top 300 ms later, on the current thread's looper, once the adapter has
        // taken the new items.
        Handler().postDelayed({
            mLayoutManager.scrollToPositionWithOffset(0, 0)
        }, 300)
    }

    override fun loadMoreComplete(data: MessageBulletinDataWrapper) {
        // The new items go both into mData and into the adapter's own copy made in
        // refreshComplete, keeping the two in step.
        mData.datas.addAll(data.datas)
        mAdapter.setBulletinData(mData)
        mAdapter.addData(data.datas)
        if (mCurrentPage * C.Page.PAGE_SIZE >= mData.count) {
            mAdapter.loadMoreEnd()
        } else {
            mAdapter.loadMoreComplete()
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout)?.isEnabled = true
    }

    /**
     * Ends both loading states and keeps load-more off until a later refresh turns it back on.
     */
    override fun stop() {
        mAdapter.loadMoreEnd()
        mAdapter.setEnableLoadMore(false)
        requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout)?.apply {
            isRefreshing = false
            isEnabled = true
        }
    }

    /**
     * Scrolls the list to its first item with animation.
     */
    fun returnToContentTop() {
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.smoothScrollToPosition(0)
    }

}
