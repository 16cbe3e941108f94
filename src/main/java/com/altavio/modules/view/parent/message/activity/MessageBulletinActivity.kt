package com.altavio.modules.view.parent.message.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.appcompat.widget.Toolbar

import com.chad.library.adapter.base.BaseQuickAdapter
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.constant.C
import com.altavio.modules.pojo.message.ui.MessageBulletinDataWrapper
import com.altavio.modules.view.parent.message.adapter.MessageBulletinAdapter
import com.altavio.modules.view.parent.message.presenter.MessagePresenter
import com.altavio.modules.view.parent.message.ui.IMessageBulletinView
import com.altavio.utils.DensityUtil
import com.altavio.utils.UmengUtils
import com.thefinestartist.utils.content.ContextUtil
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.android.synthetic.main.notification_parent_bulletin_layout.*

class MessageBulletinActivity : BaseHeadActivity(), IMessageBulletinView, BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    
    companion object {
        fun start(context: Context, orgId: Int, itemPosition: Int) {
            val intent = Intent(context, MessageBulletinActivity::class.java)
            intent.putExtra("org_id", orgId)
            intent.putExtra("item_position", itemPosition)
            context.startActivity(intent)
        }
    }
    
    lateinit var mData: MessageBulletinDataWrapper
    lateinit var mLayoutManager: LinearLayoutManager
    lateinit var mAdapter: MessageBulletinAdapter
    var mOrgId = 0
    var mCurrentPage = 1
    
    private lateinit var mPresenter: MessagePresenter
    
    override fun getLayout(): Int = R.layout.notification_parent_bulletin_layout
    
    override fun getHeadTitle(): Int = R.string.title_bulletin_detail
    
    
    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        UmengUtils.umengPoint(this, "parent_notification_bulletin")
        mOrgId = intent.getIntExtra("org_id", 0)
        val itemPosition = intent.getIntExtra("item_position", 0)
        mPresenter = MessagePresenter(this)
        
        initRecyclerView()
        initSwipRefresh()
        // 清除未读标记
        mPresenter.putClearMessageUnread(itemPosition, "bulletin", mOrgId)
        autoRefresh()
    }
    
    /**
     * 初始化列表
     */
    private fun initRecyclerView() {
        mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mRecyclerView.layoutManager = mLayoutManager
        mRecyclerView.addItemDecoration(HorizontalDividerItemDecoration.Builder(this)
                .color(Color.parseColor("#33818781"))
                .size(DensityUtil.dip2px(this, 10f))
                .build())
        mAdapter = MessageBulletinAdapter(ArrayList())
        mAdapter.bindToRecyclerView(mRecyclerView)
        mAdapter.setOnLoadMoreListener(this, mRecyclerView)
    }
    
    private fun initSwipRefresh() {
        mRefreshLayout.setColorSchemeColors(ContextUtil.getColor(R.color.baseColor))
        mRefreshLayout.setOnRefreshListener(this)
    }
    
    override fun onLoadMoreRequested() {
        if (mData.count <= mCurrentPage * C.Page.PAGE_SIZE) { // 加载完成
            mAdapter.loadMoreEnd()
            mAdapter.isEnableLoadMore = false
            mRefreshLayout.isEnabled = true
        } else {
            mRefreshLayout.isEnabled = false
            mAdapter.isEnableLoadMore = true
            mCurrentPage += 1
            mPresenter.loadMoreParentBulletinNortification(mCurrentPage, mOrgId)
        }
    }
    
    /**
     * 下拉后刷新列表
     */
    override fun onRefresh() {
        mAdapter.isEnableLoadMore = false
        mCurrentPage = 1
        mRefreshLayout?.isRefreshing = true
        mPresenter.refreshParentBulletinNotification(mOrgId)
    }
    
    override fun refreshTitle(title: String) {
        toolbar?.title = title
    }
    
    override fun autoRefresh() {
        mAdapter.isEnableLoadMore = false
        mCurrentPage = 1
        mLayoutManager.scrollToPositionWithOffset(0, 0)
        mRefreshLayout?.isRefreshing = true
        mPresenter.refreshParentBulletinNotification(mOrgId)
    }
    
    override fun showEmpty() {
        mEmptyView.showEmpty(resources.getString(R.string.hint_notification_empty_data), R.mipmap.bg_empty_notification)
    }
    
    override fun showError(message: String) {
        showToast(message)
    }
    
    override fun refreshComplete(data: MessageBulletinDataWrapper) {
        mEmptyView?.hide()
        mData = data
        mAdapter.setNewData(ArrayList(mData.datas))
        mRefreshLayout?.isRefreshing = false
        if (mData.count <= C.Page.PAGE_SIZE) {
            mAdapter.loadMoreEnd()
        } else {
            mAdapter.isEnableLoadMore = true
        }
        Handler().postDelayed({ mLayoutManager.scrollToPositionWithOffset(0, 0) }, 300)
        
    }
    
    override fun loadMoreComplete(data: MessageBulletinDataWrapper) {
        mData.datas.addAll(data.datas)
        mAdapter.addData(data.datas)
        if (mCurrentPage * C.Page.PAGE_SIZE >= mData.count) {
            mAdapter.loadMoreEnd()
        } else {
            mAdapter.loadMoreComplete()
        }
        
        mRefreshLayout.isEnabled = true
    }
    
    override fun stop() {
        mAdapter.loadMoreEnd()
        mAdapter.isEnableLoadMore = false
        mRefreshLayout?.let {
            it.isRefreshing = false
            it.isEnabled = true
        }
    }
}
