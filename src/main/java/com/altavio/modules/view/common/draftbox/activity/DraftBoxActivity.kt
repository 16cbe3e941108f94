/*
 * Shows the user's drafts as a paged list loaded from DraftBoxService, with a management mode in
 * which selected drafts can be deleted. onCreateView sets up the adapter and delete button, then
 * loads page 1. onLoadMoreRequested and onResume call the same loadData, which replaces the list
 * for page 1 and appends for later pages. mCurrentPage holds the next page to request and is reset
 * to 1 before each full reload. The adapter's selectedDraftIds drives both the toolbar title and
 * the delete request, and a successful delete clears it and reloads from page 1.
 */
package com.altavio.modules.view.common.draftbox.activity

import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.constant.C
import com.altavio.modules.network.DataCallback
import com.altavio.modules.network.response.draft.DraftBoxResponse
import com.altavio.modules.pojo.draftbox.DraftBox
import com.altavio.modules.service.DraftBoxService
import com.altavio.modules.view.common.draftbox.adapter.DraftBoxAdapter
import com.altavio.utils.LetuUtils
import com.altavio.utils.statistic.statisticCountEvent
import com.altavio.views.BorderTextView
import com.altavio.views.CommonEmptyView
import kotlinx.android.synthetic.main.draft_box_activity_layout.*
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

class DraftBoxActivity : BaseHeadActivity(),
        BaseQuickAdapter.RequestLoadMoreListener,
        DraftBoxAdapter.OnDraftClickListener {

    /**
     * Next page to request; it starts at 1 and advances by one after each successful load.
     */
    private var mCurrentPage: Int = 1
    private var mAdapter: DraftBoxAdapter? = null
    /**
     * Stays true until the first onResume, so that resume does not repeat the load onCreateView
     * has just started.
     */
    private var mFirst: Boolean = true
    /**
     * Flips on each options item selection; while it is true, the adapter is in management state.
     */
    private var isOpenManagement: Boolean = false

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        toolBar?.apply {
            setNavigationIcon(R.mipmap.icon_back_green_new)
            setTitleTextColor(ContextCompat.getColor(this@DraftBoxActivity,R.color.black))
        }
        mFirst = true
        initView()

        recyclerView.run {
            initUIShow(recyclerView)
        }
        showUILoading()
        mCurrentPage = 1
        loadData(mCurrentPage)
    }

    private fun initView() {
        recyclerView.hasFixedSize()
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mAdapter = DraftBoxAdapter(ArrayList<DraftBox>())
        mAdapter?.bindToRecyclerView(recyclerView)

        deleteTV.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                deleteDrafts()
            }
        })
        mAdapter?.setOnDraftClickListener(this)
        mAdapter?.setOnLoadMoreListener(this,recyclerView)
    }

    private fun loadData(page: Int) {
        DraftBoxService.getDraftBoxList(page).subscribe(object : DataCallback<DraftBoxResponse>(){
            override fun successful(t: DraftBoxResponse?, response: Response<*>?) {
                dismissUIShow()
                dismissDialog()
                t?.run {
                    // Page 1 replaces the list, so a reload after a delete or a resume drops stale
                    // rows; later pages append.
                    if (page == 1){
                        mAdapter?.setNewData(results)
                    } else {
                        mAdapter?.addData(results)
                    }
                    // pages hold 20 drafts each
                    if (mCurrentPage*C.Page.PAGE_SIZE  >= count){
                        mAdapter?.loadMoreEnd()
                    }else{
                        mAdapter?.loadMoreComplete()
                    }
                    // A failed load does not advance this, so the next load-more request asks for
                    // the same page again.
                    mCurrentPage++
                }
                // Runs even when the body is null, so the empty view reflects whatever the adapter
                // already holds.
                showEmpty()

            }

            override fun failed(message: String?, call: Call<DraftBoxResponse>?) {
                dismissUIShow()
                dismissDialog()
                message?.let { showToast(it) }
            }
        })
    }

    private fun deleteDrafts() {
        val ids = mAdapter?.selectedDraftIds
        // With nothing selected, it returns before logging the event or showing the dialog.
        if (LetuUtils.isEmptyForList(ids)) return
        statisticCountEvent(this,"deleteDraft_click")
        // The success path does not dismiss this dialog itself; loadData's callbacks dismiss it
        // once the reload finishes.
        showLoadingDialog()
        DraftBoxService.deleteDrafts(ids).subscribe(object : DataCallback<ResponseBody>(){
            override fun successful(t: ResponseBody?, response: Response<*>?) {
                mCurrentPage = 1
                // Clearing before changeTitle lets the title fall back to the plain draft box
                // title.
                mAdapter?.selectedDraftIds?.clear()
                changeTitle()
                loadData(mCurrentPage)
                showToast(getString(R.string.hint_delete_success))
            }

            override fun failed(message: String?, call: Call<ResponseBody>?) {
                dismissDialog()
                message?.let { showToast(it) }
            }
        })
    }

    override fun getHeadTitle(): Int {
        return R.string.title_draft_box
    }

    override fun getLayout(): Int {
        return R.layout.draft_box_activity_layout
    }

    override fun onDraftClick(draftBox: DraftBox) {
        changeTitle()
    }

    private fun changeTitle() {
        // Zero selected, or no adapter, restores the default title; with 3 selected, the count
        // title is formatted with 3.
        val count = mAdapter?.selectedDraftIds?.size?: 0
        if (count == 0){
            toolbar.setTitle(R.string.title_draft_box)
        }else{
            toolbar.title = getString(R.string.title_selected_draft_count,count)
        }
    }

    private fun showEmpty() {
        if (LetuUtils.isEmptyForList(mAdapter?.data)){
            deleteTV.visibility = View.GONE
            mEmptyView.showEmpty(getString(R.string.empty_draft_box), R.mipmap.icon_empty_timeline)
            mEmptyView.setBackgroundColor(Color.WHITE)
        }else{
            mEmptyView.hide()
        }

    }

    override fun onLoadMoreRequested() {
        loadData(mCurrentPage)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.add(R.string.management)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        switchUI(item)
        return true
    }

    private fun switchUI(item: MenuItem?) {
        // Toggles on any options item, and the passed item is relabelled between cancel and
        // management.
        isOpenManagement = !isOpenManagement
        if (isOpenManagement){
            statisticCountEvent(this,"management_click")
            // The delete button appears in management mode only when there are drafts to select.
            if (LetuUtils.isEmptyForList(mAdapter?.data)){
                deleteTV.visibility = View.GONE
            }else{
                deleteTV.visibility = View.VISIBLE
            }
            item?.setTitle(R.string.cancel)
            mAdapter?.setManagementState(true)
            // A full rebind lets every row pick up the new management state.
            mAdapter?.notifyDataSetChanged()
        }else{
            item?.setTitle(R.string.management)
            deleteTV.visibility = View.GONE
            mAdapter?.setManagementState(false)
            mAdapter?.notifyDataSetChanged()
        }
    }

    override fun onResume() {
        super.onResume()
        // Each later resume shows the loading state and reloads from page 1, which replaces the
        // list.
        if (!mFirst){
            showUILoading()
            mCurrentPage = 1
            loadData(mCurrentPage)
        }
        mFirst = false
    }
}
