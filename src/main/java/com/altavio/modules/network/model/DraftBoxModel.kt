/*
 * Declares Retrofit calls for a school-scoped draft box: count, paged list, create, update by id
 * and bulk delete. Create and update send a DraftBox and parse a DraftBox from the reply. page and
 * page_size pass straight through as query values.
 */
package com.altavio.modules.network.model

import com.altavio.modules.network.response.draft.DraftBoxCountResponse
import com.altavio.modules.network.response.draft.DraftBoxResponse
import com.altavio.modules.pojo.draftbox.DraftBox

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface DraftBoxModel {

    /**
     * 获取草稿箱草稿数量
     */
    @GET("/remembrall/v1/draft-box/count/")
    fun getDraftBoxCount(@Query("school_id") school_id: Int): Observable<Response<DraftBoxCountResponse>>;

    /**
     * 获取草稿箱草稿列表
     */
    @GET("/remembrall/v1/draft-box/")
    fun getDraftBoxList(@Query("school_id") school_id: Int, @Query("page") page: Int, @Query("page_size") pageSize: Int): Observable<Response<DraftBoxResponse>>;

    /**
     * 保存草稿箱记录
     */
    @POST("/remembrall/v1/draft-box/")
    fun createDraft(@Body param: DraftBox): Observable<Response<DraftBox>>;

    /**
     * 删除草稿箱记录
     */
    @HTTP(method = "DELETE", path = "/remembrall/v1/draft-box/", hasBody = true)
    fun deleteDrafts(@Body draftIdsParam: DraftIdsParam): Observable<Response<ResponseBody>>;

    /**
     * 更新草稿箱记录
     */
    @PUT("/remembrall/v1/draft-box/{draft_box_id}/")
    fun updateDraft(@Path("draft_box_id") draftId: Int, @Body param: DraftBox): Observable<Response<DraftBox>>;

    class DraftIdsParam {
        var draft_box_ids: ArrayList<Int> = arrayListOf()
    }
}
