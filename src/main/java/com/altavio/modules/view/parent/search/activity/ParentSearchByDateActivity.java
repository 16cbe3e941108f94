/*
 * Shows parent timeline records created within one date range. The start and end bounds arrive as
 * intent extras, normally from ParentSearchActivity. onCreate reads the bounds, titles the toolbar
 * with the start date in the current locale's medium format, then adds a TimelineParentFragment
 * configured with the "guarded,followed" sources and that range.
 */
package com.altavio.modules.view.parent.search.activity;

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
import com.altavio.modules.view.common.timeline.fragment.TimelineParentFragment;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;

import java.text.DateFormat;

import org.greenrobot.eventbus.EventBus;

public class ParentSearchByDateActivity extends BaseActivity {
    public static final String INTENT_TYPE_DATE_START = "data_start";
    public static final String INTENT_TYPE_DATE_END = "data_end";

    /**
     * 搜索
     * @param context
     * @param dateStart
     * @param dateEnd
     */
    public static void openParentSearchByDateActivity(Context context,String dateStart,String dateEnd) {
        Intent intent = new Intent(context, ParentSearchByDateActivity.class);
        intent.putExtra(INTENT_TYPE_DATE_START,dateStart);
        intent.putExtra(INTENT_TYPE_DATE_END,dateEnd);
        context.startActivity(intent);
    }

    @BindView(R.id.toolbar)
    Toolbar mToolbar;


    TimelineParentFragment mFragment;


    String mDateStart;
    String mDateEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any earlier registration is dropped first, because EventBus throws on a second register
        // of the same subscriber.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);

        // Missing extras leave these null, and they are passed on to both the toolbar title and
        // the fragment.
        mDateStart = getIntent().getStringExtra(INTENT_TYPE_DATE_START);
        mDateEnd = getIntent().getStringExtra(INTENT_TYPE_DATE_END);

        initToolbar();

        initFragment();

    }


    private void initFragment() {
        TimelineModel.TimelineTeacherQueryFilter queryFilter = new TimelineModel.TimelineTeacherQueryFilter();
        queryFilter.created_at_start = mDateStart;
        queryFilter.created_at_end = mDateEnd;
        queryFilter.record_categorys = StringUtils.join(new String[]{"school","student"},",");
        // The sources are joined with commas, giving "guarded,followed", and are passed together
        // with the raw range bounds.
        mFragment = TimelineParentFragment.Companion.getInstance(StringUtils.join(new String[]{"guarded","followed"},","),mDateStart, mDateEnd);
        mFragment.onVisible();
        // commitAllowingStateLoss keeps the add from being lost if state was already saved.
        getSupportFragmentManager().beginTransaction().add(R.id.container,mFragment).commitAllowingStateLoss();
    }
    // <====================================== UI 相关 =========================================>

    void initToolbar() {
        mToolbar.setNavigationIcon(com.altavio.R.mipmap.icon_return);
        mToolbar.setTitleTextColor(ContextCompat.getColor(this,com.altavio.R.color.white));
        // The title shows only the start day, formatted in MEDIUM style for the app's current
        // locale rather than as the raw UTC string.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM,LetuUtils.getCurrentLocale());
        mToolbar.setTitle(dateFormat.format(DateTimeUtils.parseUTCDate(mDateStart)));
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
    protected void onDestroy() {
        // Balances the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
