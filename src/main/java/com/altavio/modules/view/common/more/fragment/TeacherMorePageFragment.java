package com.altavio.modules.view.common.more.fragment;

import android.os.Bundle;
import android.view.View;

import com.altavio.base.BaseReactFragment;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.pojo.org.SchoolData;
import com.altavio.utils.EventUtils;
import com.altavio.utils.GsonHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TeacherMorePageFragment extends BaseReactFragment {
    @Override
    public String componentName() {
        return "TeacherMoreApp";
    }

    @Override
    public void componentProps(Bundle initProps) {
        // Pass some initial data here
        String token = UserCache.THIS.getToken();
        // The props use an etu_ prefix, and the React side reads them by these exact keys.
        initProps.putString("etu_token", token);

        initProps.putString("etu_users", GsonHelper.THIS.getGson().toJson(OrgCache.THIS.getUserCacheMap().values()));
        // etu_myId is left out when there is no profile, rather than sent as a default.
        if (OrgCache.THIS.getMyProfile() != null) {
            initProps.putInt("etu_myId", OrgCache.THIS.getMyProfile().id);
        }
        // schoolData itself must be non-null. Only its classes and school fields are checked, and
        // each prop is omitted when its field is null.
        SchoolData schoolData = UserCache.THIS.getSchoolData();
        if (schoolData.classes != null) {
            initProps.putString("etu_classes", GsonHelper.THIS.getGson().toJson(schoolData.classes.values()));
        }
        if (schoolData.school != null) {
            initProps.putString("etu_school", GsonHelper.THIS.getGson().toJson(schoolData.school));
        }
    }

    @Override
    public void onCreateView(View rootView, Bundle bundle) {
        // Registering here is paired with unregistering in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void addChild(EventMessage message) {
        // "PushSelectGender" is forwarded to JS as "start_add_child" with no payload. Other
        // actions are ignored.
        if ("PushSelectGender".equals(message.action)) {
            EventUtils.sendEvent(getReactInstanceManager().getCurrentReactContext(), "start_add_child", null);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
