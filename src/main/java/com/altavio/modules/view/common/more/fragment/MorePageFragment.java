package com.altavio.modules.view.common.more.fragment;

import android.os.Bundle;
import android.view.View;

import com.altavio.base.BaseReactFragment;
import com.altavio.modules.cache.UserCache;

import java.util.List;

public class MorePageFragment extends BaseReactFragment {
    @Override
    public void onCreateView(View rootView, Bundle bundle) {

    }

    @Override
    public String componentName() {
        return "MoreApp";
    }

    @Override
    public void componentProps(Bundle initProps) {
        List<Integer> needHandleClasses = UserCache.THIS.getNeedHandleClasses();
        // This matches MorePageActivity, with the same component and prop key. Keep both in step,
        // because either can host "MoreApp".
        int[] needMissCheckClassIds = new int[needHandleClasses.size()];
        for (int i = 0; i < needHandleClasses.size(); i++) {
            // Unboxing throws if the cached list holds a null. An empty list yields an empty
            // array.
            needMissCheckClassIds[i] = needHandleClasses.get(i);
        }
        initProps.putIntArray("neededMissCheckClassIds", needMissCheckClassIds);
    }
}
