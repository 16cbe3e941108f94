/*
 * Keeps bulletin templates in a local ActiveAndroid table. Saving replaces the whole table. Reads
 * are RxJava Observables that query on the io scheduler and deliver results on the Android main
 * thread.
 */
package com.altavio.modules.cache

import com.activeandroid.query.Delete
import com.activeandroid.query.Select
import com.altavio.modules.pojo.notification.BulletinTemplate

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object BulletinTemplateCache {

    /**
     * Emits one list of the templates with the given type, ordered by _id, then completes. The
     * query runs only when the Observable is subscribed.
     */
    fun getBulletinTemplatesFromDb(type: Int): Observable<ArrayList<BulletinTemplate>?> {
        return Observable.create(
            ObservableOnSubscribe<ArrayList<BulletinTemplate>?> { e ->
                e.onNext(ArrayList(
                    Select()
                        .from(BulletinTemplate::class.java)
                        .where(" type=? ",type)
                        .orderBy("_id")
                        .execute<BulletinTemplate>()))
                e.onComplete()
            }
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * A null list leaves the cache untouched. Any other list, even an empty one, first deletes
     * every stored template and then saves the given ones in order.
     */
    fun saveTemplates(templates: List<BulletinTemplate>?) {
        if (templates != null) {
            clearTemplateCache()
            for (template in templates) {
                template.save()
            }

        }
    }

    private fun clearTemplateCache() {
        Delete().from(BulletinTemplate::class.java).execute<BulletinTemplate>()
    }

    /**
     * When no row matches, nothing is emitted, so subscribers see only onComplete.
     */
    fun getTemplateById(id: Int): Observable<BulletinTemplate?> {
        return Observable.create(ObservableOnSubscribe<BulletinTemplate?> { e ->
            Select().from(BulletinTemplate::class.java).where("id = ?", id).executeSingle<BulletinTemplate>()?.let { e.onNext(it) }
            e.onComplete()
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

}
