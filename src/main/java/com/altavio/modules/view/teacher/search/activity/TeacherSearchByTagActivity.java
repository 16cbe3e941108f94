/*
 * Lists teacher search results for one tag, with the tag's name shown in the toolbar and its id
 * read from intent extras. onCreate sets up the toolbar and a TeacherSearchResultFragment, wraps
 * the fragment in a TeacherSearchPresenter, then triggers the first load 200 ms later. The
 * activity is the fragment's paging listener. onRefresh asks the presenter for page 1 and
 * onLoadMore for the page the fragment passes, both for the same tag id.
 */
package com.altavio.modules.view.teacher.search.activity;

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
import com.altavio.modules.view.teacher.school.ui.EmptySchoolView;
import com.altavio.modules.view.teacher.search.fragment.TeacherSearchResultFragment;
import com.altavio.modules.view.teacher.search.presenter.TeacherSearchPresenter;

public class TeacherSearchByTagActivity extends BaseActivity implements TeacherSearchResultFragment.PagePagingLoadDataListener, EmptySchoolView.OnEmptySchoolRefreshListener {
    public static final String INTENT_TYPE_TAG_NAME = "type_tag_name";
    public static final String INTENT_TYPE_TAG_ID = "type_tag_id";
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    TeacherSearchResultFragment mFragment;
    TeacherSearchPresenter mPresenter;
    String mTagName;
    int mTagId;

    public static void openTeacherSearchByTagActivity(Context context, String tagName, int id) {
        Intent intent = new Intent(context, TeacherSearchByTagActivity.class);
        intent.putExtra(INTENT_TYPE_TAG_NAME, tagName);
        intent.putExtra(INTENT_TYPE_TAG_ID, id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initToolbar();
        initFragment();
        // A Handler created on the main thread runs onRefresh on the UI thread 200 ms later, not
        // inside onCreate itself.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        }, 200);
    }

    private void initData() {
        mTagName = getIntent().getStringExtra(INTENT_TYPE_TAG_NAME);
        // A missing id extra becomes 0, and that 0 is still sent to the presenter as the tag id.
        mTagId = getIntent().getIntExtra(INTENT_TYPE_TAG_ID, 0);
    }

    private void initFragment() {
        if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof TeacherSearchResultFragment) {
            mFragment = (TeacherSearchResultFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        } else {
            // A new fragment gets the tag-specific text to show when no results are found.
            mFragment = TeacherSearchResultFragment.getInstance(false, getString(com.altavio.R.string.hint_search__by_tag_empty_result));
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, mFragment);
            transaction.commitAllowingStateLoss();
        }
        // Both lines run for restored and new fragments alike, so paging events reach this
        // activity and go to a presenter built for this instance.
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
        mToolbar.setTitle(mTagName);
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, com.altavio.R.color.white));
    }

    @Override
    public int getLayout() {
        return com.altavio.R.layout.teacher_search_result_layout;
    }

    @Override
    public void onRefresh() {
        // Marks the fragment as refreshing before page 1 is requested again.
        mFragment.setRefreshing(true);
        mPresenter.refreshTeacherTagSearch(mTagId, 1);

    }

    @Override
    public void onLoadMore(int page) {
        mPresenter.loadMoreTeacherTagSearch(mTagId, page);
    }

    @Override
    public void onEmptySchoolRefresh() {
        // Passes the empty-school view's retry on to the presenter.
        mPresenter.emptySchoolRefresh();
    }
}
