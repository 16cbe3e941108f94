package com.altavio.modules.network.model

import com.altavio.modules.pojo.report.BaseReport
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * 报告接口
 */
interface ReportModel {
    /**
     * 获取报告的详细信息
     */
    @GET("/reporthub/v1/reports/{report_id}/")
    fun getReport(@Path("report_id") report_id: Int): Observable<Response<BaseReport>>


}
