/*
 * Drives the screen showing one relative (kith) of a child. initData reads both profiles and the
 * child–kith relation from the caches, hands them to the view, and decides which action buttons
 * appear. The three action methods each send one relation request, show a loading dialog while it
 * runs, and report the result through the view. A successful role change writes the returned
 * relation into OrgCache and posts UserRelationUpdateEvent on the default EventBus. A successful
 * delete closes the page after a short delay.
 */
package com.altavio.modules.view.parent.mine.presenter

import android.os.Handler
import android.os.Looper
import com.altavio.MainApplication
import com.altavio.R
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.cache.UserRelationsCache
import com.altavio.modules.event.UserRelationUpdateEvent
import com.altavio.modules.network.DataCallback
import com.altavio.modules.network.rx.VoidFunction
import com.altavio.modules.pojo.org.User
import com.altavio.modules.pojo.org.UserRelation
import com.altavio.modules.service.UserRelationService
import com.altavio.modules.view.parent.mine.ui.IMineKithInfoView
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Response

/**
 * Holds no state besides the view, so every call passes the kith and child ids again.
 */
class MineKithInfoPresenter(val view: IMineKithInfoView){

    fun initData(kithId: Int, childId: Int) {
        val kithProfile: User? = OrgCache.THIS.getUserCacheById(kithId)
        val childProfile: User? = OrgCache.THIS.getUserCacheById(childId)

        // If either profile is missing from the cache, the view gets nothing and keeps whatever it
        // showed before.
        if(kithProfile == null || childProfile == null) return

        val userRelation = UserRelationsCache.THIS.getUserRelation(childId, kithId)

        view.notifyChildInfo(childProfile)
        view.notifyKithInfo(kithProfile, userRelation.relation_name)

        // When the kith is the signed-in user, all three actions are hidden whatever the relation
        // is.
        if(kithId == OrgCache.THIS.myProfile.id) {
            view.setHandleAsGuardianButtonVisible(false)
            view.setHandleAsKithButtonVisible(false)
            view.setDeleteRelationVisible(false)
        } else {
            // Only the user who created the child's profile may change roles or delete the
            // relation. Exactly one role button shows: a current guardian gets the kith button,
            // anyone else gets the guardian button.
            val isMeCreated = (childProfile.created_by == OrgCache.THIS.myProfile.id)
            if(isMeCreated) {
                if(UserRelationsCache.THIS.isChildGuardian(childId, kithId)) {
                    view.setHandleAsKithButtonVisible(true)
                    view.setHandleAsGuardianButtonVisible(false)
                } else {
                    view.setHandleAsKithButtonVisible(false)
                    view.setHandleAsGuardianButtonVisible(true)
                }
                view.setDeleteRelationVisible(true)
            } else {
                view.setHandleAsGuardianButtonVisible(false)
                view.setHandleAsKithButtonVisible(false)
                view.setDeleteRelationVisible(false)
            }

        }
    }



    fun updateUserRelationAsGuardian(kithId: Int, childId: Int) {
        UserRelationService.THIS.updateUserRelationAsGuardian(kithId, childId)
                .subscribe(object : DataCallback<UserRelation>() {

                    override fun onSubscribe(disposable: Disposable) {
                        view.showLoadingDialog()
                    }

                    override fun successful(t: UserRelation, response: Response<*>?) {
                        view.dismissDialog()
                        // Only relabels the handle button here and does not rerun initData, so the
                        // visibility of the two role buttons is not re-evaluated after this
                        // change.
                        view.notifyHandleButton(MainApplication.getInstance().getString(R.string.set_as_relation))
                        OrgCache.THIS.updateRelations(listOf(t))
                        EventBus.getDefault().post(UserRelationUpdateEvent())
                    }

                    override fun failed(message: String?, call: Call<UserRelation>?) {
                        view.dismissDialog()
                        view.showToast(message)
                    }
                })
    }
    
    
    fun updateUserRelationAsKith(kithId: Int, childId: Int) {
        // The cached relation is emitted from inside an Observable so that the cache read, and the
        // request chained to it, start on the io scheduler. The relation's id becomes the target
        // of the role update.
        Observable.create<UserRelation> {
            val userRelation = UserRelationsCache.THIS.getUserRelation(childId, kithId)
            it.onNext(userRelation)
        }.subscribeOn(Schedulers.io())
        .flatMap { 
            UserRelationService.THIS.updateUserRelationRole(it.id, 8)
        }.subscribe(object : DataCallback<UserRelation>(){
            override fun onSubscribe(disposable: Disposable) {
                view.showLoadingDialog()
            }

            override fun successful(t: UserRelation, response: Response<*>?) {
                view.dismissDialog()
                view.showToast(MainApplication.getInstance().getString(R.string.hint_update_success))
                // The cache is updated before initData runs, so initData's guardian check sees the
                // new role when it picks which button to show.
                OrgCache.THIS.updateRelations(listOf(t))
                initData(kithId, childId)

                EventBus.getDefault().post(UserRelationUpdateEvent())
            }

            override fun failed(message: String?, call: Call<UserRelation>?) {
                view.dismissDialog()
                view.showToast(message)
            }
        })
    }
    
    
    fun deleteRelation(kithId: Int, childId: Int) {
        // Same lookup-then-request chain as the kith update, but the request deletes the relation
        // by its id.
        Observable.create<UserRelation> {
            val userRelation = UserRelationsCache.THIS.getUserRelation(childId, kithId)
            it.onNext(userRelation)
        }.subscribeOn(Schedulers.io())
        .flatMap {
            UserRelationService.THIS.deleteUserRelations(it.id)
        }.subscribe(object : DataCallback<VoidFunction.VoidData>(){
            override fun onSubscribe(disposable: Disposable) {
                view.showLoadingDialog()
            }

            // This success path neither updates any cache nor posts an event; it only reports
            // success and leaves the screen.
            override fun successful(t: VoidFunction.VoidData?, response: Response<*>?) {
                view.dismissDialog()
                view.showToast(MainApplication.getInstance().getString(R.string.terminate_relation_success))
                // finishPage runs 500 ms later on the main looper, after the success toast has
                // been shown.
                Handler(Looper.getMainLooper()).postDelayed({
                    view.finishPage()
                }, 500)
            }

            override fun failed(message: String?, call: Call<VoidFunction.VoidData>?) {
                view.dismissDialog()
                view.showToast(message)
            }
        })
    }
    
}
