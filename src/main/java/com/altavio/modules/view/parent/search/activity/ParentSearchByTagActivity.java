/*
 * Lists parent search results for a single tag. It is opened with a tag name and id, and
 * optionally a user id string. onCreate reads the extras, titles the toolbar with the tag name and
 * adds a ParentSearchResultFragment with a tag-specific empty-result hint. It then builds a
 * ParentSearchPresenter around that fragment and, after a short delay, runs the first refresh. The
 * fragment then drives further refresh and paging through the listener methods here.
 */
package com.altavio.modules.view.parent.search.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.melsadex.santu.R;
import com.altavio.base.BaseActivity;
import com.altavio.modules.view.parent.search.fragment.ParentSearchResultFragment;
import com.altavio.modules.view.parent.search.presenter.ParentSearchPresenter;

import org.greenrobot.eventbus.EventBus;

public class ParentSearchByTagActivity extends BaseActivity implements ParentSearchResultFragment.PagePagingLoadDataListener {
    /**
     * @param context
     * @param tag
     * @param tagId
     */
    public static void openParentSearchByTagActivity(Context context, String tag, int tagId) {
        Intent intent = new Intent(context, ParentSearchByTagActivity.class);
        intent.putExtra("tag_name",tag);
        intent.putExtra("tag_id",tagId);
        context.startActivity(intent);
    }

    /**
     * @param context
     * @param userIds 用户id列表
     * @param tag
     * @param tagId
     */
    public static void openParentSearchByTagActivity(Context context,String userIds, String tag, int tagId) {
        Intent intent = new Intent(context, ParentSearchByTagActivity.class);
        intent.putExtra("user_id",userIds);
        intent.putExtra("tag_name",tag);
        intent.putExtra("tag_id",tagId);
        context.startActivity(intent);
    }


    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    ParentSearchResultFragment mFragment;

    ParentSearchPresenter mPresenter;

    String mTagName;
    int mTagId;
    String mUserIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unregistering first avoids the exception EventBus throws on duplicate registration.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);

        mUserIds = getIntent().getStringExtra("user_id");
        mTagName = getIntent().getStringExtra("tag_name");
        // A missing tag_id extra reads as 0.
        mTagId = getIntent().getIntExtra("tag_id",0);
        initToolbar();

        initFragment();

        // The first load is delayed 200 ms so the asynchronously committed fragment is attached
        // before its refresh spinner is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefresh();

            }
        },200);
    }


    private void initFragment() {
        // The second argument is the text shown when the tag search returns nothing.
        mFragment = ParentSearchResultFragment.getInstance(false,getString(com.altavio.R.string.hint_search__by_tag_empty_result));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, mFragment);
        transaction.commitAllowingStateLoss();
        mFragment.setPagePagingLoadDataListener(this);

        // Results flow from the presenter to this fragment, so it must exist before any query
        // runs.
        mPresenter = new ParentSearchPresenter(mFragment);
    }

    // <====================================== UI 相关 =========================================>

    void initToolbar() {
        mToolbar.setNavigationIcon(com.altavio.R.mipmap.icon_return);
        mToolbar.setTitleTextColor(ContextCompat.getColor(this,com.altavio.R.color.white));
        mToolbar.setTitle(mTagName);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public int getLayout() {
        return com.altavio.R.layout.parent_search_result_activity;
    }

    @Override
    public void onRefresh() {
        // The spinner is turned on here because this method also serves the initial delayed load,
        // not only the fragment's pull gesture.
        mFragment.setRefreshing(true);
        mPresenter.refreshParentTagSearch(mTagId,mUserIds,1);
    }

    @Override
    public void onLoadMore(int currentMinePage) {
        // The fragment passes in the page it wants next; the tag id and user ids stay fixed for
        // the activity's life.
        mPresenter.loadMoreParentTagSearch(mTagId,mUserIds,currentMinePage);
    }

    @Override
    protected void onDestroy() {
        // Balances the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
