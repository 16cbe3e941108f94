// Stand-in for React Native's ReactApplication (the JS runtime is not available here).
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
