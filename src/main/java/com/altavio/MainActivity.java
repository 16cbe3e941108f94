package com.altavio;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.altavio.modules.cache.UserCache;
import com.altavio.modules.view.common.index.activity.ParentMainActivity;
import com.altavio.modules.view.common.index.activity.TeacherMainActivity;
import com.altavio.modules.view.common.login.activity.LoginActivity;
import com.altavio.utils.StringUtils;

/**
 * Every start path ends here: without a stored token the login screen opens, otherwise the main
 * screen of the stored role, as the root of a fresh task.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<?> target;
        if (StringUtils.isEmpty(UserCache.THIS.getToken())) {
            target = LoginActivity.class;
        } else if (UserCache.THIS.currentRoleIsTeacher()) {
            target = TeacherMainActivity.class;
        } else {
            target = ParentMainActivity.class;
        }
        Intent intent = new Intent(this, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
