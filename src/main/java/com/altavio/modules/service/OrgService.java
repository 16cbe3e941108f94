/*
 * Exposes two OrgCache reads, school classes and school students, as Observables that read the
 * cache on the io scheduler and deliver the result on the Android main thread.
 */
package com.altavio.modules.service;

import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.User;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public enum OrgService {
    THIS;

    public Observable<List<OrgClass>> getSchoolClasses() {
        return Observable.create(new ObservableOnSubscribe<List<OrgClass>>() {
            @Override
            public void subscribe(ObservableEmitter<List<OrgClass>> e) throws Exception {
                // Emits one list per subscription and does not call onComplete; an exception from
                // the cache read reaches the subscriber as onError.
                e.onNext(OrgCache.THIS.getMyClasses());
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<User>> getSchoolStudents() {
        return Observable.create(new ObservableOnSubscribe<List<User>>() {
            @Override
            public void subscribe(ObservableEmitter<List<User>> e) throws Exception {
                // Same pattern as getSchoolClasses, reading students from OrgCache instead.
                e.onNext(OrgCache.THIS.getSchoolStudents());
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

}
