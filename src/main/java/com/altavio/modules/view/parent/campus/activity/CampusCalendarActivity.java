/*
 * Shows a month calendar of school events for one child, with the chosen day's events listed below
 * it. On creation it works out the first and last day of the current month as yyyyMMdd strings and
 * asks the presenter for that range. The presenter answers through notifyEvent and
 * notifyLessonInfo. Their day-keyed maps are merged into caches that drive the calendar decorators
 * and the list. Paging to another month posts a delayed load unless that month's start is already
 * in the loaded set. Picking a day refills the list from the cache, sorted by the event
 * comparator, and the first event reply selects today.
 */
package com.altavio.modules.view.parent.campus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.campus.CampusCalendar;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.parent.campus.adapter.CampusCalendarAdapter;
import com.altavio.modules.view.parent.campus.presenter.CampusCalendarPresenter;
import com.altavio.modules.view.parent.campus.ui.Decorator;
import com.altavio.modules.view.parent.campus.ui.ICampusCalendarView;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.LetuUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.format.TitleFormatter;
import com.rey.material.widget.ProgressView;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class CampusCalendarActivity extends BaseHeadActivity implements ICampusCalendarView {

    @BindView(R.id.calendarView)
    MaterialCalendarView mMaterialCalendarView;

    @BindView(R.id.campus_calendar_rv_event)
    RecyclerView mRecyclerView;

    @BindView(R.id.calendar_progress)
    ProgressView mProgressView;

    /**
     * Created with an empty list and bound to the RecyclerView in onCreateView; replaceEvents
     * swaps its whole content each time.
     */
    private CampusCalendarAdapter mCalendarAdapter = new CampusCalendarAdapter(new ArrayList<>());

    private CampusCalendarPresenter mPresenter;

    private int mUserId;

    private int mSchoolId;

    private String mCurrentStart;

    private String mCurrentEnd;

    /**
     * Events keyed by yyyyMMdd day string and merged from every reply; a later reply for the same
     * day overwrites the earlier list.
     */
    private HashMap<String, List<CampusCalendar.Event>> mEventData = new HashMap<>();

    /**
     * Per-day lesson info keyed the same way; initDecorators uses it only to pick days whose entry
     * reports no lessons.
     */
    private HashMap<String, CampusCalendar.Event> mLessonInfoData = new HashMap<>();

    /**
     * Month start strings whose events have arrived; loadEvent skips a request for any month
     * listed here.
     */
    private HashSet<String> mHasLoadedDateSet = new HashSet<>();
    // The month of the last request sent; a new request drops the one before it.
    private String mLoadingStart;


    /**
     * yyyyMMdd key of the selected day; replaceEvents reads the cached events under this key.
     */
    private String mCurrentDate;

    /**
     * True until the first event reply, which then selects today instead of refreshing the current
     * selection.
     */
    private boolean mFirstLoad = true;

    /**
     * Both ids travel as int extras; onCreateView reads them back with 0 as the default when they
     * are absent.
     */
    public static Intent createIntent(Context context, int userId, int schoolId) {
        Intent intent = new Intent(context, CampusCalendarActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("school_id", schoolId);
        return intent;
    }

    @Override
    public int getHeadTitle() {
        return R.string.title_calendar;
    }

    @Override
    public int getLayout() {
        return R.layout.campus_calendar_layout;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {
        mUserId = getIntent().getIntExtra("user_id", 0);
        mSchoolId = getIntent().getIntExtra("school_id", 0);
        mPresenter = new CampusCalendarPresenter(this);
        // The user must be in the cache, because its child name is read directly to build a title
        // of the form name, middle dot, calendar title.
        User userCache = OrgCache.THIS.getUserCacheById(mUserId);
        toolbar.setTitle(userCache.getChildName() + " \u00b7 " + getString(getHeadTitle()));
        toolbar.setNavigationIcon(R.mipmap.icon_close);
        initCalendarView();
        // Runs before any data arrives, so the calendar starts with decorators built from empty
        // maps.
        initDecorators();
        initRecyclerView();
        mProgressView.start();
        mCalendarAdapter.bindToRecyclerView(mRecyclerView);
        initEmptyView();
        // Sets mCurrentStart and mCurrentEnd to today's month, which mLoadingStart then records as
        // the month being requested.
        initCurrentDate(CalendarDay.today());
        mLoadingStart = mCurrentStart;
        mPresenter.loadCalendarEvent(mCurrentStart, mCurrentEnd, mSchoolId, mUserId);
    }

    private void initEmptyView() {
        mCalendarAdapter.setEmptyView(R.layout.campus_calendar_empty_view);

        FrameLayout frameLayout = new FrameLayout(this);

        View view = new View(this);
        view.setBackgroundColor(0x33818781);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                1
        );
        layoutParams.leftMargin = DensityUtil.dip2px(this, 12);

        frameLayout.addView(view, layoutParams);

        mCalendarAdapter.addFooterView(frameLayout);
        // Keeps the header and footer shown while the empty view is displayed, so the divider line
        // still closes an empty list.
        mCalendarAdapter.setHeaderFooterEmpty(true, true);
    }

    private void initCalendarView() {
        mMaterialCalendarView.setTitleFormatter(new TitleFormatter() {
            @Override
            public CharSequence format(CalendarDay day) {
                // The yyyyMMM skeleton is reordered for the current locale by
                // getBestDateTimePattern, so the title shows year and abbreviated month in local
                // order.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMM", LetuUtils.getCurrentLocale());
                format.applyPattern(DateFormat.getBestDateTimePattern(LetuUtils.getCurrentLocale(), "yyyyMMM"));
                return format.format(day.getDate());
            }
        });
        mMaterialCalendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(final MaterialCalendarView widget, final CalendarDay date) {
                // The load is deferred 300 ms on the main thread, and each month change posts its
                // own delayed load, so paging quickly queues one load per month passed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadEvent(date);
                    }
                }, 300);
            }
        });
        mMaterialCalendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                // Only the cached list is shown; selecting a day never sends a request.
                mCurrentDate = DateTimeUtils.formatDateToyyyyMMdd(date.getDate(), TimeZone.getDefault());
                replaceEvents();
            }
        });
    }

    /**
     * Moves mCurrentStart and mCurrentEnd to the given month even when it returns early, so they
     * follow the month shown.
     */
    private void loadEvent(CalendarDay day) {
        initCurrentDate(day);
        if (mHasLoadedDateSet.contains(mCurrentStart)) {
            return;
        }
        // A month not yet loaded is requested and remembered as the pending one, so notifyEvent
        // can mark it loaded.
        mLoadingStart = mCurrentStart;
        mPresenter.loadCalendarEvent(mCurrentStart, mCurrentEnd, mSchoolId, mUserId);
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.setReverseLayout(false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Dividers are inset 12dp on the left only, matching the footer line added in
        // initEmptyView.
        HorizontalDividerItemDecoration.Builder builder = new HorizontalDividerItemDecoration.Builder(this);
        builder.margin(DensityUtil.dip2px(this, 12), 0);
        builder.color(0x33818781);
        mRecyclerView.addItemDecoration(builder.build());
    }

    /**
     * Rebuilds every decorator from the full caches, so it has to run again after the maps change.
     */
    private void initDecorators() {
        mMaterialCalendarView.removeDecorators();
        Set<String> eventDays = new HashSet<>();
        for (String currentDate : mEventData.keySet()) {
            List<CampusCalendar.Event> events = mEventData.get(currentDate);
            if (events == null || events.isEmpty()) continue;
            for (CampusCalendar.Event event : events) {
                // A day gets an event mark only if it has at least one non-festival event; the
                // break stops at the first one, and days with only festivals stay unmarked.
                if (!event.is_festival) {
                    eventDays.add(currentDate);
                    break;
                }
            }
        }

        Set<String> lessonDays = new HashSet<>();
        for (String currentDate : mLessonInfoData.keySet()) {
            CampusCalendar.Event event = mLessonInfoData.get(currentDate);
            if (event == null) continue;
            // Days whose lesson entry reports no lessons are collected for the plain-day and
            // day-text decorators.
            if (event.hasNoLessons()) lessonDays.add(currentDate);
        }

        // The event-day set feeds three of these decorators and the no-lesson set feeds the other
        // two.
        mMaterialCalendarView.addDecorator(new Decorator.DayDecorator(this, lessonDays));
        mMaterialCalendarView.addDecorator(new Decorator.DayDecoratorWithPoint(this, eventDays));
        mMaterialCalendarView.addDecorator(new Decorator.TodayDecorator(this, eventDays));
        mMaterialCalendarView.addDecorator(new Decorator.TodayDecoratorWithPoint(this, eventDays));
        mMaterialCalendarView.addDecorator(new Decorator.DayTextDecorator(this, lessonDays));
    }

    /**
     * Turns any day into its month's bounds: any day in a 30-day month gives day 01 as start and
     * day 30 as end, because getActualMaximum returns the month's real length.
     */
    private void initCurrentDate(CalendarDay currentDay) {
        Calendar calendar = currentDay.getCalendar();
        calendar.set(Calendar.DATE, 1);
        Date date = calendar.getTime();
        mCurrentStart = DateTimeUtils.formatDateToyyyyMMdd(date, TimeZone.getDefault());
        int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DATE, lastDay);
        mCurrentEnd = DateTimeUtils.formatDateToyyyyMMdd(calendar.getTime(), TimeZone.getDefault());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.today).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Moves the visible page to today's month before selecting today itself.
                mMaterialCalendarView.setCurrentDate(CalendarDay.today());
                selectToday();
                return true;
            }
        }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    private void selectToday() {
        mMaterialCalendarView.setSelectedDate(CalendarDay.today());
        // The key is built from today's date in the same way the date listener builds it, so both
        // read the same cache entries.
        mCurrentDate = DateTimeUtils.formatDateToyyyyMMdd(CalendarDay.today().getDate(), TimeZone.getDefault());
        replaceEvents();
    }

    /**
     * Copies the cached list before sorting so the cache is not reordered; a day with no entry
     * gives an empty list and shows the adapter's empty view.
     */
    private void replaceEvents() {
        List<CampusCalendar.Event> events = new ArrayList<>();
        if (mEventData.containsKey(mCurrentDate)) {
            events.addAll(mEventData.get(mCurrentDate));
        }
        //sort
        Collections.sort(events, new CampusCalendar.EventCompare());
        //replace
        mCalendarAdapter.replaceData(events);
    }

    @Override
    public void notifyEvent(Map<String, ArrayList<CampusCalendar.Event>> events) {
        // Records the month that was requested, even if another month is shown by now.
        mHasLoadedDateSet.add(mLoadingStart);
        // Merged by day key, so months already held stay cached; the decorators are then rebuilt
        // over everything loaded.
        mEventData.putAll(events);
        initDecorators();
        // The first reply selects today so the list opens on today's events; later replies only
        // refresh the selected day's list.
        if (mFirstLoad) {
            selectToday();
            mFirstLoad = false;
        } else replaceEvents();
    }

    @Override
    public void notifyLessonInfo(Map<String, CampusCalendar.Event> resp) {
        // Only stored; the no-lesson marks appear the next time initDecorators runs, such as after
        // an event reply.
        mLessonInfoData.putAll(resp);
    }

    @Override
    public void showProgressView() {
        // Show-and-start pairs with the stop-and-hide in dismissProgressView; the view is also
        // started once in onCreateView before the first request.
        mProgressView.setVisibility(View.VISIBLE);
        mProgressView.start();
    }

    @Override
    public void dismissProgressView() {
        mProgressView.stop();
        mProgressView.setVisibility(View.GONE);
    }
}
