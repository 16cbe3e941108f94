/*
 * Backs the child-info screen: it reads the child, its guardians and its followed users from local
 * caches, and it handles deleting the child or ending the current profile's relation with it.
 * loadData sends three results to the view in a fixed order, moving to an IO thread for each cache
 * read and back to the main thread for each view update. checkChildHasSchool calls deleteChild
 * only when the child has no school. Request methods show a loading dialog, dismiss it in each
 * result callback, and close the page 500 ms after success.
 */
package com.altavio.modules.view.parent.mine.presenter

import android.os.Handler
import com.altavio.MainApplication
import com.altavio.R
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.cache.UserRelationsCache
import com.altavio.modules.network.DataCallback
import com.altavio.modules.network.PagingResponse
import com.altavio.modules.network.rx.VoidFunction.VoidData
import com.altavio.modules.pojo.org.School
import com.altavio.modules.pojo.org.User
import com.altavio.modules.service.SchoolService
import com.altavio.modules.service.UserRelationService
import com.altavio.modules.service.UserService
import com.altavio.modules.view.parent.mine.ui.IMineChildInfoView
import com.altavio.utils.SortUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Call
import retrofit2.Response

class MineChildInfoPresenter(val view: IMineChildInfoView) {

    fun loadData(userId: Int) {
        // Reads the child from OrgCache on an IO thread. The later maps ignore their input and
        // read by userId instead.
        Observable.create<User> {
            it.onNext(OrgCache.THIS.getUserCacheById(userId))
        }
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.doOnNext {
                    view.notifyChildInfo(it)
                }
                ?.observeOn(Schedulers.io())
                ?.map {
                    // Guardians are sorted by pinyin before reaching the view. This map replaces
                    // the User item, so from here on the stream carries lists.
                    val guardians = UserRelationsCache.THIS.getChildGuardianUsers(userId)
                    SortUtils.sortByPinyin(guardians)
                    guardians
                }
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.doOnNext {
                    // The view receives an ArrayList copy of the sorted guardians.
                    view.notifyGuardians(ArrayList(it))
                }
                ?.observeOn(Schedulers.io())
                ?.map {
                    // Followed users are read only after the guardians have been shown, so the
                    // kith list always arrives last.
                    val followers = UserRelationsCache.THIS.getChildFollowedUsers(userId)
                    SortUtils.sortByPinyin(followers)
                    followers
                }
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.doOnNext {
                    view.notifyKith(ArrayList(it))
                }
                ?.compose(view.baseActivity.bindToLifecycle<List<User>>())
                ?.subscribe()
    }

    fun deleteChild(userId: Int) {
        // No schedulers are set, so the callbacks run on whatever thread the Observable from
        // UserService delivers on.
        UserService.THIS.deleteChild(userId).subscribe(object : DataCallback<VoidData>() {
            override fun onSubscribe(disposable: Disposable) {
                view.showLoadingDialog()
            }

            override fun successful(t: VoidData, response: Response<*>) {
                view.dismissDialog()
                view.showToast(MainApplication.getInstance().getString(R.string.hint_delete_success))
                // Closes the page 500 ms after the success toast, on the looper of the callback's
                // thread.
                Handler().postDelayed({
                    view.finishPage()
                }, 500)
            }

            override fun failed(message: String, call: Call<VoidData>) {
                view.dismissDialog()
                view.showToast(message)
            }
        })
    }

    fun cancelChildRelation(userId: Int) {
        Observable.create<Int> {
            // Looks up, off the main thread, the cached relation between the child and the current
            // profile, and emits only its id.
            val userIdRelation = UserRelationsCache.THIS.getUserRelation(userId, OrgCache.THIS.getMyProfile().id)
            it.onNext(userIdRelation.id)
        }
                ?.subscribeOn(Schedulers.io())
                ?.flatMap {
                    // flatMap replaces the relation id with the server deletion request, so the
                    // callback below receives the result of that request.
                    UserRelationService.THIS.deleteUserRelations(it)
                }
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : DataCallback<VoidData>() {
                    override fun onSubscribe(disposable: Disposable) {
                        view.showLoadingDialog()
                    }

                    override fun successful(t: VoidData, response: Response<*>) {
                        view.dismissDialog()
                        view.showToast(MainApplication.getInstance().getString(R.string.terminate_relation_success))
                        Handler().postDelayed({
                            view.finishPage()
                        }, 500)
                    }

                    override fun failed(message: String, call: Call<VoidData>) {
                        view.dismissDialog()
                        view.showToast(message)
                    }
                })
    }

    fun checkChildHasSchool(userId: Int) {
        SchoolService.THIS.getSchoolListByChildId(userId).subscribe(object : DataCallback<PagingResponse<School>>() {
            override fun onSubscribe(disposable: Disposable) {
                view.showLoadingDialog()
            }

            override fun successful(t: PagingResponse<School>, response: Response<*>) {
                view.dismissDialog()
                // For example, count 0 goes straight to deleteChild, which shows its own loading
                // dialog, while count 2 only shows the has-school dialog and deletes nothing.
                if (t.count == 0) {
                    deleteChild(userId)
                } else {
                    view.showHasSchoolDialog()
                }
            }

            override fun failed(message: String, call: Call<PagingResponse<School>>) {
                view.dismissDialog()
                view.showToast(message)
            }
        })
    }

}
