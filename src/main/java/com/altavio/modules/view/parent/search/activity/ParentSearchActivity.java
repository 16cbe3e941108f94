/*
 * Runs the free-text search screen for parent records. It shows a search bar, the stored search
 * history and a quick date-search entry above a ParentSearchResultFragment. Queries entered with
 * the keyboard or picked from history are recorded in SearchHistoryCache and sent to a
 * ParentSearchPresenter built around that fragment. The fragment calls back through the paging
 * listener for refresh and load-more. A "search.parent.load.completely" EventBus message swaps the
 * history panel for the result list. Picking a date opens ParentSearchByDateActivity with that
 * day's start and end bounds.
 */
package com.altavio.modules.view.parent.search.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.altavio.R;
import com.altavio.base.BaseActivity;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.SearchHistoryCache;
import com.altavio.modules.view.parent.search.fragment.ParentSearchResultFragment;
import com.altavio.modules.view.parent.search.presenter.ParentSearchPresenter;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.SpannableUtils;
import com.altavio.utils.StringUtils;
import com.altavio.utils.statistic.StatisticHelper;
import com.altavio.views.AutoNewLineLayout;
import com.altavio.views.DatetimePickerHelper;
import com.orhanobut.logger.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the fragment's paging listener, so pull-to-refresh and load-more in the result list
 * come back to onRefresh and onLoadMore here.
 */
public class ParentSearchActivity extends BaseActivity implements ParentSearchResultFragment.PagePagingLoadDataListener {

    /**
     * @param context
     */
    public static void openParentSearchActivity(Context context) {
        Intent intent = new Intent(context, ParentSearchActivity.class);
        context.startActivity(intent);
    }

    /**
     * @param context
     * @param userIds 多个用户id ,
     */
    public static void openParentSearchActivity(Context context,String userIds) {
        // The id string is read back into mUserIds in onCreate and passed to every presenter
        // query; the first overload leaves it null.
        Intent intent = new Intent(context, ParentSearchActivity.class);
        intent.putExtra("user_id",userIds);
        context.startActivity(intent);
    }

    @BindView(com.melsadex.santu.R.id.container)
    FrameLayout mContainer;

    @BindView(com.melsadex.santu.R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.search_et_text)
    EditText mSearchEditText;

    @BindView(R.id.iv_clear)
    ImageView mClearImage;

    @BindView(R.id.search_layout)
    LinearLayout mSearchLayout;

    @BindView(R.id.search_history_container)
    LinearLayout mSearchHistoryContainer;
    @BindView(R.id.search_history_layout)
    AutoNewLineLayout mSearchHistory;
    @BindView(R.id.search_date_history_container)
    LinearLayout mSearchDateHistoryContainer;
    @BindView(R.id.quick_search_container)
    LinearLayout mSearchDateContainer;


    DatetimePickerHelper mDatetimePickerHelper;
    ParentSearchResultFragment mFragment;

    /**
     * Set by showSearch and cleared by hideSearch; onBackPressed reads it to decide whether to
     * reset the search bar first.
     */
    boolean mShowSearch = false;

    /**
     * Holds the latest text seen by searchTextChanged; onRefresh and onLoadMore query with this
     * value.
     */
    String mSearchText;
    ParentSearchPresenter mPresenter;
    String mUserIds;
    /**
     * True only until the first searchTextChanged call, which logs it once and clears it.
     */
    boolean isInput =true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so any earlier registration is
        // removed first.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);

        mUserIds = getIntent().getStringExtra("user_id");

        initToolbar();

        showSearch();

        initFragment();
        loadSearchHistory();

