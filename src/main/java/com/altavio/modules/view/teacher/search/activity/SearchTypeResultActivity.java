/*
 * Shows a paged list of search results for one type, whose id, title and behavior flag arrive as
 * intent extras. onCreate reads the extras, titles the toolbar from them, then finds or adds the
 * result fragment and builds a presenter around it. onRefresh, onLoadMore and onEmptySchoolRefresh
 * all forward to that presenter. The first page is requested by a refresh posted 200 ms after
 * creation.
 */
package com.altavio.modules.view.teacher.search.activity;

import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

import butterknife.BindView;

import com.melsadex.santu.R;
import com.altavio.base.BaseActivity;
import com.altavio.modules.view.teacher.school.ui.EmptySchoolView;
import com.altavio.modules.view.teacher.search.fragment.TeacherSearchResultFragment;
import com.altavio.modules.view.teacher.search.presenter.TeacherSearchPresenter;

public class SearchTypeResultActivity extends BaseActivity implements TeacherSearchResultFragment.PagePagingLoadDataListener, EmptySchoolView.OnEmptySchoolRefreshListener {

    public static final String INTENT_TYPE_ID = "feed_type_id";
    public static final String INTENT_TYPE_NAME = "feed_type_name";
    public static final String INTENT_IS_BEHAVIOR = "feed_is_behavior";

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    int mFeedTypeId;
    String mTypeName;
    boolean isBehavior;

    TeacherSearchResultFragment mFragment;
    TeacherSearchPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initData must run before initToolbar, which reads mTypeName for the
        // title, and initFragment must finish before the posted refresh, which uses mFragment and
        // mPresenter.
        initData();
        initToolbar();
        initFragment();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 延迟 200ms 后请求数据
                onRefresh();
            }
        },200);
    }

    private void initData(){
        // A missing id falls back to 0, which the request methods below send as a null type id.
        mFeedTypeId = getIntent().getIntExtra(INTENT_TYPE_ID, 0);
        mTypeName = getIntent().getStringExtra(INTENT_TYPE_NAME);
        isBehavior = getIntent().getBooleanExtra(INTENT_IS_BEHAVIOR, false);
    }

    private void initFragment(){
        // After the activity is recreated, the fragment manager restores the old fragment into the
        // container, so it is reused rather than adding a second copy; either way the listener and
        // presenter are attached to it again.
        androidx.fragment.app.Fragment restored = getSupportFragmentManager().findFragmentById(R.id.container);
        if (restored instanceof TeacherSearchResultFragment) {
            mFragment = (TeacherSearchResultFragment) restored;
        } else {
            mFragment = new TeacherSearchResultFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, mFragment);
            transaction.commitAllowingStateLoss();
        }
        mFragment.setPagePagingLoadDataListener(this);
        mPresenter = new TeacherSearchPresenter(mFragment);
    }

    private void initToolbar() {
        mToolbar.setNavigationIcon(com.altavio.R.mipmap.icon_return);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        mToolbar.setTitle(mTypeName);
    }

    @Override
    public int getLayout() {
        return com.altavio.R.layout.teacher_search_result_layout;
    }

    @Override
    public void onRefresh() {
        mFragment.setRefreshing(true);
        // A refresh always asks for page 1. An id of 0 is sent as null, and an id of 12 is sent as
        // "12".
        mPresenter.refreshTeacherTypeSearch(mFeedTypeId == 0 ? null : String.valueOf(mFeedTypeId), isBehavior, 1);
    }

    @Override
    public void onLoadMore(int page) {
        // The page number comes from the fragment's paging callback, and the type id is mapped the
        // same way as in onRefresh.
        mPresenter.loadMoreTeacherTypeSearch(mFeedTypeId == 0 ? null : String.valueOf(mFeedTypeId), isBehavior, page);
    }

    @Override
    public void onEmptySchoolRefresh() {
        mPresenter.emptySchoolRefresh();
    }
}
