package com.altavio;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import com.altavio.modules.cache.UserCache;
import com.altavio.modules.service.UserService;
import com.altavio.modules.view.common.index.activity.ParentMainActivity;
import com.altavio.modules.view.common.index.activity.TeacherMainActivity;
import com.altavio.modules.view.common.login.activity.LoginActivity;
import com.altavio.utils.StringUtils;

/**
 * Every start path ends here: without a stored token the login screen opens, otherwise the main
 * screen of the stored role, as the root of a fresh task, once the user's relations, classes and
 * school data are loaded (or failed to load).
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
        final Intent intent = new Intent(this, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (target == LoginActivity.class) {
            go(intent);
            return;
        }
        UserService.THIS.getInitUserNew().concatWith(UserService.THIS.getInitSchoolDataNew())
                .ignoreElements()
                .subscribe(new Action() {
                    @Override
                    public void run() {
                        go(intent);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        go(intent);
                    }
                });
    }

    private void go(Intent intent) {
        startActivity(intent);
        finish();
    }
}
