/*
 * Saves a new relation name for one kith member of a child. The relation is looked up in
 * UserRelationsCache on an io thread, and its id is sent with the name to UserRelationService. On
 * success the returned relation is stored in OrgCache, a UserRelationUpdateEvent is posted, and
 * the screen closes shortly after a confirmation toast. On failure only the dialog is dismissed
 * and the message shown, so the screen stays open for another try.
 */
package com.altavio.modules.view.parent.mine.presenter

import android.os.Handler
import android.os.Looper

import com.altavio.modules.cache.OrgCache
import com.altavio.modules.cache.UserRelationsCache
import com.altavio.modules.event.UserRelationUpdateEvent
import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.org.UserRelation
import com.altavio.modules.service.UserRelationService
import com.altavio.modules.view.parent.mine.ui.IMineKithRelationTypeView

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Response

class MineKithRelationTypePresenter(val view: IMineKithRelationTypeView) {

    fun updateUserRelationRelationName(kithId: Int, childId: Int, relationName: String) {
        Observable.create<UserRelation> {
            // Arguments go to the cache as (childId, kithId), the reverse of this method's
            // parameter order.
            it.onNext(UserRelationsCache.THIS.getUserRelation(childId, kithId))
        }
                .subscribeOn(Schedulers.io())
                .flatMap { UserRelationService.THIS.updateUserRelationRelationName(it.id, relationName) }
                .subscribe(object : DataCallback<UserRelation>() {
                    override fun onSubscribe(disposable: Disposable) {
                        view.showLoadingDialog()
                    }

                    override fun successful(t: UserRelation, response: Response<*>?) {
                        OrgCache.THIS.updateRelations(listOf(t))
                        EventBus.getDefault().post(UserRelationUpdateEvent())
                        view.dismissDialog()
                        view.showToast("更新成功")
                        // A Handler on the main looper runs finish() on the main thread 500 ms
                        // after the toast is requested.
                        Handler(Looper.getMainLooper()).postDelayed({ view.baseActivity.finish() }, 500)
                    }

                    override fun failed(message: String?, call: Call<UserRelation>?) {
                        view.dismissDialog()
                        view.showToast(message)
                    }
                })
    }
}
