/*
 * Declares Retrofit calls for a school's album of files and folders: listing one folder page by
 * page, creating and deleting in bulk, and updating one entry by its string id. Listing passes
 * school_id, parent_id, page and page_size as query values, and a null parentId is left out of the
 * URL because Retrofit drops null query parameters. Bulk delete sends its
 * BulkDeleteSchoolAlbumParam as a body on DELETE, so it is declared with @HTTP and hasBody, which
 * the plain @DELETE annotation does not permit.
 */
package com.altavio.modules.network.model

import com.altavio.modules.network.param.BulkDeleteSchoolAlbumParam
import com.altavio.modules.network.param.CreateSchoolAlbumParam
import com.altavio.modules.network.param.UpdateSchoolAlbumParam
import com.altavio.modules.pojo.school.album.SchoolAlbumFile
import com.altavio.modules.pojo.school.album.SchoolAlbumResponse
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface SchoolAlbumModel {
    /**
     * 获取校园相册的文件列表
     * @param parentId 父文件夹 ID
     */
    @GET("/gallery/api/v1/campus_album/")
    fun getSchoolAlbumList(
        @Query("school_id") schoolId: Int,
        @Query("parent_id") parentId: String?,
        @Query("page") pageIndex: Int,
        @Query("page_size") pageSize: Int
    ): Observable<Response<SchoolAlbumResponse>>

    /**
     * 批量创建文件或文件夹
     * @param body 新的文件列表数据
     */
    @POST("/gallery/api/v1/campus_album/bulk_create/")
    fun bulkCreateSchoolAlbum(
        @Body body: List<CreateSchoolAlbumParam>
    ): Observable<Response<List<SchoolAlbumFile>>>

    /**
     * 批量删除文件或文件夹
     * @param body 被删除的数据(文件或文件夹)id数组
     */
    @HTTP(method = "DELETE", path = "/gallery/api/v1/campus_album/bulk_delete/", hasBody = true)
    fun bulkDeleteSchoolAlbumFile(
        @Body body: BulkDeleteSchoolAlbumParam
    ): Observable<Response<ResponseBody>>

    /**
     * 更新文件或文件夹信息
     * @param body 新的文件数据
     */
    @PATCH("/gallery/api/v1/campus_album/{id}/")
    fun updateSchoolAlbumFile(
        @Path("id") fileId: String,
        @Body body: UpdateSchoolAlbumParam
    ): Observable<Response<SchoolAlbumFile>>
}
