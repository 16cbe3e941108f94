/*
 * Loads a report by id and turns its raw data string into a typed payload, picking the class from
 * the report's type.
 */
package com.altavio.modules.service

import com.altavio.modules.network.RetrofitHelper
import com.altavio.modules.network.model.ReportModel
import com.altavio.modules.network.rx.RxApi
import com.altavio.modules.pojo.analysis.ReadBookReportData
import com.altavio.modules.pojo.report.BaseReport
import com.altavio.modules.pojo.report.RecordReportData
import com.altavio.utils.GsonHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object ReportService {

    private val reportModel = RetrofitHelper.create("https://api.service.example", ReportModel::class.java)

    fun getReport(reportId: Int): Observable<BaseReport.ReportData> {
        // The data string is parsed with Gson into the class that matches the type. Any type other
        // than read or record yields an empty ReportData instead of an error, so callers must
        // handle a blank payload.
        return RxApi.createApi<BaseReport>(reportModel.getReport(reportId)).subscribeOn(Schedulers.io()).map<BaseReport.ReportData> {
            val type = it.type
            if (type == BaseReport.TYPE_READ) {
                return@map GsonHelper.THIS.gson.fromJson(it.data, ReadBookReportData::class.java)

            } else if (type == BaseReport.TYPE_RECORD) {
                return@map GsonHelper.THIS.gson.fromJson(it.data, RecordReportData::class.java)

            } else {
                return@map BaseReport.ReportData()
            }
        }.subscribeOn(AndroidSchedulers.mainThread())
    }
}
