package com.altavio.modules.network.model

import com.altavio.modules.pojo.newrecord.NewRecordTemplate
import io.reactivex.Observable
import java.util.ArrayList
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Record template
 */
interface NewRecordTemplateModel {
    /**
     * 学校 template 拉取
     */
    @GET("/turner/v1/templates/school/{school_id}/")
    fun getNewRecordTemplate(@Path("school_id") schoolId: Int): Observable<Response<ArrayList<NewRecordTemplate>>>

    /**
     * 获取家长模版
     */
    @GET("/turner/v1/templates/parent/")
    fun getParentTemplate(): Observable<Response<NewRecordTemplate>>

    /**
     * 通过 template id 拉取
     */
    @GET("/turner/v1/templates/{template_id}/")
    fun getTemplateById(@Path("template_id") templateId: String?): Observable<Response<NewRecordTemplate>>
}
