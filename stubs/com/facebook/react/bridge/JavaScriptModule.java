// Stand-in for React Native's JavaScriptModule: a JS-side interface reached through ReactContext.getJSModule.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
