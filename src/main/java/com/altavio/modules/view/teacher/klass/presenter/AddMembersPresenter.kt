/*
 * Posts new members to a class, caches the users the server returns, and reports the outcome to
 * the view. The loading dialog is shown before the request and dismissed on both success and
 * failure. The stream is bound to the host activity's lifecycle through bindToLifecycle.
 */
package com.altavio.modules.view.teacher.klass.presenter

import com.altavio.MainApplication
import com.altavio.R
import com.altavio.modules.cache.ClassUserCache
import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.klass.Member
import com.altavio.modules.pojo.org.OrgClass
import com.altavio.modules.service.KlassService
import com.altavio.modules.view.teacher.klass.ui.IAddMembersView

import retrofit2.Call
import retrofit2.Response

class AddMembersPresenter(var iAddMembersView: IAddMembersView) {

    fun postAddMembers(classId: Int, members: ArrayList<Member>){
        iAddMembersView.showLoadingDialog()
        // doOnNext runs before the callback, so the cache already holds the new users when the
        // view is told the add is complete.
        KlassService.postAddMembers(classId, members)
                .doOnNext { ClassUserCache.addClassUsers(it) }
                .compose(iAddMembersView.baseActivity.bindToLifecycle())
                .subscribe(object : DataCallback<List<OrgClass.ClassUser>?>(){
                    override fun successful(data: List<OrgClass.ClassUser>?, response: Response<*>?) {
                        // A null data list skips addMembersComplete, but the success toast is
                        // still shown and the dialog dismissed.
                        data?.let { iAddMembersView.addMembersComplete(it) }
                        iAddMembersView.showToast(MainApplication.getInstance().getString(R.string.class_member_add_success))
                        iAddMembersView.dismissDialog()
                    }

                    override fun failed(message: String?, call: Call<List<OrgClass.ClassUser>?>?) {
                        // A null message shows no toast, but the dialog is still dismissed so the
                        // view is not left loading.
                        message?.let { iAddMembersView.showToast(it) }
                        iAddMembersView.dismissDialog()
                    }
                })
    }
}
