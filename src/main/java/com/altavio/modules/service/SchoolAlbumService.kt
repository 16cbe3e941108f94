/*
 * Calls the school album endpoints to page through, create, rename and delete album files for the
 * current school. Listing filters each server page on the io scheduler and delivers it on the main
 * thread. The write calls return the RxApi observables as built, with no scheduler set here.
 * Creating a folder reuses the bulk-create endpoint with a one-item list.
 */
package com.altavio.modules.service

import com.altavio.constant.C
import com.altavio.modules.cache.UserCache
import com.altavio.modules.network.RetrofitHelper
import com.altavio.modules.network.model.SchoolAlbumModel
import com.altavio.modules.network.param.BulkDeleteSchoolAlbumParam
import com.altavio.modules.network.param.CreateSchoolAlbumParam
import com.altavio.modules.network.param.UpdateSchoolAlbumParam
import com.altavio.modules.network.rx.RxApi
import com.altavio.modules.pojo.school.album.SchoolAlbumFile
import com.altavio.modules.pojo.school.album.SchoolAlbumResponse
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody

object SchoolAlbumService {

    private val albumModel = RetrofitHelper.create("https://api.service.example", SchoolAlbumModel::class.java)

    /**
     * The page size is fixed by C.Page.PAGE_SIZE. The school id here comes from UserService.THIS,
     * while the write methods read UserCache.THIS.
     */
    fun getSchoolAlbumList(parentId: String?, page: Int): Observable<SchoolAlbumResponse> {
        val fileTypes = arrayListOf("folder", "picture", "video")
        return RxApi.createApi(albumModel
                .getSchoolAlbumList(UserService.THIS.currentSchoolId, parentId, page, C.Page.PAGE_SIZE))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map {
                    // Removes in place every result whose file_type is not folder, picture or
                    // video, then emits the same response object. For example, a page holding two
                    // pictures and one item of another type arrives with two results.
                    it.results.apply {
                        val iterator = iterator()
                        while (iterator.hasNext()) {
                            if (!fileTypes.contains(iterator.next().file_type)) {
                                // Removing through the iterator rather than the list avoids a
                                // ConcurrentModificationException during the loop.
                                iterator.remove()
                            }
                        }
                    }
                    it
                }
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun bulkCreateAlbum(params: List<CreateSchoolAlbumParam>): Observable<List<SchoolAlbumFile>> {
        return RxApi.createApi(albumModel.bulkCreateSchoolAlbum(params))
    }

    /**
     * Builds a single folder entry with file_type folder and size zero, placed under parentId,
     * which may be null.
     */
    fun createFolder(parentId: String?, name: String): Observable<List<SchoolAlbumFile>> {
        return RxApi.createApi(albumModel.bulkCreateSchoolAlbum(ArrayList<CreateSchoolAlbumParam>()
                .apply {
                    add(CreateSchoolAlbumParam().apply {
                        file_name = name
                        is_folder = true
                        this.parent_id = parentId
                        school_id = UserCache.THIS.currentSchoolId
                        file_type = "folder"
                        size = 0.toLong()
                        file_id = ""
                    })
                }))
    }

    fun renameAlbumFile(fileId: String, fileName: String): Observable<SchoolAlbumFile> {
        return RxApi.createApi(albumModel.updateSchoolAlbumFile(fileId, UpdateSchoolAlbumParam().apply {
            file_name = fileName
            school_id = UserCache.THIS.currentSchoolId
        }))
    }

    /**
     * All the ids go in one request. The reply is passed on as a raw ResponseBody through the
     * no-content variant, not parsed into a model.
     */
    fun bulkDeleteAlbumFile(fileIds: ArrayList<String>): Observable<ResponseBody> {
        return RxApi.createNoContentResponseApi(albumModel.bulkDeleteSchoolAlbumFile(BulkDeleteSchoolAlbumParam().apply {
            ids = fileIds
            school_id = UserCache.THIS.currentSchoolId
        }))
    }
}
