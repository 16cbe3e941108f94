/*
 * Shows a teacher's profile header and a timeline of that teacher's school records. The user id
 * comes from the intent: a user cached in OrgCache is shown at once, and otherwise the presenter
 * is asked to fetch it. initView fills the header, adds the timeline fragment and only then sets
 * up the toolbar, whose scroll listener reads both the user and the fragment. EventBus
 * registration spans onCreate to onDestroy.
 */
package com.altavio.modules.view.teacher.user.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.altavio.R;
import com.altavio.base.BaseActivity;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.network.model.TimelineModel;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.timeline.fragment.TimelineTeacherFragment;
import com.altavio.modules.view.parent.user.presenter.TeacherDetailPresenter;
import com.altavio.modules.view.parent.user.ui.ITeacherDetailView;

import org.greenrobot.eventbus.EventBus;

public class TeacherDetailActivity extends BaseActivity implements ITeacherDetailView {

    public static final String EXTRA_USER_ID = "user_id";

    @BindView(R.id.teacher_detail_iv_head_image)
    ImageView mHeadImage;
    @BindView(R.id.teacher_detail_iv_avatar)
    ImageView mAvatarImage;
    @BindView(R.id.teacher_detail_tv_name)
    TextView mNameText;
    @BindView(R.id.teacher_detail_tv_record_count)
    TextView mRecordText;
    @BindView(R.id.teacher_detail_tv_class_count)
    TextView mClassText;
    @BindView(R.id.teacher_detail_abl_appbar)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.teacher_detail_tl_collapsing_tool_bar)
    CollapsingToolbarLayout mCollapsingToolbarLayout;
    @BindView(com.melsadex.santu.R.id.toolbar)
    Toolbar mToolbar;

    TimelineTeacherFragment mStoryTimeLineFragment;

    User mUser;

    TeacherDetailPresenter mPresenter;

    public static void openTeacherDetailActivity(Context context, int userId) {
        Intent intent = new Intent(context, TeacherDetailActivity.class);
        // FLAG_ACTIVITY_NEW_TASK allows starting this screen from a context that is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_USER_ID, userId);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initToolBar() {
        mCollapsingToolbarLayout.setExpandedTitleColor(Color.TRANSPARENT);
        mToolbar.setTitleTextColor(Color.WHITE);
        mCollapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);
        // The title starts as a single space, so no name shows until the bar is fully collapsed.
        mCollapsingToolbarLayout.setTitle(" ");

        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // scrollRange is read lazily on the first offset callback and then kept. isShow tracks
            // whether the name is currently the title, so the blank title is set only once per
            // change.
            int scrollRange = -1;
            boolean isShow = true;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Pull-to-refresh in the timeline is enabled only when the bar is fully expanded,
                // at offset 0.
                mStoryTimeLineFragment.setRefreshEnable(verticalOffset == 0);
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // The offset runs from 0 down to minus the total scroll range. With a range of
                // 300, an offset of -300 sums to 0 and shows the user's name; at -150 the title
                // returns to blank if the name was showing.
                if (scrollRange + verticalOffset == 0) {
                    mCollapsingToolbarLayout.setTitle(mUser.name);
                    isShow = true;
                } else if (isShow) {
                    mCollapsingToolbarLayout.setTitle(" ");
                    isShow = false;
                }
            }
        });

        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.icon_return);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        mPresenter = new TeacherDetailPresenter(this);
        // A missing extra gives id 0, which is looked up like any other id.
        int userId = getIntent().getIntExtra(EXTRA_USER_ID, 0);
        User user = OrgCache.THIS.getUserCacheById(userId);

        if (user == null) {
            // When no user is cached, the presenter receives the id and initView is not called
            // here.
            mPresenter.getUserInfo(userId);
        } else {
            initView(user);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unregistering first avoids EventBus rejecting a second registration of the same
        // subscriber.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);

        ViewGroup viewGroup = (ViewGroup) mAppBarLayout.getParent();
        this.initUIShow(viewGroup);

        initData();
    }

    @Override
    public int getLayout() {
        return R.layout.teacher_detail_layout;
    }

    @Override
    public void initView(User user) {
        mUser = user;
        user.displayUserAvatar(mAvatarImage);
        mNameText.setText(user.name);
        // Only the exact gender string female picks the girl icon; any other value, including
        // null, gets the boy icon.
        Drawable drawable = getResources().getDrawable("female".equals(user.gender) ? R.mipmap.icon_girl : R.mipmap.icon_boy);
        mNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        mToolbar.setTitle(user.name);

        // The record count is shown as a dash placeholder, while the class count comes from
        // OrgCache.
        mRecordText.setText(getString(R.string.feed_record_teacher_count, "-"));
        int classCount = OrgCache.THIS.getTeacherClassCount(user.id);
        mClassText.setText(getString(R.string.feed_class_teacher_count, String.valueOf(classCount)));

        TimelineModel.TimelineTeacherQueryFilter timelineTeacherQueryFilter = new TimelineModel.TimelineTeacherQueryFilter();
        // The filter limits the timeline to school records created by this user.
        timelineTeacherQueryFilter.record_categorys = "school";
        timelineTeacherQueryFilter.created_by = mUser.id;
        mStoryTimeLineFragment = TimelineTeacherFragment.Companion.getInstance(false, timelineTeacherQueryFilter);
        mStoryTimeLineFragment.onVisible();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.teacher_detail_fl_content, mStoryTimeLineFragment);
        // The commit runs synchronously, so the fragment is attached before initToolBar registers
        // the listener that calls it.
        transaction.commitNowAllowingStateLoss();

        // initToolBar must follow the assignments above, because its offset listener dereferences
        // mUser and mStoryTimeLineFragment.
        initToolBar();
    }
}
