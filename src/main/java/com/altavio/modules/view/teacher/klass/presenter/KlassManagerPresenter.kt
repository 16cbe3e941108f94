/*
 * Drives the class create, edit and quit actions for IKlassManagerView: each method opens a
 * loading dialog, runs one network request and reports back through the view before closing the
 * dialog. Create and edit share one pipeline. An optional logo upload through RxQiniu yields a
 * thumbnail URL, which feeds the KlassService request on the io scheduler. The returned OrgClass
 * is written to ClassCache (and, on create, its members to ClassUserCache) before the main-thread
 * callback runs. Quit uses an error-aware callback that chooses a message from 400 and 403 error
 * bodies by the current language.
 */
package com.altavio.modules.view.teacher.klass.presenter

import com.altavio.MainApplication
import com.altavio.R
import com.altavio.modules.cache.ClassCache
import com.altavio.modules.cache.ClassUserCache
import com.altavio.modules.network.DataCallback
import com.altavio.modules.network.DataCallbackWithError
import com.altavio.modules.network.error.QuitClassError
import com.altavio.modules.pojo.org.OrgClass
import com.altavio.modules.service.KlassService
import com.altavio.modules.view.teacher.klass.ui.IKlassManagerView
import com.altavio.utils.LetuUtils
import com.altavio.utils.RxQiniu
import com.altavio.utils.UrlUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

class KlassManagerPresenter(iKlassManagerView: IKlassManagerView) {
    /**
     * Public and mutable, so the view can be replaced after construction; callbacks read it at the
     * moment they run.
     */
    var iKlassManagerView: IKlassManagerView = iKlassManagerView

    /**
     * A non-empty logoFilePath takes priority over logo: the file is uploaded and its thumbnail
     * URL is sent in place of logo; with an empty path, logo is sent unchanged.
     */
    fun postCreateClass(name: String, logo: String, logoFilePath: String) {
        iKlassManagerView.showLoadingDialog()

        val fileNames: MutableList<String> = ArrayList()

        // The path is added even when empty, but the list is read only in the upload branch.
        fileNames.add(logoFilePath)

        var observable = if (logoFilePath.isNotEmpty()) {
            RxQiniu.THIS.uploadFile("avatar", fileNames, false).map {
                // An empty upload result ends the stream with an error, so no create request is
                // sent without a logo URL.
                if (it.isEmpty()) throw IllegalAccessException()
                // Only the first uploaded item is used; one file uploaded gives one result, and
                // its media_id becomes the thumbnail URL.
                UrlUtils.getThumbnailUrl(it[0].media_id)
            }
        } else {
            Observable.just(logo)
        }

        // subscribeOn(io) keeps the upload and request off the main thread, and observeOn(main)
        // moves doOnNext and the callback onto it.
        observable.flatMap { KlassService.postCreateClass(name, it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // Caching comes before the callback, so anything reading ClassCache during
                    // createComplete already sees the new class.
                    ClassCache.addClasses(arrayListOf(it))
                    ClassUserCache.addClassUsers(it.members)
                }
                .subscribe(object : DataCallback<OrgClass>() {
                    // A null body skips createComplete, but the success toast still shows and the
                    // dialog still closes.
                    override fun successful(t: OrgClass?, response: Response<*>) {
                        t?.let {
                            iKlassManagerView.createComplete(t)
                        }

                        iKlassManagerView.showToast(MainApplication.getInstance().getString(R.string.class_successfully_created))
                        iKlassManagerView.dismissDialog()
                    }

                    // The dialog closes even when there is no message to show.
                    override fun failed(message: String?, call: Call<OrgClass>) {
                        message?.let {
                            iKlassManagerView.showToast(message)
                        }
                        iKlassManagerView.dismissDialog()
                    }
                })
    }

    /**
     * Same flow as postCreateClass, but it patches class classId, and only the class is re-cached,
     * not its members.
     */
    fun patchEditClass(classId: Int, name: String, logo: String, logoFilePath: String) {
        iKlassManagerView.showLoadingDialog()

        val fileNames: MutableList<String> = ArrayList()

        fileNames.add(logoFilePath)

        var observable = if (logoFilePath.isNotEmpty()) {
            RxQiniu.THIS.uploadFile("avatar", fileNames, false).map {
                if (it.isEmpty()) throw IllegalAccessException()
                UrlUtils.getThumbnailUrl(it[0].media_id)
            }
        } else {
            Observable.just(logo)
        }

        observable.flatMap { KlassService.patchEditClass(classId, name, it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    ClassCache.addClasses(arrayListOf(it))
                }
                .subscribe(object : DataCallback<OrgClass>() {
                    override fun successful(t: OrgClass?, response: Response<*>) {
                        t?.let {
                            // Edit reuses createComplete to pass the updated class to the view.
                            iKlassManagerView.createComplete(t)
                        }

                        iKlassManagerView.showToast(MainApplication.getInstance().getString(R.string.class_successfully_modified))
                        iKlassManagerView.dismissDialog()
                    }

                    override fun failed(message: String?, call: Call<OrgClass>) {
                        message?.let {
                            iKlassManagerView.showToast(message)
                        }
                        iKlassManagerView.dismissDialog()
                    }
                })
    }

    /**
     * Unlike create and edit, no schedulers are set here; threading is left to what
     * KlassService.putQuitClass returns.
     */
    fun putQuitClass(classId: Int) {
        iKlassManagerView.showLoadingDialog()

        KlassService.putQuitClass(classId)
        .subscribe(object : DataCallbackWithError<ResponseBody, QuitClassError>() {
            override fun successful(t: ResponseBody?, response: Response<*>) {

                // The view gets the classId that was passed in, because nothing from the response
                // body is used.
                iKlassManagerView.quitSuccess(classId)
                iKlassManagerView.dismissDialog()
            }

            override fun failed(message: String?, call: Call<ResponseBody>) {
                message?.let {
                    iKlassManagerView.showToast(message)
                }
                iKlassManagerView.dismissDialog()
            }

            // Only codes 400 and 403 produce a message; every other code just closes the dialog.
            override fun error(code: Int, error: com.altavio.modules.network.error.Error<QuitClassError>?) {

                if (code == 400 || code == 403) {
                    error?.let {

                        parseErrorContent(error, QuitClassError::class.java)

                        // A Chinese locale shows detail. Other locales show the first reason in
                        // errors, falling back to detail when errors is null or empty.
                        if (LetuUtils.isCurrentLanguageChina()) {
                            iKlassManagerView.showToast(error.detail)
                        } else {
                            if (error.errors != null) {
                                val errors = error.errors
                                if (errors.size > 0) {
                                    iKlassManagerView.showToast(error.errors[0].reason)
                                } else {
                                    iKlassManagerView.showToast(error.detail)
                                }
                            } else {
                                iKlassManagerView.showToast(error.detail)
                            }
                        }
                    }
                }

                iKlassManagerView.dismissDialog()
            }

        })
    }
}
