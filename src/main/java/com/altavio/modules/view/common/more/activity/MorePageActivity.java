package com.altavio.modules.view.common.more.activity;

import android.os.Bundle;

import com.altavio.base.BaseReactActivity;
import com.altavio.modules.cache.UserCache;

import java.util.List;

public class MorePageActivity extends BaseReactActivity {
    @Override
    public String componentName() {
        return "MoreApp";
    }

    @Override
    public void componentProps(Bundle initProps) {
        List<Integer> needHandleClasses = UserCache.THIS.getNeedHandleClasses();
        // The boxed list is copied into an int[] for putIntArray. A null element would throw on
        // unboxing, and an empty list gives an empty array.
        int[] needMissCheckClassIds = new int[needHandleClasses.size()];
        for (int i = 0; i < needHandleClasses.size(); i++) {
            needMissCheckClassIds[i] = needHandleClasses.get(i);
        }
        initProps.putIntArray("neededMissCheckClassIds", needMissCheckClassIds);
    }
}
