/*
 * Retrofit endpoints for photo galleries. They provide cursor-paged reads of children's photos,
 * lookup by bulk ids, bulk photo creation, and deleting a photo for one user or several. Paging
 * uses a cursor string plus a limit, and Retrofit drops a null cursor from the URL, so a null
 * cursor requests the first page.
 */
package com.altavio.modules.network.model;

import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.network.param.BulkCreateGalleryParam;
import com.altavio.modules.pojo.Gallery;
import com.altavio.modules.pojo.media.Media;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * createGallery and bulkCreateGallery are identical POSTs with the same body and return type.
 * getGalleryDetailByBulkId fixes limit=40 in its relative URL. deleteGalleryByMultiUsers takes
 * user_ids as one pre-joined string.
 */
public interface GalleryModel {
    //用自己的userId 获取孩子相册
    @GET("/gallery/photo/")
    Observable<Response<Gallery>> getChildGallery(@Query("user") Integer user, @Query("cursor") String cursor, @Query("limit") int limit);

    //用多个监护人获取孩子相册信息
    @GET("/gallery/photo/")
    Observable<Response<Gallery>> getAllChildGallery(@Query("cursor") String cursor, @Query("limit") int limit);

    //标签化相册 gallery 部分字段 /gallery/photo/?bulk_ids=1,2,3
    @GET("/gallery/photo/?limit=40")
    Observable<Response<Gallery>> getGalleryDetailByBulkId(@Query("bulk_ids") String bulkId);

    //创建相册
    @POST("/gallery/api/v2/photo/bulk_create/")
    Observable<Response<List<Media>>> createGallery(@Body BulkCreateGalleryParam bulkCreateGalleryParam);

    //创建相册
    @POST("/gallery/api/v2/photo/bulk_create/")
    Observable<Response<List<Media>>> bulkCreateGallery(@Body BulkCreateGalleryParam bulkCreateGalleryParam);

    //删除标签相册
    @DELETE("/gallery/api/v2/photo/{photo_id}/user/{user_id}/")
    Observable<Response<ResponseBody>> deleteGallery(@Path("photo_id") Integer photo_id, @Path("user_id") Integer user_id);

    //批量删除标签相册
    @DELETE("/gallery/api/v2/photo/{photo_id}/users/")
    Observable<Response<ResponseBody>> deleteGalleryByMultiUsers(@Path("photo_id") Integer photo_id, @Query("user_ids") String user_ids);

    //获取我监护的孩子的照片
    @GET("/gallery/api/v2/photo/guardianed_by_me/")
    Observable<Response<PagingResponse<Media>>> getPhotosGuardianByMe(@Query("cursor") String cursor, @Query("limit") int limit);
}
