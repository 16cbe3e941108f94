// Stand-in for React Native's Promise: the JS caller's pending result.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(Throwable e);
}
