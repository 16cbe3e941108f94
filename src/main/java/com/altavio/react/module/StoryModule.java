/*
 * Lets JavaScript, under the bridge name "Story", open the add-story screen by starting
 * StoryAddActivity.
 */
package com.altavio.react.module;

import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.altavio.modules.view.parent.story.activity.StoryAddActivity;

public class StoryModule extends ReactContextBaseJavaModule {

    public StoryModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void openAddStoryPage() {
        Intent intent = new Intent(getCurrentActivity(), StoryAddActivity.class);
        // Needs a current activity: the intent is built with it and started from it.
        getCurrentActivity().startActivity(intent);
    }

    @Override
    public String getName() {
        return "Story";
    }
}
