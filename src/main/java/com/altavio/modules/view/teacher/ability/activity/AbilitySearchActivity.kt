/*
 * Searches ability knowledge items as the user types and shows them in a paged list. Each
 * non-blank edit resets the query to page 1 and calls getData with refresh, and scrolling to the
 * end calls getData for the next page of the same query. getData fetches through AbilityService
 * and reshapes the response with KnowledgeFunction on an IO thread. It then fills or extends the
 * adapter on the main thread. mSearchText, mPage and mCount are shared between the text watcher,
 * the load-more listener, KnowledgeFunction and the callbacks.
 */
package com.altavio.modules.view.teacher.ability.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.constant.C
import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.ability.AbilitySearchData
import com.altavio.modules.pojo.ability.response.AbilitySearchResponse
import com.altavio.modules.service.AbilityService
import com.altavio.modules.view.teacher.ability.adapter.AbilitySearchAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.ability_search_activity_layout.*
import retrofit2.Call
import retrofit2.Response

class AbilitySearchActivity : BaseHeadActivity() {

    /**
     * The current query and the next page to request; callbacks compare against both to drop stale
     * results, and mPage advances only after a page succeeds.
     */
    private var mSearchText = ""
    private var mPage = 0
    private var mCount = 0

    private lateinit var mAdapter: AbilitySearchAdapter

    override fun getLayout(): Int {
        return R.layout.ability_search_activity_layout
    }

    override fun getHeadTitle(): Int {
        return 0
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        toolBar?.navigationIcon = null
        initUIShow(findViewById(R.id.recycler))
        initRecycler()
        initAdapter()
        onSearch()
        onCancelSearch()
    }

    companion object {
        fun start(context: Context){
            val intent = Intent(context, AbilitySearchActivity::class.java)
            context.startActivity(intent)
        }
    }

    private fun initRecycler() {
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.setHasFixedSize(true)
    }

    private fun initAdapter() {
        mAdapter = AbilitySearchAdapter(ArrayList())
        mAdapter.bindToRecyclerView(recycler)
        mAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener{
            override fun onLoadMoreRequested() {
                getData(mSearchText, mPage, false)
            }

        }, recycler)
    }

    private fun onSearch() {
        searchText.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(s != null){
                    // Blank input only clears the list; mSearchText and mPage keep their previous
                    // values.
                    if (s.trim().isEmpty()){
                        mAdapter.replaceData(ArrayList())
                    }else{
                        mSearchText = s.trim().toString()
                        mPage = 1
                        // Clears any loading or ended load-more state left by the previous query,
                        // so paging can run again for the new one.
                        mAdapter.loadMoreComplete()
                        getData(mSearchText, mPage, true)
                    }
                }
            }
        })
    }

    private fun onCancelSearch() {
        cancelText.setOnClickListener {
            finish()
        }
    }


    private fun getData(text: String, page: Int, refresh: Boolean) {
        showUILoading()
        AbilityService.THIS.getSearchKnowledge(text, page)
            .observeOn(Schedulers.io())
            .map(KnowledgeFunction())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DataCallback<List<AbilitySearchData>>(){

                override fun successful(t: List<AbilitySearchData>?, response: Response<*>?) {
                    dismissUIShow()
                    // Responses for an older query or page are dropped.
                    if (text != mSearchText || page != mPage) return
                    if(t != null){
                        // A refresh replaces the list and shows the empty view when the first page
                        // has no items; later pages are appended to the existing data.
                        if (refresh){
                            emptyView.visibility = if (t.isEmpty() )View.VISIBLE else View.GONE
                            recycler.visibility = if(t.isEmpty() )View.GONE else View.VISIBLE
                            mAdapter.setNewData(t)
                        }else{
                            mAdapter.data.addAll(t)
                            mAdapter.notifyDataSetChanged()
                        }
                    }
                    // Paging ends once the pages loaded so far cover the total count. With 45
                    // results and a page size of 20, page 2 (40 < 45) completes and page 3 (60 >=
                    // 45) ends.
                    if (mCount <= mPage*C.Page.PAGE_SIZE){
                        mAdapter.loadMoreEnd()
                    }else{
                        mAdapter.loadMoreComplete()
                    }
                    // The next load-more then requests the following page; a failure skips this,
                    // so a retry asks for the same page.
                    mPage++
                }

                override fun failed(
                    message: String?,
                    call: Call<List<AbilitySearchData>>?
                ) {
                    dismissUIShow()
                    // Only a load-more failure for the current query marks the footer as failed; a
                    // failed refresh just shows the message.
                    if (!refresh && text == mSearchText && page == mPage) {
                        mAdapter.loadMoreFail()
                    }
                    if(message != null){
                        showToast(message)
                    }
                }
            })
    }

    // Orders the results by the response keys and fills in the name of each item's root node
    inner class KnowledgeFunction: Function<AbilitySearchResponse, List<AbilitySearchData>> {
        /**
         * The keys of results, parsed as item ids, set the output order, and the items from all
         * value lists are indexed by id, with a later duplicate replacing an earlier one. A key
         * that is not an integer makes parseInt throw. Example: keys "7","3" and items 7, 3 and 1,
         * where 7 has root_node_id 1, give [7 named after root 1, 3].
         */
        override fun apply(t: AbilitySearchResponse): List<AbilitySearchData> {
            mCount = t.count
            val set = t.results.keys
            val list = set.map { Integer.parseInt(it) }
            return t.results.values.flatMap { it.map { knowledge->knowledge.toAbilitySearchData() } }
                .associateBy { it.id }
                .run {
                    val returnData = ArrayList<AbilitySearchData>()

                    list.forEach { id->
                        this[id]?.apply {
                            // The root is looked up only among this response's items, including
                            // those whose id is not a key; when it is absent, both root names
                            // become empty strings.
                            val rootNode = this@run[this.root_node_id]
                            root_name = rootNode?.name ?: ""
                            root_name_en = rootNode?.name_en ?: ""
                            returnData.add(this)
                        }
                    }

                    return@run returnData
                }
        }

    }

}
