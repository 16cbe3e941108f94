/*
 * Shows a paged, pull-to-refresh list of analysis records for one user and opens the report behind
 * a tapped item. The adapter and the presenter are created in onCreateView and then wired to the
 * views in onViewCreated, which also starts the first refresh. The presenter fetches pages and
 * calls back refreshComplete, loadMoreComplete, stopLoad, showEmpty and hideEmpty, and each
 * completion compares the total count against mCurrentPage to turn load-more on or off. Item taps
 * come back through the adapter listener and either fetch a PDF's media data or start one of two
 * report activities.
 */
package com.altavio.modules.view.parent.analysis.fragment

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.altavio.R
import com.altavio.base.BaseSupportFragment
import com.altavio.constant.C
import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.Attachment
import com.altavio.modules.pojo.analysis.Analysis
import com.altavio.modules.pojo.analysis.AnalysisRecord
import com.altavio.modules.pojo.media.MediaExtra
import com.altavio.modules.service.MediaService
import com.altavio.modules.view.parent.analysis.activity.AnalysisReportActivity
import com.altavio.modules.view.parent.analysis.activity.AnalysisTrialLessonReportActivity
import com.altavio.modules.view.parent.analysis.adapter.AnalysisAdapter
import com.altavio.modules.view.parent.analysis.presenter.AnalysisPresenter
import com.altavio.modules.view.parent.analysis.ui.IAnalysisView
import com.altavio.utils.AttachmentHelper
import com.altavio.utils.StringUtils
import com.altavio.views.CommonEmptyView
import com.altavio.views.IBackToContentTopView
import com.thefinestartist.utils.content.ContextUtil

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Response

