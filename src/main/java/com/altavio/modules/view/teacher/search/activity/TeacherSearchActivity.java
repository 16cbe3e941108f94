/*
 * The teacher search screen has a text box whose state switches between two panels. One lists
 * search history plus quick-search entries, made of record templates from the local cache and a
 * pick-by-date entry. The other is a result fragment placed in the container. Submitting from the
 * keyboard or tapping a history item saves the term and asks TeacherSearchPresenter for page 1,
 * and the fragment pages through onRefresh and onLoadMore using the last text typed. An EventBus
 * message with the load-completed action shows the results and turns pull-to-refresh on, while
 * clearing the box goes back to the history panel with refresh turned off.
 */
package com.altavio.modules.view.teacher.search.activity;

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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.altavio.R;
import com.altavio.base.BaseActivity;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.NewRecordTemplateCache;
import com.altavio.modules.cache.SearchHistoryCache;
import com.altavio.modules.pojo.newrecord.db.TNewRecordTemplate;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.view.teacher.school.ui.EmptySchoolView;
import com.altavio.modules.view.teacher.search.fragment.TeacherSearchResultFragment;
import com.altavio.modules.view.teacher.search.presenter.TeacherSearchPresenter;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.SpannableUtils;
import com.altavio.utils.StringUtils;
import com.altavio.utils.statistic.StatisticHelper;
import com.altavio.views.AutoNewLineLayout;
import com.altavio.views.DatetimePickerHelper;
import com.orhanobut.logger.Logger;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeacherSearchActivity extends BaseActivity implements TeacherSearchResultFragment.PagePagingLoadDataListener, EmptySchoolView.OnEmptySchoolRefreshListener {

    DatetimePickerHelper mDatetimePickerHelper;
    /**
     * True while the search layout is visible; showSearch sets it, and hideSearch clears it.
     */
    boolean mShowSearch = false;
    /**
     * Read only by the first searchTextChanged call, which logs it once and sets it to false.
     */
    boolean isInput = true;
    /**
     * Updated on every text change, including to an empty string, and used by onRefresh and
     * onLoadMore, so paging follows the box's current text and not only the last submitted term.
     */
    String mSearchText;
    School.SchoolConfig mSchoolConfig;
    TeacherSearchResultFragment mFragment;
    TeacherSearchPresenter mPresenter;
    @BindView(R.id.search_et_text)
    EditText mSearchEditText;
    @BindView(R.id.search_layout)
    LinearLayout mSearchLayout;
    @BindView(R.id.iv_clear)
    ImageView mClearImage;
    @BindView(com.melsadex.santu.R.id.toolbar)
    Toolbar mToolbar;
    @BindView(com.melsadex.santu.R.id.container)
    FrameLayout mContainer;
    @BindView(R.id.search_date_history_container)
    LinearLayout mSearchDateHistoryContainer;
    @BindView(R.id.quick_search_container)
    LinearLayout mSearchDateContainer;
    @BindView(R.id.search_history_container)
    LinearLayout mSearchHistoryContainer;
    @BindView(R.id.search_history_layout)
    AutoNewLineLayout mSearchHistory;
    @BindView(R.id.search_record_template_layout)
    AutoNewLineLayout mSearchTemplateLayout;

    public static void openTeacherSearchActivity(Context context) {
        context.startActivity(new Intent(context, TeacherSearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so any earlier registration is
        // removed first.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);
        mSchoolConfig = LetuUtils.getSchoolConfig();
        initToolbar();
        showSearch();
        // Builds the fragment and the presenter; the editor action listener set in showSearch
        // needs mPresenter only when a search is submitted, after onCreate has finished.
        initFragment();
        loadSearchHistory();
        initRecordTemplateData();
        // 搜索框没有内容时延迟禁用下拉刷新
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshingEnable(false);
            }
        }, 400);
    }

    private void loadSearchHistory() {
        // The history entries are read and rebuilt inside showSearchOperateContainer, which also
        // shows the panel.
        showSearchOperateContainer();
    }


    private void initFragment() {
        mFragment = TeacherSearchResultFragment.getInstance(true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(com.melsadex.santu.R.id.container, mFragment);
        fragmentTransaction.commit();
        mFragment.setPagePagingLoadDataListener(this);
        // The presenter is built around the fragment, so search results go straight to the list
        // and not through the activity.
        mPresenter = new TeacherSearchPresenter(mFragment);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadDataCompletely(EventMessage eventMessage){
        // Messages with any other action are ignored.
        if("search.teacher.load.completely".equals(eventMessage.action)){
            setRefreshingEnable(true);
            showListView(true);
            hideSearchOperateContainer();
        }
    }



    @Override
    public void onBackPressed() {
        if (mShowSearch) {
            // hideSearch empties the box, which fires searchTextChanged before the activity
            // finishes.
            hideSearch();
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Both the back button path and the toolbar arrow end up here, so the keyboard is
        // dismissed on either way out.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //隐藏软键盘
        imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
        super.finish();
    }

    void initToolbar(){
        mToolbar.setNavigationIcon(R.mipmap.icon_return);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.teacher_search_layout;
    }

    void searchTextChanged(Editable editable) {
        // An empty box goes back to the history panel, and the panel rebuilds its history entries
        // each time it is shown.
        if (StringUtils.isEmpty(editable.toString())) {
            mClearImage.setVisibility(View.GONE);
            // 当搜索框中没有数据时，显示搜索提示列表，并且禁用下拉刷新
            showListView(false);
            showSearchOperateContainer();
            setRefreshingEnable(false);
        } else {
            mClearImage.setVisibility(View.VISIBLE);
        }
        if(isInput){
            Logger.e(""+ isInput);
            isInput = false;
        }
        mSearchText = editable.toString();
        // Removes span styling from the editable in place, leaving plain text in the box.
        SpannableUtils.removeSpanStyle(editable);
    }

    void searchByText(String tag) {
        // Empty input is neither stored in history nor searched.
        if (StringUtils.isEmpty(tag)) {
            return;
        }
        // The term is stored before the request is sent, so it stays in history whatever the
        // request returns.
        SearchHistoryCache.THIS.addSearchHistory(tag);
        hideKeyboard();
        setRefreshing(true);
        // Page 1 starts a fresh result list; later pages come through onLoadMore.
        mPresenter.refreshTeacherTextSearch(tag, 1);
    }

    void setRefreshing(boolean isRefreshing){
        if(mFragment != null){
            mFragment.setRefreshing(isRefreshing);
        }
    }

    void setRefreshingEnable(boolean enable){
        if(mFragment != null){
            mFragment.setRefreshingEnable(enable);
        }
    }

    @OnClick(R.id.iv_clear)
    void clearText() {
        mSearchEditText.setText("");
        hideKeyboard();
    }

    void searchByDate() {
        // A second quick tap does not open a second date dialog.
        if (LetuUtils.isFastClick()) {
            return;
        }
        // The picker helper is created on first use and reused afterwards.
        if (mDatetimePickerHelper == null) {
            mDatetimePickerHelper = new DatetimePickerHelper(TeacherSearchActivity.this);
        }
        mDatetimePickerHelper.showSearchDatePickerDialog(new DatetimePickerHelper.OnDateTimePickerSelected() {
            @Override
            public void onDateTimeSelected(String dateTime) {
                // The picked day becomes a UTC begin time, and Calendar, in the default time zone,
                // moves one day forward and one second back to reach the last second of that same
                // day as the end of the range.
                String UTCBeginTime = DateTimeUtils.formatYyyyMMddToUTC(dateTime);
                Date beginDate = DateTimeUtils.parseUTCDate(UTCBeginTime);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(beginDate);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                calendar.add(Calendar.SECOND, -1);
                String UTCEndTime = DateTimeUtils.formatYyyyMMddHHmmssToUTC(DateTimeUtils.formatDateToyyyyMMdd(calendar.getTime()));
                TeacherSearchByDateActivity.openTeacherSearchByDateActivity(TeacherSearchActivity.this, UTCBeginTime, UTCEndTime);
            }
        });
    }

    void initRecordTemplateData() {
        // Each emitted list appends one entry per template in the order received, followed by the
        // pick-by-date entry, so the date entry always comes after the templates.
        NewRecordTemplateCache.INSTANCE.getAllTemplatesFromDb().subscribe(new Consumer<ArrayList<TNewRecordTemplate>>() {
            @Override
            public void accept(ArrayList<TNewRecordTemplate> tNewRecordTemplates) throws Exception {
                for (final TNewRecordTemplate tNewRecordTemplate : tNewRecordTemplates) {
                    initTemplateTextView(tNewRecordTemplate);
                }
                TextView textView = getQuickSearchTextView();
                textView.setText(R.string.search_teacher_title_date);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticHelper.Companion.getInstance().statisticCountEvent(TeacherSearchActivity.this, "storySearchTime_click");
                        searchByDate();
                    }
                });
                mSearchTemplateLayout.addView(textView);
            }
        });
    }

    void initTemplateTextView(final TNewRecordTemplate tNewRecordTemplate) {
        TextView textView = getQuickSearchTextView();
        final String templateName;
        // The Chinese name is used when the app language is Chinese and the English name
        // otherwise; the chosen name is also passed to the template search screen.
        if (LetuUtils.isCurrentLanguageChina()) {
            templateName = tNewRecordTemplate.getName();
        } else {
            templateName = tNewRecordTemplate.getName_en();
        }
        textView.setText(templateName);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticHelper.Companion.getInstance().statisticCountEvent(TeacherSearchActivity.this, "storySearchTemplate_click");
                startActivity(TeacherSearchRecordByTemplateActivity.Companion.getIntent(TeacherSearchActivity.this, templateName, tNewRecordTemplate.getTemplateId()));
            }
        });
        mSearchTemplateLayout.addView(textView);
    }

    /**
     * Each call returns a new, unattached TextView with 16 dp side margins, 12 dp top and bottom
     * margins and 14 sp text.
     */
    TextView getQuickSearchTextView() {
        TextView textView = new TextView(this);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = DensityUtil.dip2px(this, 16);
        layoutParams.rightMargin = DensityUtil.dip2px(this, 16);
        layoutParams.topMargin = DensityUtil.dip2px(this, 12);
        layoutParams.bottomMargin = DensityUtil.dip2px(this, 12);
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(14);
        textView.setTextColor(ContextCompat.getColor(this, R.color.baseColor));
        return textView;
    }

    private void showSearch() {
        mShowSearch = true;
        mSearchLayout.setVisibility(View.VISIBLE);
        // Focus is requested before showKeyboard, because showSoftInput acts on the view that
        // currently has input focus.
        Logger.v(String.valueOf(mSearchEditText.requestFocus()));
        showKeyboard();
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled and consumed; any other action
                // returns false and gets default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    StatisticHelper.Companion.getInstance().statisticCountEvent(TeacherSearchActivity.this, "Search_InputBox_click");
                    hideSearchOperateContainer();
                    // The list stays hidden until the load-completed message shows it again.
                    showListView(false);
                    searchByText(mSearchEditText.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    private void showKeyboard() {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showSoftInput(mSearchEditText, InputMethodManager.SHOW_FORCED);
    }

    private void hideSearch() {
        mShowSearch = false;
        mSearchLayout.setVisibility(View.GONE);
        // Emptying the text fires searchTextChanged, which brings back the history panel.
        mSearchEditText.setText("");
        hideKeyboard();
    }

    private void hideKeyboard() {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
    }

    private void showSearchOperateContainer() {
        ((ViewGroup) mSearchDateHistoryContainer.getParent().getParent()).setVisibility(View.VISIBLE);
        findViewById(com.melsadex.santu.R.id.container).setVisibility(View.GONE);

        // 显示搜索历史
        List<String> historyList = SearchHistoryCache.THIS.getSearchHistory();
        // A null or empty history hides the whole history section.
        if (historyList == null || historyList.isEmpty()) {
            mSearchHistoryContainer.setVisibility(View.GONE);
        } else {
            mSearchHistoryContainer.setVisibility(View.VISIBLE);
            // Old entries are removed before the list is rebuilt, so repeated calls do not add
            // duplicates.
            mSearchHistory.removeAllViews();
            for (String str : historyList) {
                addSearchHistoryItem(str);
            }
        }
    }

    private void hideSearchOperateContainer() {
        ((ViewGroup) mSearchDateHistoryContainer.getParent().getParent()).setVisibility(View.GONE);
        findViewById(com.melsadex.santu.R.id.container).setVisibility(View.VISIBLE);
    }

    private void showListView(boolean visible) {
        if(mFragment != null){
            mFragment.showRecyclewView(visible);
        }
    }

    void addSearchHistoryItem(final String tagStr) {
        if (StringUtils.isEmpty(tagStr)) return;
        String str;
        // A 15-character term shows its first 12 characters plus "...", while a term of 12 or
        // fewer is shown whole; a click always searches the full term.
        if (tagStr.length() > 12) {
            str = tagStr.substring(0, 12) + "...";
        } else {
            str = tagStr;
        }
        TextView textView = new TextView(this);
        int hPadding = DensityUtil.dip2px(this, 6);
        int vPadding = DensityUtil.dip2px(this, 3);
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.rightMargin = DensityUtil.dip2px(this, 4);
        textView.setLayoutParams(params);
        textView.setPadding(hPadding, vPadding, hPadding, vPadding);
        textView.setText(str);
        textView.setTextSize(14);
        textView.setMaxEms(12);
        textView.setTextColor(Color.parseColor("#757575"));
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setBackgroundResource(R.drawable.bg_search_history);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(LetuUtils.isFastClick()){
                    return;
                }
                StatisticHelper.Companion.getInstance().statisticCountEvent(TeacherSearchActivity.this, "storySearchHistory_click");
                hideSearchOperateContainer();
                // Setting the text fires searchTextChanged, which stores tagStr as mSearchText, so
                // later refresh and paging use it.
                mSearchEditText.setText(tagStr);
                // The cursor is placed after the last character of the inserted term.
                mSearchEditText.setSelection(tagStr.length());
                searchByText(tagStr);
            }
        });
        mSearchHistory.addView(textView, params);
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh always reloads from page 1 with the box's current text.
        mPresenter.refreshTeacherTextSearch(mSearchText, 1);
    }

    @Override
    public void onLoadMore(int page) {
        // The page number comes from the fragment's paging logic.
        mPresenter.loadMoreTeacherTextSearch(mSearchText, page);
    }


    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onEmptySchoolRefresh() {
        // Sends the empty-school refresh request on to the presenter.
        mPresenter.emptySchoolRefresh();
    }
}
