/*
 * Loads the parent's app list and hands it to an IAppView. getMainApps first checks the cached
 * child counts and, when there are neither guardian nor followed children, shows the empty layout
 * without making any request. Otherwise it maps the AppService result through App.AppMapFunction
 * and wraps each app as a section header or a plain item. Back on the main thread, bound to the
 * activity lifecycle, it toggles the refresh, empty and school-app layouts and passes the list to
 * the view. The presenter keeps only the view reference; all UI state lives in the view.
 */
package com.altavio.modules.view.parent.app.presenter

import com.chad.library.adapter.base.entity.SectionEntity
import com.altavio.modules.cache.UserRelationsCache
import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.app.App
import com.altavio.modules.service.AppService
import com.altavio.modules.view.parent.app.ui.IAppView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Call
import retrofit2.Response

class AppPresenter(private val iAppView: IAppView) {
    fun getMainApps() {
        if (hasNoneChildren()){
            iAppView.showEmptyLayout()
            return
        }

        // The mapping steps run on the io scheduler because of the first observeOn. The second
        // observeOn moves the callbacks back to the main thread before the view is touched.
        // bindToLifecycle from the view's activity ties the subscription to that activity.
        AppService.getMainApps()
                .observeOn(Schedulers.io())
                .map(App.AppMapFunction())
                .map { apps ->
                    val sectionEntities = ArrayList<SectionEntity<App>>()
                    for (app in apps) {
                        // A group app becomes a header entry with an empty header string and the
                        // app stored in t, so header rows still carry their App. Every other app
                        // becomes an ordinary item.
                        sectionEntities.add(if (app.isGroup) object : SectionEntity<App>(true, "") {
                            init {
                                t = app
                            }
                        } else object : SectionEntity<App>(app) {})
                    }
                    sectionEntities
                }
                .observeOn(AndroidSchedulers.mainThread())
                .compose(iAppView.baseActivity.bindToLifecycle())
                .subscribe(object : DataCallback<ArrayList<SectionEntity<App>>>() {
                    override fun successful(t: ArrayList<SectionEntity<App>>, response: Response<*>?) {
                        if (t.isEmpty()) {
                            iAppView.showEmptyLayout()
                            return
                        }
                        // Finds the first entry, header or item, whose schoolId is non-zero. For
                        // example, schoolIds [0, 0, 7] match the third entry and hide the
                        // school-app empty layout, while [0, 0] shows it.
                        var haveSchoolApp: SectionEntity<App>? = null
                        for (item in t) {
                            if (item.t.schoolId != 0) {
                                haveSchoolApp = item
                                break
                            }
                        }
                        if (haveSchoolApp == null){
                            iAppView.showEmptySchoolAppLayout()
                        }else{
                            iAppView.hideEmptySchoolAppLayout()
                        }
                        iAppView.hideEmptyLayout()
                        iAppView.notifyApps(t)
                    }

                    override fun failed(message: String?, call: Call<ArrayList<SectionEntity<App>>>?) {
                        // A null message is shown as an empty toast.
                        iAppView.showToast(message?:"")
                    }

                    override fun onComplete() {
                        iAppView.setRefreshing(false)
                    }

                    // The refresh indicator is turned on here and off in onComplete. The early
                    // empty return in getMainApps never touches it.
                    override fun onSubscribe(d: Disposable) {
                        iAppView.setRefreshing(true)
                    }
                })
    }

    /**
     * True only when both cached counts are zero, so a single followed child is enough to load
     * apps.
     */
    private fun hasNoneChildren(): Boolean {
        return UserRelationsCache.THIS.myGuardianChildrenCount == 0 &&
                UserRelationsCache.THIS.myFollowedChildrenCount == 0
    }

}
