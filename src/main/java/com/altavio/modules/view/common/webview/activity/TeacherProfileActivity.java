/*
 * Hosts a web form in which a teacher fills in profile details, inside this activity's toolbar
 * frame. onCreateView registers for EventBus messages, reads the school config and attaches a
 * CommonWebFragment that loads the form URL with request headers built by initHeader. The toolbar
 * close button and the back key both go through close. When the school config marks the extra info
 * as required, close opens a dialog offering a school switch, a push unbind or cancel instead of
 * finishing. A "login.out" message finishes the page, and onDestroy unregisters from EventBus.
 */
package com.altavio.modules.view.common.webview.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.service.JPushService;
import com.altavio.modules.view.common.webview.CommonWebFragment;
import com.altavio.modules.view.teacher.school.activity.SwitchSchoolActivity;
import com.altavio.utils.LetuUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description : 教师信息完善的页面
 */
public class TeacherProfileActivity extends BaseHeadActivity {
    /**
     * Read once in onCreateView. close checks its member_force_input_extend_info flag on every
     * close attempt.
     */
    School.SchoolConfig mSchoolConfig;

    /**
     * Receives bus messages on the main thread. Only the "login.out" action finishes the page, so
     * the form closes along with the session; every other action is ignored.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logout(EventMessage message) {
        if ("login.out".equals(message.action)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreateView, so the finished activity stops receiving
        // bus messages.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public int getLayout() {
        return R.layout.common_fragment_content_layout;
    }
    @Override
    public int getHeadTitle() {
        return R.string.title_teacher_profile;
    }

    @Override
    public void onCreateView(Bundle bundle, Toolbar toolbar) {
        // EventBus throws when the same subscriber registers twice, so any earlier registration is
        // dropped before registering again.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
        mSchoolConfig = LetuUtils.getSchoolConfig();
        getToolbar().setNavigationIcon(R.mipmap.icon_close);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        String url = "https://app.campus-portal.example/h/bie-form/";
        // The headers carry the session token, user id and current school to the web page, so the
        // form loads for the signed-in teacher.
        CommonWebFragment commonWebFragment = CommonWebFragment.getInstance(url,initHeader());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(com.melsadex.santu.R.id.content, commonWebFragment);
        transaction.commit();
    }

    /**
     * Takes the token and current school from UserCache and the user id from the profile held in
     * OrgCache; the int id is turned into a string.
     */
    private HashMap<String, String> initHeader() {
        HashMap<String, String> header = new HashMap<>();
        header.put("Auth-Token", UserCache.THIS.getToken());
        header.put("UserId", String.valueOf(OrgCache.THIS.getMyProfile().id));
        header.put("SchoolId", UserCache.THIS.getCurrentSchool());
        return header;
    }

    /**
     * Shown in place of closing when the profile must be completed. The positive button opens the
     * school switcher, and the negative button unbinds this device from the push service; neither
     * one finishes this page.
     */
    private void showExitDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.tip);
        builder.content(R.string.hint_input_school_profile);
        builder.positiveText(R.string.switch_school);
        builder.negativeText(R.string.logout);
        // The neutral button has no callback, so choosing it only dismisses the dialog and leaves
        // the form open.
        builder.neutralText(R.string.cancel);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                Intent intent = new Intent(TeacherProfileActivity.this, SwitchSchoolActivity.class);
                startActivity(intent);
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                JPushService.THIS.unBindUserDevice();
            }
        });
        builder.show();
    }

    private void close() {
        // When the flag is set, the user can't leave directly and must pick an action in the
        // dialog.
        if (mSchoolConfig.member_force_input_extend_info) {
            showExitDialog();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }
}