class AnalysisFragment : BaseSupportFragment(), SwipeRefreshLayout.OnRefreshListener, IAnalysisView, AnalysisAdapter.OnAnalysisItemListener,
        IBackToContentTopView
{
    // Read from the "user_id" argument, falling back to 0 when there are no arguments; it is sent
    // with every page request and passed to both report activities.
    var mUserId: Int = 0
    // One-based number of the page most recently requested; completion callbacks read it after the
    // request returns, so it must be updated before the presenter is called.
    var mCurrentPage: Int = 1

    lateinit var mAdapter: AnalysisAdapter
    lateinit var mPresenter: AnalysisPresenter

    // Holds the records accumulated across all loaded pages and is handed to the adapter through
    // setSource after each load.
    var mAnalysis: Analysis = Analysis()

    override fun getLayout(): Int
    {
        return R.layout.analysis_fragment_layout
    }

    // Both lateinit fields must be assigned here, since initRecyclerView and autoRefresh
    // dereference them once the view exists.
    override fun onCreateView(container: View, bundle: Bundle?)
    {
        mUserId = arguments?.getInt("user_id") ?: 0

        val list : MutableList<AnalysisRecord> = arrayListOf()
        mAdapter = AnalysisAdapter(list)

        mPresenter = AnalysisPresenter(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        initRecyclerView()
        initSwipeRefresh()

        autoRefresh()
    }

    override fun onDestroy()
    {
        EventBus.getDefault().unregister(this)

        super.onDestroy()
    }

    private fun initRecyclerView()
    {
        val manager = (LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false))
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = manager
        mAdapter.bindToRecyclerView(requireView().findViewById(R.id.mRecyclerView))
        mAdapter.setListener(this)
        // Scrolling near the end of the list calls loadMore, which asks for the next page.
        mAdapter.setOnLoadMoreListener({loadMore()}, requireView().findViewById(R.id.mRecyclerView))
    }

    private fun initSwipeRefresh()
    {
        requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).setColorSchemeColors(ContextUtil.getColor(R.color.baseColor))
        requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).setOnRefreshListener(this)
    }

    override fun onRefresh()
    {
        autoRefresh()
    }

    // Resetting to page 1 makes the completion check measure the total against only the first
    // page.
    private fun autoRefresh()
    {
        mCurrentPage = 1
        mPresenter.refreshAnalysisData(mUserId, mCurrentPage)
    }

    private fun loadMore()
    {
        // The page is bumped before the request so that loadMoreComplete compares against the page
        // just fetched.
        mCurrentPage ++
        mPresenter.loadMoreAnalysisData(mUserId, mCurrentPage)
    }

    override fun refreshComplete(analysis: Analysis?)
    {
        // A null result leaves the current list and accumulated data untouched.
        analysis?.let {
            mAnalysis.clear()
            mAnalysis.addAll(analysis)

            // Only an explicit count of 0 shows the empty view; a null count falls through and
            // displays the results.
            if (mAnalysis.count == 0)
            {
                showEmpty()
                return
            }
            hideEmpty()
            mAdapter.replaceData(mAnalysis.results)
            mAdapter.setSource(mAnalysis)

            // pages hold 20 records each
            if (mAnalysis.count ?: 0 <= mCurrentPage * C.Page.PAGE_SIZE)
            {
                mAdapter.setEnableLoadMore(false)
                mAdapter.loadMoreEnd()
            }
            else
            {
                mAdapter.setEnableLoadMore(true)
            }
        }
    }

    override fun loadMoreComplete(analysis: Analysis?)
    {
        analysis?.let {
            // The adapter receives only the new page's results, while setSource gets the merged
            // object so both stay in step.
            mAnalysis.addAll(analysis)
            mAdapter.addData(it.results)
            mAdapter.setSource(mAnalysis)

            if (mAnalysis.count ?: 0 <= mCurrentPage * C.Page.PAGE_SIZE)
            {
                mAdapter.setEnableLoadMore(false)
                mAdapter.loadMoreEnd()
            }
            else
            {
                mAdapter.setEnableLoadMore(true)
            }
        }
    }

    override fun showEmpty()
    {
        val data : MutableList<AnalysisRecord> = arrayListOf()
        mAdapter.replaceData(data)

        requireView().findViewById<CommonEmptyView>(R.id.emptyView)?.setBackgroundColor(Color.WHITE)
        requireView().findViewById<CommonEmptyView>(R.id.emptyView)?.showEmpty(getString(R.string.common_empty_data), R.mipmap.empty_image)
    }

    override fun hideEmpty()
    {
        requireView().findViewById<CommonEmptyView>(R.id.emptyView)?.hide()
    }

    override fun stopLoad()
    {
        requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout)?.isRefreshing = false
        mAdapter.loadMoreComplete()
    }

    override fun onFileReportPreview(position: Int, analysisRecord: AnalysisRecord)
    {
        // Records without a file id do nothing, and no dialog is shown.
        if (StringUtils.isNotEmpty(analysisRecord.file_id))
        {
            showLoadingDialog()
            MediaService.INSTANCE.getMediaExtraByBosId(analysisRecord.file_id).subscribe(object : DataCallback<MediaExtra>()
            {
                override fun successful(t: MediaExtra?, response: Response<*>)
                {
                    // The dialog is dismissed on both success and failure, so it never stays on
                    // screen after the call returns.
                    dismissDialog()
                    // A null body closes the dialog but opens nothing.
                    t?.let { data->
                        val attachment = Attachment().apply {
                            type = "pdf"
                            file_id = analysisRecord.file_id
                        }

                        activity?.let { host -> AttachmentHelper(host as Activity).openFile(attachment, data) }
                    }
                }

                override fun failed(message: String?, call: Call<MediaExtra>)
                {
                    dismissDialog()
                    showToast(message)
                }
            })
        }
    }

    override fun onTrialLessonPreview(position: Int, title: String, lessonId: String)
    {
        // When the fragment is detached the activity is null and the tap is ignored.
        activity?.let { activity->
            AnalysisTrialLessonReportActivity.start(activity, title, mUserId, lessonId)
        }
    }

    override fun onReportPreview(position: Int, title: String, reportId: Int)
    {
        activity?.let { activity->
            AnalysisReportActivity.start(activity, title, reportId, mUserId)
        }
    }

    override fun onBackToContentTop()
    {
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.smoothScrollToPosition(0)
    }

    companion object
    {
        // The "user_id" key must match the one onCreateView reads, or the user id falls back to 0.
        fun getInstance(userId: Int): AnalysisFragment
        {
            val fragment = AnalysisFragment()
            val args = Bundle().apply {
                putInt("user_id", userId)
            }
            fragment.arguments = args

            return fragment
        }
    }
}
