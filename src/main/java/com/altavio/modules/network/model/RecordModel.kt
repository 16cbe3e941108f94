package com.altavio.modules.network.model

import com.altavio.modules.network.param.NewRecordSubmit
import com.altavio.modules.pojo.newrecord.NewRecord
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * 新版课程记录相关的接口都声明于此处
 */
interface RecordModel {
    /**
     * 创建一个新课程记录
     */
    @POST("/remembrall/v1/records/")
    fun createRecord(@Body body: NewRecordSubmit): Observable<Response<NewRecord>>

    /**
     * 编辑课程记录
     */
    @PUT("/remembrall/v1/records/{record_id}/")
    fun editRecord(@Path("record_id") recordid: String?, @Body body: NewRecordSubmit): Observable<Response<NewRecord>>
}
