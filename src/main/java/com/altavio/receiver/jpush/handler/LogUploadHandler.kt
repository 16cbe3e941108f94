/*
 * Answers a remote log-upload request in which the payload string is a registration id used to
 * name the upload. The log file is handed to MELog, which calls back here to store it through
 * RxQiniu, and the result goes to a log group via WechatWorkService. Work runs on the io
 * scheduler, and failures are logged and reported rather than thrown.
 */
package com.altavio.receiver.jpush.handler

import com.melsadex.android.log.MELog
import com.google.gson.reflect.TypeToken
import com.altavio.MainApplication
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.pojo.JMessage
import com.altavio.modules.pojo.media.Media
import com.altavio.modules.service.WechatWorkService
import com.altavio.utils.GsonHelper
import com.altavio.utils.LetuUtils
import com.altavio.utils.RxQiniu
import com.altavio.utils.UrlUtils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class LogUploadHandler : JMessageHandler<String>() {
    override fun getJMessage(extra: String): JMessage<String> {
        return GsonHelper.THIS.gson.fromJson(extra, object : TypeToken<JMessage<String>>() {}.type)
    }

    override fun handle(t: String) {
        // Wraps the id in a single-item stream only to move the work off the calling thread onto
        // the io scheduler.
        Observable
                .just(t)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(logUploadRegistrationId: String) {
                        val user = OrgCache.THIS.myProfile
                        val userId = user?.id
                        // For example, role "Teacher", channel "Store" and user 42 give
                        // "teacher_release_store_42"; with no cached profile the user part is the
                        // text "null".
                        val type = "${LetuUtils.getCurrentBuildRole().toLowerCase()}_release_${LetuUtils.getChannelName(context).toLowerCase()}_$userId"

                        // With id "abc" this yields "teacher_release_store_42_abc", used as the
                        // upload id and as the title of the result messages below.
                        val id = "${type}_$logUploadRegistrationId"
                        val description = "user_${userId}_$logUploadRegistrationId"
                        // MELog drives the upload: it sends its own messages through the first
                        // handler, asks the second to store the file, and receives the stored
                        // result through the completion handler.
                        MELog.uploadFileLog(MainApplication.getInstance().applicationContext, id, description, object: MELog.UploadMessageHandler {
                            override fun sendMsg(title: String, content: String) {
                                WechatWorkService.THIS.sendMsg2LogGroup(title, content)
                            }
                        }, object : MELog.UploadFileHandler {
                            override fun uploadLogFile(filename: String, handler: MELog.UploadCompletionHandler) {
                                val files = ArrayList<String>()
                                files.add(filename)

                                // Uploads the single file to the "log" target; the completion
                                // handler gets the media id on success or null on error.
                                RxQiniu.THIS
                                        .uploadFile("log", files, false)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(Schedulers.io())
                                        .subscribe(object : Observer<List<Media>> {
                                            override fun onSubscribe(d: Disposable) {

                                            }

                                            override fun onNext(medias: List<Media>) {
                                                val media = medias[0]
                                                if (media != null) {
                                                    val url = UrlUtils.getUrl(media.media_id)
                                                    // Reports the stored media id back to MELog before
                                                    // posting a Markdown-style download link built from
                                                    // it.
                                                    handler.complete(media.media_id)
                                                    WechatWorkService.THIS.sendMsg2LogGroup(id, "[日志下载链接]($url)")
                                                }
                                            }

                                            override fun onError(e: Throwable) {
                                                MELog.e(e.localizedMessage)
                                                handler.complete(null)
                                                WechatWorkService.THIS.sendMsg2LogGroup(id, "[Error]任务失败，上传过程中错误：${e.localizedMessage}")
                                            }

                                            override fun onComplete() {

                                            }
                                        })

                            }

                        })
                    }

                    // Only the outer stream's errors land here; upload errors are handled inside
                    // uploadLogFile.
                    override fun onError(e: Throwable) {
                        MELog.e(e.localizedMessage)
                    }

                    override fun onComplete() {

                    }
                })
    }
}
