/*
 * Sends a NewRecordSubmit through RxApi, either to create a record or to edit the record with the
 * given id, and emits the resulting NewRecord.
 */
package com.altavio.modules.service

import com.altavio.modules.network.RetrofitHelper
import com.altavio.modules.network.model.RecordModel
import com.altavio.modules.network.param.NewRecordSubmit
import com.altavio.modules.network.rx.RxApi
import com.altavio.modules.pojo.newrecord.NewRecord
import io.reactivex.Observable

object RecordService {

    private val recordModel = RetrofitHelper.create("https://api.service.example", RecordModel::class.java)

    fun createRecord(submit: NewRecordSubmit): Observable<NewRecord> =
            RxApi.createApi(recordModel.createRecord(submit))


    fun editRecord(recordId: String?, submit: NewRecordSubmit): Observable<NewRecord> =
            RxApi.createApi(recordModel.editRecord(recordId, submit))
}
