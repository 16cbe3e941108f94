package com.altavio.modules.network.rx;

import java.io.Serializable;

import io.reactivex.functions.Function;

/**
 * Drops a value, leaving only the fact that it arrived.
 */
public class VoidFunction<T> implements Function<T, VoidFunction.VoidData> {

    @Override
    public VoidData apply(T t) throws Exception {
        return new VoidData();
    }

    public static class VoidData implements Serializable {
    }
}
