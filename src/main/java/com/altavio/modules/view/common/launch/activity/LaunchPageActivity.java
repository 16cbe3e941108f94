/*
 * Acts as the first screen, which either shows intro pages in a pager or goes straight to
 * MainActivity. onCreate registers on the default EventBus, sets the role, builds the view and
 * starts statistics. initView asks LaunchPageCache whether to show the pages and picks the parent
 * or teacher adapter. The last intro page posts a "launch.start" EventMessage, and
 * startImmediately receives it on the main thread, records that the pages were shown and opens
 * MainActivity.
 */
package com.altavio.modules.view.common.launch.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.altavio.MainActivity;
import com.altavio.R;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.LaunchPageCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.view.common.launch.adapter.ParentLaunchFragmentAdapter;
import com.altavio.modules.view.common.launch.adapter.TeacherLaunchFragmentAdapter;
import com.altavio.utils.AppUtils;
import com.altavio.utils.statistic.StatisticHelper;
import com.rd.PageIndicatorView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LaunchPageActivity extends AppCompatActivity{
    @BindView(R.id.viewpager)
    ViewPager mViewpager;
    @BindView(R.id.pageIndicatorView)
    PageIndicatorView mIndicatorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // EventBus throws if the same subscriber registers twice, so an earlier registration is
        // removed first.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);

        // Set before initView, which reads the role back through currentRoleIsParent.
        UserCache.THIS.setCurrentRole("PARENT");
        setContentView(R.layout.launch_page_activity);

        AppUtils.setActivityOrientationPortrait(this);
        StatusBarUtil.setColor(this, Color.WHITE);

        // Binds mViewpager and mIndicatorView, and initView uses both, so binding must come first.
        ButterKnife.bind(this);
        initView();

        // Still runs when initView has already jumped to MainActivity, because finish does not end
        // onCreate.
        StatisticHelper.Companion.startStatisticService(this);
    }

    void initView() {
        if (!LaunchPageCache.INSTANCE.showLaunchPage()) {
            // Leaves the pager and indicator without an adapter, since this activity finishes
            // right away.
            jumpToMainActivity();
        } else {
            // 判断是家长还是老师
            if (UserCache.THIS.currentRoleIsParent()) {
                mViewpager.setAdapter(new ParentLaunchFragmentAdapter(getSupportFragmentManager()));
            } else {
                mViewpager.setAdapter(new TeacherLaunchFragmentAdapter(getSupportFragmentManager()));
            }
            mIndicatorView.setSelectedColor(0xFF212121);
            mIndicatorView.setUnselectedColor(0xFFE8E8E8);
            // Attached after setAdapter so the indicator can read the page count from the pager's
            // adapter.
            mIndicatorView.setViewPager(mViewpager);
        }
    }

    void jumpToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startImmediately(EventMessage message) {
        // Other actions are ignored; comparing from the constant gives false for a null action
        // instead of throwing.
        if("launch.start".equals(message.action)){
            LaunchPageCache.INSTANCE.setHasShownLaunchPage();
            jumpToMainActivity();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters so the bus no longer holds or calls the destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
