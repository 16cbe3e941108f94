/*
 * Fetches record templates from the server, mirrors them into the TNewRecordTemplate table and
 * reads them back for the UI. getRecordTemplateSilent and getParentTemplate both clear the whole
 * table before saving their own converted rows, so whichever of them finished last decides what
 * getRecordTemplateCache reads. Database work runs on the io scheduler, and results come back on
 * the Android main thread.
 */
package com.altavio.modules.service

import com.activeandroid.query.Delete
import com.altavio.modules.cache.NewRecordTemplateCache
import com.altavio.modules.event.record.RecordTemplateUpdateEvent
import com.altavio.modules.network.RetrofitHelper
import com.altavio.modules.network.model.NewRecordTemplateModel
import com.altavio.modules.network.rx.RxApi
import com.altavio.modules.pojo.newrecord.NewRecordTemplate
import com.altavio.modules.pojo.newrecord.db.TNewRecordTemplate
import com.altavio.modules.pojo.newrecord.ui.NewRecordType
import com.altavio.utils.GsonHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

object NewRecordTemplateService {

    private val newRecordTemplateModel = RetrofitHelper.create("https://api.service.example", NewRecordTemplateModel::class.java)

    /**
     * Reads the cached rows, maps them to UI types off the main thread and delivers them on the
     * main thread; no network call is made.
     */
    fun getRecordTemplateCache(): Observable<ArrayList<NewRecordType>> {
        return NewRecordTemplateCache.getAllTemplatesFromDb()
                .observeOn(Schedulers.io())
                .map(NewRecordType.RecordTemplateToUIFunction())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The caller gets nothing back: success is signalled only by a posted
     * RecordTemplateUpdateEvent, and a failure is only printed. If the request fails, doOnNext
     * never runs, so the table keeps its old rows.
     */
    fun getRecordTemplateSilent() {
        getRecordTemplate()
                .throttleFirst(5, TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .map(TNewRecordTemplate.RecordTemplateToDBFunction())
                .doOnNext {
                    // Deleting before saving makes the table an exact copy of the latest response
                    // rather than a merge with older rows.
                    Delete().from(TNewRecordTemplate::class.java).execute<TNewRecordTemplate>()
                    for (item in it) {
                        item.save()
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ EventBus.getDefault().post(RecordTemplateUpdateEvent()) }, { it.printStackTrace() })
    }

    /**
     * The templates are scoped to the school id that UserService.THIS holds at call time.
     */
    fun getRecordTemplate(): Observable<ArrayList<NewRecordTemplate>> =
            RxApi.createApi(newRecordTemplateModel.getNewRecordTemplate(UserService.THIS.currentSchoolId))

    fun getTemplateById(templateId: String?): Observable<NewRecordTemplate> = RxApi.createApi(newRecordTemplateModel.getTemplateById(templateId))

    /**
     * Emits the id of the saved parent template, or 3 if the converted list is empty. As a side
     * effect it replaces every template row with the parent template alone.
     */
    fun getParentTemplate(): Observable<Int> {
        return RxApi.createApi(newRecordTemplateModel.getParentTemplate())
                .map { arrayListOf(it) }
                .observeOn(Schedulers.io())
                .map(TNewRecordTemplate.RecordTemplateToDBFunction())
                .doOnNext {
                    Delete().from(TNewRecordTemplate::class.java).execute<TNewRecordTemplate>()
                    it.forEach {
                        val fields = it.getParsedFields()
                        // the parent template keeps its parent-visibility fields hidden
                        fields.forEach {
                            if (it.type == "parent-visibility") {
                                // The cast expects the type_data of a parent-visibility field to
                                // be a ParentVisibilityAttribute or null.
                                val att = it.type_data as NewRecordTemplate.ParentVisibilityAttribute?
                                if (att != null) {
                                    att.visible = false
                                }
                            }
                        }

                        // The edited fields are serialized back into the row's fields string;
                        // without this, the hidden flag would not survive the save.
                        val fieldsStr = GsonHelper.THIS.gson.toJson(fields)
                        it.fields = fieldsStr
                        it.save()
                    }

                }
                .map { if (it.isEmpty()) 3 else it[0].getTemplateId() }
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getParentTemplateObservable(): Observable<NewRecordTemplate> {
        return RxApi.createApi(newRecordTemplateModel.getParentTemplate())
    }
}
