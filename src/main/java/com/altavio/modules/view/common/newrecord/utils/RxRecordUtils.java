/*
 * Keeps one registry of PublishSubjects keyed by integer, so one caller can take a subject from
 * add and subscribe while another later pushes a single value into it. onNext removes the subject
 * before emitting and completing it, while onNextLong leaves it registered until add replaces it
 * or clear removes it.
 */
package com.altavio.modules.view.common.newrecord.utils;

import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;

public class RxRecordUtils<T> {
    /**
     * Raw-typed, so one instance is shared whatever T getInstance is called with; it is built on
     * the first call and again after the static clear.
     */
    private static RxRecordUtils single = null;

    private RxRecordUtils () {

    }

    public static <T> RxRecordUtils<T> getInstance() {
        if (single == null) {
            single = new RxRecordUtils<T>();
        }
        return single;
    }

    public HashMap<Integer, PublishSubject<T>> map = new HashMap<>();

    /**
     * Returns the subject already registered for the key if there is one that has not completed,
     * so every caller using the same key shares one subject.
     */
    public PublishSubject<T> add(Integer key) {
        if (map.get(key) == null || map.get(key).hasComplete()) {
            map.put(key, PublishSubject.<T>create());
        }
        return map.get(key);
    }

    public void onNext(Integer key, T t) {
        PublishSubject<T> publishSubject = map.remove(key);
        if (publishSubject != null) {
            publishSubject.onNext(t);
            publishSubject.onComplete();
        }
    }

    public void onNextLong(Integer key, T t) {
        PublishSubject<T> publishSubject = map.get(key);
        if (publishSubject != null) {
            publishSubject.onNext(t);
            publishSubject.onComplete();
        }
    }

    public void clear(Integer key) {
        map.remove(key);
    }

    public static void clear() {
        single = null;
    }
}
