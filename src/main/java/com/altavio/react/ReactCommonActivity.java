/*
 * Hosts whichever React Native component is named in its launch intent. getReactActivityIntent
 * stores the name under "component_name" and copies an optional ReadableMap into the extras.
 * componentProps then hands every extra, including that name, to the component as initial props.
 */
package com.altavio.react;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.altavio.base.BaseReactActivity;

public class ReactCommonActivity extends BaseReactActivity {

    public static Intent getReactActivityIntent(Context context, String cmpName, ReadableMap argMap) {
        Intent intent = new Intent(context, ReactCommonActivity.class);
        intent.putExtra("component_name", cmpName);
        if (argMap != null) {
            intent.putExtras(Arguments.toBundle(argMap));
        }
        return intent;
    }

    @Override
    public String componentName() {
        return getIntent().getStringExtra("component_name");
    }

    @Override
    public void componentProps(Bundle bundle) {
        // With no extras, the props bundle is left unchanged.
        if (getIntent().getExtras() != null)
            bundle.putAll(getIntent().getExtras());
    }
}
