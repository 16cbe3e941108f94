/*
 * Shows a teacher timeline limited to a date range passed in through intent extras. A caller
 * starts it with openTeacherSearchByDateActivity, giving start and end strings. onCreate reads
 * them into fields, titles the toolbar from the start date, then puts a TimelineTeacherFragment in
 * the container with a filter built from both dates. initData must run before the toolbar and
 * fragment steps, because both of them read the date fields.
 */
package com.altavio.modules.view.teacher.search.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.melsadex.santu.R;
import com.altavio.base.BaseActivity;
import com.altavio.modules.network.model.TimelineModel;
import com.altavio.modules.view.common.timeline.fragment.TimelineTeacherFragment;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;

import java.text.DateFormat;

public class TeacherSearchByDateActivity extends BaseActivity {
    public static final String INTENT_TYPE_DATE_START = "data_start";
    public static final String INTENT_TYPE_DATE_END = "data_end";
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    String mDateStart;
    String mDateEnd;
    TimelineTeacherFragment mFragment;

    /**
     * Stores both date strings under the same key constants that initData reads back, so the keys
     * on both sides must stay in sync.
     */
    public static void openTeacherSearchByDateActivity(Context context, String start, String end) {
        Intent intent = new Intent(context, TeacherSearchByDateActivity.class);
        intent.putExtra(INTENT_TYPE_DATE_START, start);
        intent.putExtra(INTENT_TYPE_DATE_END, end);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initToolbar();
        initFragment();
    }

    private void initData() {
        mDateStart = getIntent().getStringExtra(INTENT_TYPE_DATE_START);
        mDateEnd = getIntent().getStringExtra(INTENT_TYPE_DATE_END);
    }

    private void initFragment() {
        // When the activity is recreated, the fragment manager has already restored the fragment,
        // so that one is reused instead of adding a second one on top.
        if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof TimelineTeacherFragment) {
            mFragment = (TimelineTeacherFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            mFragment.onVisible();
            return;
        }
        TimelineModel.TimelineTeacherQueryFilter filter = new TimelineModel.TimelineTeacherQueryFilter();
        filter.created_at_start = mDateStart;
        filter.created_at_end = mDateEnd;
        // The categories go out as one comma-joined string, here "school,student".
        filter.record_categorys = StringUtils.join(new String[]{"school", "student"}, ",");

        mFragment = TimelineTeacherFragment.Companion.getInstance(false, filter);
        mFragment.onVisible();
        // commitAllowingStateLoss commits even if the activity state has already been saved, at
        // the cost that this add may be lost on a later restore.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, mFragment)
                .commitAllowingStateLoss();
    }

    private void initToolbar() {
        mToolbar.setNavigationIcon(com.altavio.R.mipmap.icon_return);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        java.text.DateFormat format = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, LetuUtils.getCurrentLocale());
        // Only the start date appears in the title, formatted as a medium-style date in the app's
        // current locale.
        mToolbar.setTitle(format.format(DateTimeUtils.parseUTCDate(mDateStart)));
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, com.altavio.R.color.white));
    }

    @Override
    public int getLayout() {
        return com.altavio.R.layout.teacher_search_result_layout;
    }
}
