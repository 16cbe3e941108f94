/*
 * Drives a screen of four per-child permission switches for one kith member. initData reads the
 * UserRelation for the child and kith pair from UserRelationsCache, then pushes each flag and
 * whether its switch is enabled to the view. Each of the four update methods reads that relation
 * again on the io scheduler and asks UserRelationService to store the negation of the cached flag.
 * On success it writes the returned relation into OrgCache and posts a UserRelationUpdateEvent on
 * the default EventBus. On failure it calls initData again so the switches match the cache, then
 * shows the error message.
 */
package com.altavio.modules.view.parent.mine.presenter

import com.altavio.modules.cache.OrgCache
import com.altavio.modules.cache.UserRelationsCache
import com.altavio.modules.event.UserRelationUpdateEvent
import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.org.UserRelation
import com.altavio.modules.service.UserRelationService
import com.altavio.modules.view.parent.mine.ui.IMineKithPermissionView

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Response

class MineKithPermissionPresenter(val view: IMineKithPermissionView) {

    /**
     * The cache is queried as (childId, kithId), the reverse of this method's parameter order, and
     * every update method does the same. Each flag is shown through the same private reader that
     * the matching update method negates.
     */
    fun initData(kithId: Int, childId: Int) {
        val relation: UserRelation = UserRelationsCache.THIS.getUserRelation(childId, kithId)

        view.notifyCanCreateRecord(canCreateRecord(relation))
        view.notifyCanSeeTeacherRecord(canSeeTeacherRecord(relation))
        view.notifyCanCommentTeacherRecord(canCommentTeacherRecord(relation))
        view.notifyCanPickUpChild(canPickUpChild(relation))
        // All four switches are enabled exactly when the relation's role is not 6, so a relation
        // with role 6 still shows its flags but gets every switch disabled.
        view.setCanCreateRecordEnable(relation.role != 6)
        view.setCanSeeTeacherRecordEnable(relation.role != 6)
        view.setCanCommentTeacherRecordEnable(relation.role != 6)
        view.setCanPickUpChildEnable(relation.role != 6)
    }

    private fun initPickUpChildrenData(kithId: Int, childId: Int) {
    }

    /**
     * Toggles can_add_record, so a cached true sends false and a cached false sends true. The
     * value comes from the cache at call time, not from the view, so two calls made before the
     * cache changes both send the same value.
     */
    fun updatePermissionCreateRecord(kithId: Int, childId: Int) {
        Observable.create<UserRelation> {
            // The lookup sits inside create so that subscribeOn(Schedulers.io()) runs it on an io
            // thread instead of the caller's.
            it.onNext(UserRelationsCache.THIS.getUserRelation(childId, kithId))
        }
                .subscribeOn(Schedulers.io())
                .flatMap { UserRelationService.THIS.updateUserRelationCanAddRecord(it.id, !canCreateRecord(it)) }
                .subscribe(object : DataCallback<UserRelation>() {
                    override fun onSubscribe(disposable: Disposable) {
                        // Shown when the chain is subscribed, before the lookup and request run,
                        // and both outcome handlers dismiss it.
                        view.showLoadingDialog()
                    }

                    override fun successful(t: UserRelation, response: Response<*>?) {
                        // The server's returned relation is stored first, and the event is posted
                        // after, so a subscriber that reads OrgCache when the event arrives sees
                        // the new value.
                        OrgCache.THIS.updateRelations(listOf(t))
                        EventBus.getDefault().post(UserRelationUpdateEvent())
                        view.dismissDialog()
                    }

                    override fun failed(message: String?, call: Call<UserRelation>?) {
                        // Re-running initData pushes all four cached flags and enabled states to
                        // the view again. This undoes any switch state that no longer matches the
                        // cache.
                        initData(kithId, childId)
                        view.dismissDialog()
                        view.showToast(message)
                    }
                })
    }

