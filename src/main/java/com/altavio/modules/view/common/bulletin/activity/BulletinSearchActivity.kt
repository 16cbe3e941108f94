/*
 * Runs a paged keyword search over the current school's bulletins for the type given in the
 * Intent. Submitting a keyword resets mPage to 1 and calls search. The adapter's load-more
 * callback raises mPage and searches again, and each response replaces or extends the list. mPage
 * and mCount are shared between onLoadMoreRequested and the callbacks. Comparing mPage times
 * PAGE_SIZE with mCount decides when paging stops.
 */
package com.altavio.modules.view.common.bulletin.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.constant.C
import com.altavio.modules.cache.UserCache
import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.search.notification.NotificationSearch
import com.altavio.modules.pojo.search.notification.NotificationSearchResult
import com.altavio.modules.service.SearchService
import com.altavio.modules.view.common.bulletin.adapter.BulletinSearchResultsAdapter
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import retrofit2.Call
import retrofit2.Response

/**
 * Searches the bulletins of the current school, received ("subscriber") or sent ("sender"), 20 a
 * page. A result opens its bulletin.
 */
class BulletinSearchActivity : BaseHeadActivity(), BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Passed to the server and to the adapter; "sender" also controls whether the detail screen
     * lists receivers.
     */
    private var mType = ""
    private var mKeyword = ""
    private var mPage = 1
    /**
     * Total number of matches as reported by the latest response.
     */
    private var mCount = 0
    private lateinit var mAdapter: BulletinSearchResultsAdapter

    override fun getHeadTitle(): Int = R.string.title_bulletin_search

    override fun getLayout(): Int = R.layout.bulletin_search_activity_layout

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        mType = intent.getStringExtra("type") ?: ""
        val recyclerView = findViewById<RecyclerView>(R.id.bulletinSearchRvList)
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = BulletinSearchResultsAdapter(ArrayList())
        mAdapter.setType(mType)
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.setOnLoadMoreListener(this, recyclerView)
        mAdapter.setOnItemClickListener { _, _, position ->
            if (LetuUtils.isFastClick()) return@setOnItemClickListener
            mAdapter.getItem(position)?.let {
                // Receivers are requested only when searching sent bulletins.
                BulletinDetailActivity.openBulletinDetailActivity(this, it.getTargetId(), mType == "sender")
            }
        }
        // The listener returns true for every editor action, so the keyboard's default handling
        // never runs.
        findViewById<EditText>(R.id.bulletinSearchEt).setOnEditorActionListener { view, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH && StringUtils.isNotEmpty(view.text.toString().trim())) {
                mKeyword = view.text.toString().trim()
                // Starting over at page 1 makes the callback replace the list instead of appending
                // to it.
                mPage = 1
                search()
            }
            true
        }
    }

    override fun onLoadMoreRequested() {
        // For example, with 20 a page and mCount 45: after page 2, 40 < 45, so page 3 is fetched.
        // After page 3, 60 >= 45, so paging ends.
        if (mPage * C.Page.PAGE_SIZE >= mCount) {
            mAdapter.loadMoreEnd()
        } else {
            mPage++
            search()
        }
    }

    private fun search() {
        SearchService.THIS.notificationSearchByText(mKeyword, mPage, mType, "bulletin", UserCache.THIS.currentSchoolId)
                .compose(bindToLifecycle())
                .subscribe(object : DataCallback<NotificationSearch>() {
                    override fun successful(data: NotificationSearch?, response: Response<*>?) {
                        // Null data or null results become an empty list, copied into a fresh
                        // ArrayList for the adapter.
                        val results = ArrayList<NotificationSearchResult>(data?.results ?: emptyList())
                        mCount = data?.count ?: 0
                        // Page 1 replaces the adapter contents, and later pages append.
                        if (mPage == 1) mAdapter.setNewData(results) else mAdapter.addData(results)
                        if (mPage * C.Page.PAGE_SIZE >= mCount) mAdapter.loadMoreEnd() else mAdapter.loadMoreComplete()
                    }

                    override fun failed(message: String?, call: Call<NotificationSearch>?) {
                        // Undoes the increment from onLoadMoreRequested, so the next load-more
                        // asks for the same page again. A failed page 1 stays at 1.
                        if (mPage > 1) mPage--
                        mAdapter.loadMoreFail()
                        showToast(message)
                    }
                })
    }

    companion object {
        fun start(context: Context, type: String) {
            context.startActivity(Intent(context, BulletinSearchActivity::class.java).putExtra("type", type))
        }
    }
}
