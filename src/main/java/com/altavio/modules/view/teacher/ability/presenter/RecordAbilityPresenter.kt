/*
 * Fetches the abilities bound to a behavior from AbilityService and hands the outcome to an
 * IRecordAbilityView. getAbilityBindList shows the view's loading state first. Its callback
 * dismisses that state on success and on failure, then passes the list to refreshComplete or the
 * message to showToast.
 */
package com.altavio.modules.view.teacher.ability.presenter

import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.ability.Ability
import com.altavio.modules.service.AbilityService
import com.altavio.modules.view.teacher.ability.ui.IRecordAbilityView

import retrofit2.Call
import retrofit2.Response

class RecordAbilityPresenter(view: IRecordAbilityView) {
    var IRecordAbilityView: IRecordAbilityView = view

    private var mAbilityService: AbilityService = AbilityService.THIS


    fun getAbilityBindList(behaviorId: String) {
        IRecordAbilityView.showUILoading()
        mAbilityService.getAbilityBindList(behaviorId)
                .subscribe(object : DataCallback<List<Ability>>() {
                    override fun successful(t: List<Ability>?, response: Response<*>?) {
                        IRecordAbilityView.dismissUIShow()
                        // A null list or null message is dropped, so the view only gets its
                        // loading state dismissed.
                        t?.run {
                            IRecordAbilityView.refreshComplete(this)
                        }
                    }

                    override fun failed(message: String?, call: Call<List<Ability>>?) {
                        IRecordAbilityView.dismissUIShow()
                        message?.run {
                            IRecordAbilityView.showToast(this)
                        }
                    }
                })
    }
}