    /**
     * Same flow as updatePermissionCreateRecord, but it toggles can_view_teacher_record.
     */
    fun updatePermissionCanSeeTeacherRecord(kithId: Int, childId: Int) {
        Observable.create<UserRelation> {
            it.onNext(UserRelationsCache.THIS.getUserRelation(childId, kithId))
        }
                .subscribeOn(Schedulers.io())
                .flatMap { UserRelationService.THIS.updateUserRelationCanViewTeacherRecord(it.id, !canSeeTeacherRecord(it)) }
                .subscribe(object : DataCallback<UserRelation>() {
                    override fun onSubscribe(disposable: Disposable) {
                        view.showLoadingDialog()
                    }

                    override fun successful(t: UserRelation, response: Response<*>?) {
                        OrgCache.THIS.updateRelations(listOf(t))
                        EventBus.getDefault().post(UserRelationUpdateEvent())
                        view.dismissDialog()
                    }

                    override fun failed(message: String?, call: Call<UserRelation>?) {
                        initData(kithId, childId)
                        view.dismissDialog()
                        view.showToast(message)
                    }
                })
    }

    /**
     * Same flow as updatePermissionCreateRecord, but it toggles can_pickup_child.
     */
    fun updatePermissionCanPickUpChild(kithId: Int, childId: Int) {
        Observable.create<UserRelation> {
            it.onNext(UserRelationsCache.THIS.getUserRelation(childId, kithId))
        }
                .subscribeOn(Schedulers.io())
                .flatMap { UserRelationService.THIS.updateUserRelationCanPickUpChild(it.id, !canPickUpChild(it)) }
                .subscribe(object : DataCallback<UserRelation>() {
                    override fun onSubscribe(disposable: Disposable) {
                        view.showLoadingDialog()
                    }

                    override fun successful(t: UserRelation, response: Response<*>?) {
                        OrgCache.THIS.updateRelations(listOf(t))
                        EventBus.getDefault().post(UserRelationUpdateEvent())
                        view.dismissDialog()
                    }

                    override fun failed(message: String?, call: Call<UserRelation>?) {
                        initData(kithId, childId)
                        view.dismissDialog()
                        view.showToast(message)
                    }
                })
    }
    
    /**
     * Same flow as updatePermissionCreateRecord, but it toggles can_comment_teacher_record.
     */
    fun updatePermissionCanCommentTeacherRecord(kithId: Int, childId: Int) {
        Observable.create<UserRelation> {
            it.onNext(UserRelationsCache.THIS.getUserRelation(childId, kithId))
        }
                .subscribeOn(Schedulers.io())
                .flatMap { UserRelationService.THIS.updateUserRelationCanCommentTeacherRecord(it.id, !canCommentTeacherRecord(it)) }
                .subscribe(object : DataCallback<UserRelation>() {
                    override fun onSubscribe(disposable: Disposable) {
                        view.showLoadingDialog()
                    }

                    override fun successful(t: UserRelation, response: Response<*>?) {
                        OrgCache.THIS.updateRelations(listOf(t))
                        EventBus.getDefault().post(UserRelationUpdateEvent())
                        view.dismissDialog()
                    }

                    override fun failed(message: String?, call: Call<UserRelation>?) {
                        initData(kithId, childId)
                        view.dismissDialog()
                        view.showToast(message)
                    }
                })

    }

    /**
     * Each reader returns one field unchanged. initData and the matching update method both go
     * through it, so changing the field behind a switch means editing only its reader.
     */
    private fun canPickUpChild(relation: UserRelation): Boolean {
        return relation.can_pickup_child
    }

    private fun canCommentTeacherRecord(relation: UserRelation): Boolean {
        return relation.can_comment_teacher_record
    }
    private fun canCreateRecord(relation: UserRelation): Boolean {
        return relation.can_add_record
    }

    private fun canSeeTeacherRecord(relation: UserRelation): Boolean {
        return relation.can_view_teacher_record
    }
}
