package com.altavio.modules.view.parent.mine.presenter

import com.altavio.modules.cache.OrgCache
import com.altavio.modules.cache.UserRelationsCache
import com.altavio.modules.pojo.org.User
import com.altavio.modules.view.parent.mine.ui.IMineView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MinePresenter(val view: IMineView) {

    /**
     * Reads the cached profile on the io scheduler and delivers it on the main thread, with the counts
     * of the relations cache.
     * bindToLifecycle stops delivery once the activity's lifecycle ends.
     */
    fun loadData() {
        Observable.create<User> {
            it.onNext(OrgCache.THIS.myProfile)
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    view.notifyMyProfile(it)
                    view.notifyMyChildrenCount(UserRelationsCache.THIS.myGuardianChildrenCount)
                    view.notifyMyFollowedChildrenCount(UserRelationsCache.THIS.myFollowedChildrenCount)
                    view.notifyMyFollowedKithCount(UserRelationsCache.THIS.invitedKithCount)
                }
                .compose<User>(view.baseActivity.bindToLifecycle<User>())
                .subscribe { }
    }
}
