/*
 * Loads the children's classes for a school and turns them into the flat section list the adapter
 * expects. The service result is tied to the activity lifecycle and mapped on the IO scheduler. It
 * is then delivered on the main thread to a callback that drives the view. That callback shows
 * loading on subscribe, then either passes the list on or shows the empty state with the error
 * message, and dismisses the loading state on completion.
 */
package com.altavio.modules.view.parent.classinfo.presenter

import com.chad.library.adapter.base.entity.SectionEntity
import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.classinfo.ui.ChildrenClassInfo
import com.altavio.modules.pojo.classinfo.ui.ChildrenClassInfo.ClassInfo
import com.altavio.modules.service.ChildrenClassInfoService
import com.altavio.modules.view.parent.classinfo.ui.IChildrenClassInfoView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import retrofit2.Call
import retrofit2.Response

class ChildrenClassInfoPresenter(val classInfoView: IChildrenClassInfoView) {

    fun loadClassInfo(schoolId: Int) {
        // Binding to the activity lifecycle ends the stream when the activity does, so no callback
        // reaches a destroyed view.
        ChildrenClassInfoService.getChildrenClassInfo(schoolId)
            .compose(classInfoView.getBaseActivity().bindToLifecycle())
            .observeOn(Schedulers.io())
            .map {
                // one header per child, followed by its classes or a single empty placeholder
                val sections = ArrayList<SectionEntity<ClassInfo>>()
                it.forEach {
                    // Example: a child with two classes and a child with none give header, class,
                    // class, header, placeholder, which is five entries.
                    sections.add(object : SectionEntity<ChildrenClassInfo.ClassInfo>(true, it.childName) {})
                    if (it.classes.isEmpty()) {
                        // The placeholder is a blank class flagged empty. The adapter turns it
                        // into the empty layout rather than a named class row.
                        val emptyClassInfo = ChildrenClassInfo.ClassInfo()
                        emptyClassInfo.isEmpty = true
                        sections.add(object : SectionEntity<ChildrenClassInfo.ClassInfo>(emptyClassInfo) {})
                    } else {
                        sections.addAll(it.classes.map {
                            object : SectionEntity<ChildrenClassInfo.ClassInfo>(it) {}
                        })
                    }
                }
                return@map sections
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DataCallback<ArrayList<SectionEntity<ClassInfo>>>() {
                override fun successful(t: ArrayList<SectionEntity<ClassInfo>>, response: Response<*>?) {
                    // Runs on the main thread because of the second observeOn, so the view can
                    // update its adapter directly.
                    classInfoView.notifyClassInfo(t)
                }

                override fun failed(message: String?, call: Call<ArrayList<SectionEntity<ClassInfo>>>?) {
                    classInfoView.showEmptyUIShow(message)
                }


                override fun onComplete() {
                    classInfoView.dismissUIShow()
                }

                override fun onSubscribe(d: Disposable) {
                    // Loading is shown as soon as the subscription starts, before any data
                    // arrives.
                    classInfoView.showUILoading()
                }
            })
    }
}
