/*
 * Loads one page of a parent's analysis data through the shared service and passes the result to
 * the view. Both methods send the same request, bound to the view activity's lifecycle. Each stops
 * the loading indicator on success and on failure, and shows a toast with the message when the
 * request fails. They differ only in the view callback a success goes to: refreshComplete or
 * loadMoreComplete.
 */
package com.altavio.modules.view.parent.analysis.presenter

import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.analysis.Analysis
import com.altavio.modules.service.AnalysisService
import com.altavio.modules.view.parent.analysis.ui.IAnalysisView

import retrofit2.Call
import retrofit2.Response

class AnalysisPresenter(private var mAnalysisView: IAnalysisView) {
    private val mAnalysisService = AnalysisService.THIS

    fun refreshAnalysisData(userId: Int, currentPage: Int){
        // bindToLifecycle ends the subscription with the screen, so a late response does not reach
        // a view that has already closed.
        mAnalysisService.getParentAnalysisData(userId, currentPage).compose(mAnalysisView.getBaseActivity().bindToLifecycle()).subscribe(object : DataCallback<Analysis>() {
            override fun successful(t: Analysis, response: Response<*>) {
                mAnalysisView.stopLoad()
                mAnalysisView.refreshComplete(t)
            }

            override fun failed(message: String, call: Call<Analysis>) {
                mAnalysisView.stopLoad()
                mAnalysisView.showToast(message)
            }
        })
    }

    /**
     * The caller's currentPage chooses which page is fetched and handed to loadMoreComplete.
     */
    fun loadMoreAnalysisData(userId: Int, currentPage: Int){
        mAnalysisService.getParentAnalysisData(userId, currentPage).compose(mAnalysisView.getBaseActivity().bindToLifecycle()).subscribe(object : DataCallback<Analysis>() {
            override fun successful(t: Analysis, response: Response<*>) {
                mAnalysisView.stopLoad()
                mAnalysisView.loadMoreComplete(t)
            }

            override fun failed(message: String, call: Call<Analysis>) {
                mAnalysisView.stopLoad()
                mAnalysisView.showToast(message)
            }
        })
    }
}
