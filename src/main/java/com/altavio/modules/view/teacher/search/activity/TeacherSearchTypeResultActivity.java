/*
 * Lists teacher search results for a feed type whose name, id and behavior flag come from intent
 * extras. It follows the same pattern as the tag screen: a TeacherSearchResultFragment paired with
 * a TeacherSearchPresenter, a first refresh posted 200 ms after onCreate, and paging calls passed
 * on to the presenter. The presenter receives the type id as a string, or null when the id is 0.
 */
package com.altavio.modules.view.teacher.search.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.melsadex.santu.R;
import com.altavio.base.BaseActivity;
import com.altavio.modules.view.teacher.school.ui.EmptySchoolView;
import com.altavio.modules.view.teacher.search.fragment.TeacherSearchResultFragment;
import com.altavio.modules.view.teacher.search.presenter.TeacherSearchPresenter;

public class TeacherSearchTypeResultActivity extends BaseActivity implements TeacherSearchResultFragment.PagePagingLoadDataListener, EmptySchoolView.OnEmptySchoolRefreshListener {
    public static final String INTENT_TYPE_NAME = "feed_type_name";
    public static final String INTENT_TYPE_ID = "feed_type_id";
    public static final String INTENT_IS_BEHAVIOR = "feed_is_behavior";

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    TeacherSearchResultFragment mFragment;
    TeacherSearchPresenter mPresenter;
    String mTypeName;
    int mFeedTypeId;
    boolean isBehavior;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initToolbar();
        initFragment();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        }, 200);
    }

    private void initData() {
        // Absent extras give an id of 0, later sent as null, and an isBehavior of false.
        mFeedTypeId = getIntent().getIntExtra(INTENT_TYPE_ID, 0);
        mTypeName = getIntent().getStringExtra(INTENT_TYPE_NAME);
        isBehavior = getIntent().getBooleanExtra(INTENT_IS_BEHAVIOR, false);
    }

    private void initFragment() {
        // A fragment the manager restored after recreation is reused. A new one is added only when
        // the container is empty.
        mFragment = (TeacherSearchResultFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (mFragment == null) {
            // Unlike the tag screen, no custom text for an empty result is passed.
            mFragment = TeacherSearchResultFragment.getInstance(false);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, mFragment);
            transaction.commitAllowingStateLoss();
        }
        // Set on both paths so that a restored fragment also reports its paging to this activity.
        mFragment.setPagePagingLoadDataListener(this);
        mPresenter = new TeacherSearchPresenter(mFragment);
    }

    private void initToolbar() {
        mToolbar.setNavigationIcon(com.altavio.R.mipmap.icon_return);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        // The id is mapped to a string, for example 7 becomes "7" and 0 becomes null. Page 1 is
        // the first page.
        mPresenter.refreshTeacherTypeSearch(mFeedTypeId == 0 ? null : String.valueOf(mFeedTypeId), isBehavior, 1);

    }

    @Override
    public void onLoadMore(int page) {
        // Uses the same id mapping and behavior flag as onRefresh, so every page belongs to the
        // same query.
        mPresenter.loadMoreTeacherTypeSearch(mFeedTypeId == 0 ? null : String.valueOf(mFeedTypeId), isBehavior, page);
    }

    @Override
    public void onEmptySchoolRefresh() {
        mPresenter.emptySchoolRefresh();
    }
}
