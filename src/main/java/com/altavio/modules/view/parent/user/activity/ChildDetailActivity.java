/*
 * Hosts the React Native component "ChildInfoApp" for one child's details under a native header.
 * initRootView starts it with props from componentProps: the child id from the intent, the current
 * profile id, the user's token, and the component name under "root_name".
 */
package com.altavio.modules.view.parent.user.activity;

import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;

import com.facebook.react.ReactRootView;
import com.altavio.R;
import com.altavio.base.BaseReactHeaderActivity;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;

public class ChildDetailActivity extends BaseReactHeaderActivity {

    @Override
    public void initRootView() {
        mReactRootView = new ReactRootView(this);
        Bundle bundle = new Bundle();
        bundle.putString("root_name", componentName());
        // The props must be in the bundle before startReactApplication, which receives them as the
        // component's initial properties.
        componentProps(bundle);
        mReactRootView.startReactApplication(mReactInstanceManager, componentName(), bundle);
    }

    @Override
    public int getHeadTitle() {
        return R.string.student;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolBar) {
        super.onCreateView(savedInstanceState, toolBar);

        // A missing "child_id" yields 0. The toolbar then keeps the student title, and
        // componentProps still passes 0 as childId.
        Integer childId = getIntent().getIntExtra("child_id", 0);
        if (childId != 0) {
            // This assumes the cache holds a user for this id, because the lookup result is
            // dereferenced directly.
            getToolbar().setTitle(OrgCache.THIS.getUserCacheById(childId).name);
        }
    }

    @Override
    public String componentName() {
        return "ChildInfoApp";
    }

    @Override
    public void componentProps(Bundle bundle) {
        bundle.putString("profileId", String.valueOf(OrgCache.THIS.getMyProfile().id));
        bundle.putInt("childId", getIntent().getIntExtra("child_id", 0));
        bundle.putString("token", UserCache.THIS.getToken());
    }
}
