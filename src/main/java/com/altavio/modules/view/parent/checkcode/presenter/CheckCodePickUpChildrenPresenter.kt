/*
 * Sends a sign-out request for the chosen child ids and code, and reports the outcome to the
 * pick-children view. The view shows loading on subscribe; on success the loading is dismissed and
 * checkInComplete runs, and on failure any message goes to the empty-state display.
 */
package com.altavio.modules.view.parent.checkcode.presenter

import com.altavio.modules.network.DataCallback
import com.altavio.modules.service.CheckCodeService
import com.altavio.modules.view.parent.checkcode.ui.ICheckCodePickChildrenView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.ArrayList

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response

class CheckCodePickUpChildrenPresenter(val view: ICheckCodePickChildrenView) {

    fun postSignOut(childIds: ArrayList<Int>, code: String) {
        // The request is bound to the host activity's lifecycle, and its callbacks arrive on the
        // main thread so the view methods run on the UI thread.
        CheckCodeService.postSignOut(childIds, code)
                .compose(view.baseActivity.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DataCallback<ResponseBody>() {

                    override fun onSubscribe(disposable: Disposable) {
                        view.showUILoading()
                    }

                    override fun successful(t: ResponseBody?, response: Response<*>?) {
                        view.dismissUIShow()
                        view.checkInComplete()
                    }

                    override fun failed(message: String?, call: Call<ResponseBody>?) {
                        // A null failure message makes this callback leave the view untouched.
                        message?.let { view.showEmptyUIShow(message) }
                    }
                })
    }
}
