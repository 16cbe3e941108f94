/*
 * Loads record templates from the local ActiveAndroid database and exposes them as RxJava streams.
 * The query runs on the io scheduler, and the later conversion to NewRecordTemplate and lesson
 * filtering switch back to io. Each stage delivers its list on the Android main thread.
 * getTemplatesWithLessons builds on getAllTemplates, which builds on getAllTemplatesFromDb, so all
 * three share one query and ordering. getTemplateById instead queries on whatever thread calls it.
 */
package com.altavio.modules.cache

import com.activeandroid.query.Select
import com.altavio.modules.pojo.newrecord.NewRecordTemplate
import com.altavio.modules.pojo.newrecord.db.TNewRecordTemplate

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object NewRecordTemplateCache {

    fun getAllTemplatesFromDb(): Observable<ArrayList<TNewRecordTemplate>> {
        return Observable.create(ObservableOnSubscribe<ArrayList<TNewRecordTemplate>> { emitter ->
            val schoolScopeTemplates = ArrayList(Select()
                    .from(TNewRecordTemplate::class.java)
                    .where("allow_mobile = ?", true)
                    .orderBy("_id")
                    .execute<TNewRecordTemplate>())
            emitter.onNext(schoolScopeTemplates)
            emitter.onComplete()
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getAllTemplates(): Observable<ArrayList<NewRecordTemplate>> {
        return getAllTemplatesFromDb()
                .observeOn(Schedulers.io())
                .map(TNewRecordTemplate.RecordTemplateFromDBFunction())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getTemplatesWithLessons(): Observable<ArrayList<NewRecordTemplate>> {
        // Removes through the iterator in place, so the emitted list is the one from the mapping
        // step; a template stays only if at least one field has type "select-lesson".
        return getAllTemplates().observeOn(Schedulers.io())
                .map { templates ->
                    val iterator = templates.iterator()
                    while (iterator.hasNext()) {
                        val template = iterator.next()
                        val fields = template.fields
                        val hasLesson = fields.any { it.type == "select-lesson" }
                        if (!hasLesson) {
                            iterator.remove()
                        }
                    }
                    templates
                }.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Blocks the caller and matches the id column rather than _id.
     */
    fun getTemplateById(id: Int): TNewRecordTemplate? {
        return Select()
                .from(TNewRecordTemplate::class.java)
                .where("id = ?", id)
                .executeSingle<TNewRecordTemplate>()
    }
}