        // Deferred by 400 ms so the fragment added by the asynchronously committed transaction in
        // initFragment exists before refresh is disabled; mFragment is set synchronously, so the
        // null check alone would not guarantee this.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshingEnable(false);
            }
        }, 400);
    }

    private void loadSearchHistory() {
        showSearchOperateContainer();

    }

    private void initFragment() {
        // The fragment is added with commitAllowingStateLoss, so the commit is not lost if state
        // was already saved.
        mFragment = ParentSearchResultFragment.getInstance(true);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(com.melsadex.santu.R.id.container, mFragment);
        transaction.commitAllowingStateLoss();
        mFragment.setPagePagingLoadDataListener(this);

        // The presenter delivers results to the fragment it is given, so it must be built after
        // mFragment is assigned.
        mPresenter = new ParentSearchPresenter(mFragment);
    }

    //<====================================== EventBus 相关 ===========================================>
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadDataCompletely(EventMessage eventMessage) {
        // Other actions are ignored; on completion, pull-to-refresh is re-enabled and the result
        // list replaces the history and date panel.
        if ("search.parent.load.completely".equals(eventMessage.action)) {
            setRefreshingEnable(true);
            showListView(true);
            hideSearchOperateContainer();
        }
    }

    @Override
    public void onBackPressed() {
        // hideSearch clears the text and keyboard before the default back handling finishes the
        // activity.
        if (mShowSearch) {
            hideSearch();
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // The keyboard is hidden while the window token is still valid; toolbar back also goes
        // through here.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
        super.finish();

    }

    // <====================================== UI 相关 =========================================>

    void initToolbar() {
        mToolbar.setNavigationIcon(R.mipmap.icon_return);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    void searchTextChanged(Editable s) {
        // An emptied field restores the history panel, hides the list and turns refresh off, so a
        // pull cannot query with empty text.
        if (StringUtils.isEmpty(s.toString())) {
            mClearImage.setVisibility(View.GONE);
            showListView(false);
            showSearchOperateContainer();
            setRefreshingEnable(false);
        } else {
            mClearImage.setVisibility(View.VISIBLE);
        }
        if(isInput) {
            Logger.e(isInput+"");
            isInput=false;
        }

        mSearchText = s.toString();
        // Spans are stripped on each change, for example from pasted styled text.
        SpannableUtils.removeSpanStyle(s);
    }

    void searchByText(String searchText) {
        // Null or empty text is neither searched nor recorded in history.
        if (StringUtils.isEmpty(searchText)) {
            return;
        }

        SearchHistoryCache.THIS.addSearchHistory(searchText);

        hideKeyboard();
        setRefreshing(true);

        // A new text search always requests page 1.
        mPresenter.refreshParentTextSearch(searchText,mUserIds,1);
    }


    void setRefreshing(boolean show) {
        if (mFragment != null) {
            mFragment.setRefreshing(show);
        }
    }

    void setRefreshingEnable(boolean enable) {
        if (mFragment != null) {
            mFragment.setRefreshingEnable(enable);
        }
    }

    /**
     * 清楚搜索词
     */
    @OnClick(R.id.iv_clear)
    void clearText() {
        mSearchEditText.setText("");
        hideKeyboard();
    }

    /**
     * 按照日期搜索
     */
    @OnClick(R.id.search_quick_date_container)
    void searchByDate() {

        // Rapid repeated taps are dropped so only one picker dialog opens.
        if(LetuUtils.isFastClick()){
            return;
        }

        StatisticHelper.Companion.getInstance().statisticCountEvent(this,"storySearchTime_click");

        if (mDatetimePickerHelper == null) {
            mDatetimePickerHelper = new DatetimePickerHelper(this);
        }
        mDatetimePickerHelper.showSearchDatePickerDialog(new DatetimePickerHelper.OnDateTimePickerSelected() {
            @Override
            public void onDateTimeSelected(String localDate) {
                // The picked local date becomes a UTC start string, which is parsed back into a
                // Date to compute the end of that day.
                String dataStart = DateTimeUtils.formatYyyyMMddToUTC(localDate);
                Date currentDate = DateTimeUtils.parseUTCDate(dataStart);

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentDate);
                // Adding one day and then subtracting one second gives the last second of the same
                // day. For example, a start at 00:00:00 becomes 23:59:59, which is then formatted
                // as a UTC end bound.
                calendar.add(Calendar.DAY_OF_MONTH,1);
                calendar.add(Calendar.SECOND,-1);
                String dateEnd = DateTimeUtils.formatYyyyMMddHHmmssToUTC(DateTimeUtils.formatDateToyyyyMMdd(calendar.getTime()));
                ParentSearchByDateActivity.openParentSearchByDateActivity(ParentSearchActivity.this,dataStart,dateEnd);
            }
        });
    }

    private void showSearch() {
        mShowSearch = true;
        mSearchLayout.setVisibility(View.VISIBLE);
        // Logs whether the edit field actually took focus, since showKeyboard relies on it.
        Logger.v(String.valueOf(mSearchEditText.requestFocus()));
        showKeyboard();
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                boolean isHandled = false;
                // Only the keyboard's search action is consumed; returning false lets other
                // actions take their default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    hideSearchOperateContainer();
                    showListView(false);
                    searchByText(mSearchEditText.getText().toString());
                    isHandled = true;
                }
                return isHandled;
            }
        });
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard as soon as the screen appears, without waiting for a tap
        // on the field.
        imm.showSoftInput(mSearchEditText, InputMethodManager.SHOW_FORCED);
    }


    private void hideSearch() {
        mShowSearch = false;
        mSearchLayout.setVisibility(View.GONE);
        // Clearing the text keeps a stale query from remaining when the bar is shown again.
        mSearchEditText.setText("");
        hideKeyboard();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
    }

    private void showSearchOperateContainer() {
        mSearchDateHistoryContainer.setVisibility(View.VISIBLE);
        //添加历史记录
        List<String> searchHistorys = SearchHistoryCache.THIS.getSearchHistory();
        // When history is null or empty, only the history section is hidden; the date section
        // stays visible.
        if (searchHistorys == null || searchHistorys.isEmpty()) {
            mSearchHistoryContainer.setVisibility(View.GONE);
        } else {
            mSearchHistoryContainer.setVisibility(View.VISIBLE);
            // Old chips are removed first because this method runs again after each cleared search
            // and would otherwise duplicate them.
            mSearchHistory.removeAllViews();
            for (String tag : searchHistorys) {
                addSearchHistoryItem(tag);
            }
        }
    }

    private void hideSearchOperateContainer() {
        mSearchDateHistoryContainer.setVisibility(View.GONE);
    }


    private void showListView(boolean show) {
        if (mFragment != null) {
            mFragment.showRecyclewView(show);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.parent_search_layout;
    }

    void addSearchHistoryItem(final String tag) {
        if (StringUtils.isEmpty(tag)) {
            return;
        }

        String showTag = tag;
        // Terms longer than 12 characters are cut for display. For example, a 15-character term
        // shows its first 12 characters plus "...".
        if (tag.length() > 12) {
            showTag = tag.substring(0, 12) + "...";
        }

        TextView tagTv = new TextView(this);
        // Padding is 6dp horizontal and 3dp vertical, converted to pixels for the current screen
        // density.
        int h = DensityUtil.dip2px(this, 6);
        int v = DensityUtil.dip2px(this, 3);
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.rightMargin = DensityUtil.dip2px(this, 4);
        tagTv.setLayoutParams(params);
        tagTv.setPadding(h, v, h, v);
        tagTv.setText(showTag);
        tagTv.setTextSize(14);
        tagTv.setMaxEms(12);
        tagTv.setTextColor(Color.parseColor("#757575"));
        tagTv.setEllipsize(TextUtils.TruncateAt.END);
        tagTv.setBackgroundResource(R.drawable.bg_search_history);
        tagTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(LetuUtils.isFastClick()){
                    return;
                }

                StatisticHelper.Companion.getInstance().statisticCountEvent(ParentSearchActivity.this, "storySearchHistory_click");

                hideSearchOperateContainer();
                // The full stored term is searched, not the shortened label, and the cursor is
                // placed at the end of the text.
                mSearchEditText.setText(tag);
                mSearchEditText.setSelection(tag.length());
                searchByText(tag);
            }
        });
        mSearchHistory.addView(tagTv, params);
    }

    // <====================================== 搜索 回调 =========================================>

    @Override
    public void onRefresh() {
        // Pull-to-refresh re-runs the current text from page 1.
        mPresenter.refreshParentTextSearch(mSearchText, mUserIds, 1);
    }

    @Override
    public void onLoadMore(int currentMinePage) {
        // The fragment supplies the page number it needs next.
        mPresenter.loadMoreParentTextSearch(mSearchText, mUserIds, currentMinePage);
    }




    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate so the event bus stops delivering to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
