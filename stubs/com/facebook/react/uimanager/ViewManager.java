// Stand-in for React Native's ViewManager: creates the native view for a JS component.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /** What the UI manager does when JS mounts the component: the view gets the React tag as its id. */
    public final T createView(int reactTag, ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        view.setId(reactTag);
        return view;
    }

    /** What the UI manager does when JS unmounts the component; a manager may release the view here. */
    public void onDropViewInstance(T view) {
    }
}
