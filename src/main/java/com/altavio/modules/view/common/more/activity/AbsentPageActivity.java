package com.altavio.modules.view.common.more.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;

import com.altavio.base.BaseReactHeaderActivity;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.pojo.absence.response.Absence;
import com.altavio.modules.pojo.org.User;
import com.altavio.utils.GsonHelper;

public class AbsentPageActivity extends BaseReactHeaderActivity {
    public static void openAbsentReactActivity(Context context, Absence absent) {
        Intent intent = new Intent(context, AbsentPageActivity.class);
        intent.putExtra("absent", absent);
        context.startActivity(intent);
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolBar) {
        super.onCreateView(savedInstanceState, toolBar);
    }

    @Override
    public String componentName() {
        return "AbsentApp";
    }

    @Override
    public int getHeadTitle() {
        return 0;
    }

    @Override
    public void componentProps(Bundle initProps) {
        // The key "absent" must match the one openAbsentReactActivity writes, and the value is
        // read back as Serializable. If the extra is absent this is null and the next line throws.
        Absence absence = (Absence) getIntent().getSerializableExtra("absent");
        // The creator and the subject user are looked up separately by id, because they can be
        // different people.
        User creator = OrgCache.THIS.getUserCacheById(absence.getCreated_by());
        User user = OrgCache.THIS.getUserCacheById(absence.getUser());

        // The role and token are read again on every props build, so the React side gets the
        // current session.
        initProps.putString("appRole", UserCache.THIS.getCurrentRole());
        initProps.putString("token", UserCache.THIS.getToken());
        initProps.putString("creator", GsonHelper.THIS.getGson().toJson(creator));
        initProps.putString("user", GsonHelper.THIS.getGson().toJson(user));
        initProps.putString("absent", GsonHelper.THIS.getGson().toJson(absence));
    }
}
