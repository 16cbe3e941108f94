/*
 * Shows a month calendar of school events for a teacher and lists the selected day's events below
 * it. Events are loaded one month at a time through CampusCalendarPresenter, using the first and
 * last day of the month as the range. The presenter answers through notifyEvent and
 * notifyLessonInfo, which merge the results into maps keyed by date string. notifyEvent also
 * redraws the day markers and refreshes the list. Moving to another month loads it after a 300 ms
 * delay unless it was loaded before. Picking a day only filters data already held, and the first
 * response selects today.
 */
package com.altavio.modules.view.teacher.calendar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.modules.pojo.campus.CampusCalendar;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class TeacherCalendarActivity extends BaseHeadActivity implements ICampusCalendarView {
    @BindView(R.id.calendarView)
    MaterialCalendarView mMaterialCalendarView;
    @BindView(R.id.campus_calendar_rv_event)
    RecyclerView mRecyclerView;
    @BindView(R.id.calendar_progress)
    ProgressView mProgressView;

    /**
     * mCurrentDate is the selected day, built by DateTimeUtils.formatDateToyyyyMMdd like the keys
     * of mEventData; mCurrentStart and mCurrentEnd are the first and last day of the visible month
     * in the same form.
     */
    private String mCurrentDate, mCurrentStart, mCurrentEnd;
    private CampusCalendarAdapter mCalendarAdapter = new CampusCalendarAdapter(new ArrayList<>());
    /**
     * Events for each date, merged across every month loaded so far; nothing is removed, so
     * returning to a month reuses what is held.
     */
    private HashMap<String, List<CampusCalendar.Event>> mEventData = new HashMap<>();
    /**
     * At most one lesson-info event per date, used only to decide which days get the no-lesson
     * decorators.
     */
    private HashMap<String, CampusCalendar.Event> mLessonInfoData = new HashMap<>();
    /**
     * Start dates of months whose events have arrived; loadEvent checks this before sending a
     * request.
     */
    private HashSet<String> mHasLoadedDateSet = new HashSet<>();
    // The month of the last request sent; a new request drops the one before it.
    private String mLoadingStart;
    private CampusCalendarPresenter mPresenter;
    private boolean mFirstLoad = true;

    public static Intent createIntent(Context context, int id, int schoolId) {
        Intent intent = new Intent(context, TeacherCalendarActivity.class);
        intent.putExtra("user_id", id);
        intent.putExtra("school_id", schoolId);
        return intent;
    }

    @Override
    public int getHeadTitle() {
        return R.string.title_calendar;
    }

    @Override
    public int getLayout() {
        return R.layout.teacher_campus_calendar_layout;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.mipmap.icon_close_basecolor_new);
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.black));
        }
        mPresenter = new CampusCalendarPresenter(this);

        // initDecorators runs here with empty maps, so it only clears the calendar's decorators
        // until data arrives.
        initCalendarView();
        initDecorators();
        initRecyclerView();
        mProgressView.start();
        mCalendarAdapter.bindToRecyclerView(mRecyclerView);
        initEmptyView();

        // mLoadingStart is set before the request so that notifyEvent can mark this month as
        // loaded when the answer comes.
        initCurrentDate(CalendarDay.today());
        mLoadingStart = mCurrentStart;
        mPresenter.loadTeacherSchoolCalendar(mCurrentStart, mCurrentEnd);
    }

    private void initEmptyView() {
        mCalendarAdapter.setEmptyView(R.layout.campus_calendar_empty_view);
        FrameLayout view = new FrameLayout(this);
        View line = new View(this);
        line.setBackgroundColor(0x33818781);
        // The footer is a 1-px line inset 12 dp from the left, the same colour and margin as the
        // dividers set in initRecyclerView.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1);
        layoutParams.leftMargin = DensityUtil.dip2px(this, 12);
        view.addView(line, layoutParams);
        mCalendarAdapter.addFooterView(view);
        // The footer line stays visible even when the empty view is showing.
        mCalendarAdapter.setHeaderFooterEmpty(true, true);
    }

    private void initCalendarView() {
        mMaterialCalendarView.setTitleFormatter(new TitleFormatter() {
            @Override
            public CharSequence format(CalendarDay day) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMM", LetuUtils.getCurrentLocale());
                // The yyyyMMM skeleton is turned into the current locale's preferred pattern, so
                // the order of year and month in the title follows the locale.
                simpleDateFormat.applyPattern(DateFormat.getBestDateTimePattern(LetuUtils.getCurrentLocale(), "yyyyMMM"));
                return simpleDateFormat.format(day.getDate());
            }
        });

        mMaterialCalendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, final CalendarDay date) {
                // Each month change posts its own delayed load; if the user swipes through two
                // months, both loads run and each checks mHasLoadedDateSet when it fires.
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
                // Choosing a day sends no request; it only filters the events already held in
                // mEventData.
                mCurrentDate = DateTimeUtils.formatDateToyyyyMMdd(date.getDate(), TimeZone.getDefault());
                replaceEvents();
            }
        });
    }

    private void loadEvent(CalendarDay day) {
        // initCurrentDate runs before the loaded check, so mCurrentStart and mCurrentEnd follow
        // the visible month even when no request is sent.
        initCurrentDate(day);
        if (mHasLoadedDateSet.contains(mCurrentStart))
            return;
        mLoadingStart = mCurrentStart;
        mPresenter.loadTeacherSchoolCalendar(mCurrentStart, mCurrentEnd);
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setReverseLayout(false);
        mRecyclerView.setLayoutManager(layoutManager);
        HorizontalDividerItemDecoration.Builder builder = new HorizontalDividerItemDecoration.Builder(this);
        builder.margin(DensityUtil.dip2px(this, 12), 0);
        builder.color(0x33818781);
        mRecyclerView.addItemDecoration(builder.build());
    }

    private void initDecorators() {
        mMaterialCalendarView.removeDecorators();
        Set<String> dateFullOfEvent = new HashSet<>();
        // A date gets a dot when it has at least one non-festival event; a date whose only events
        // are festivals is not marked.
        for (String date : mEventData.keySet()) {
            List<CampusCalendar.Event> events = mEventData.get(date);
            if (events == null || events.isEmpty()) continue;
            for (CampusCalendar.Event event : events) {
                if (!event.is_festival) {
                    dateFullOfEvent.add(date);
                    break;
                }
            }
        }
        // Dates whose lesson-info event reports no lessons; dates with no lesson info are left
        // out.
        Set<String> dateNoLesson = new HashSet<>();
        for (String date : mLessonInfoData.keySet()) {
            CampusCalendar.Event event = mLessonInfoData.get(date);
            if (event == null) continue;
            if (event.hasNoLessons()) dateNoLesson.add(date);
        }

        // The same two date sets feed all five decorators; which days each one changes is decided
        // inside Decorator.
        mMaterialCalendarView.addDecorator(new Decorator.DayDecorator(this, dateNoLesson));
        mMaterialCalendarView.addDecorator(new Decorator.DayDecoratorWithPoint(this, dateFullOfEvent));
        mMaterialCalendarView.addDecorator(new Decorator.TodayDecorator(this, dateFullOfEvent));
        mMaterialCalendarView.addDecorator(new Decorator.TodayDecoratorWithPoint(this, dateFullOfEvent));
        mMaterialCalendarView.addDecorator(new Decorator.DayTextDecorator(this, dateNoLesson));
    }

    private void initCurrentDate(CalendarDay date) {
        //初始化开始结束日期
        Calendar calendar = date.getCalendar();
        // Example: in a February of a leap year, setting DATE to 1 gives the start, and
        // getActualMaximum returns 29, so the end is the 29th; in other years it is the 28th.
        calendar.set(Calendar.DATE, 1);
        mCurrentStart = DateTimeUtils.formatDateToyyyyMMdd(calendar.getTime(), TimeZone.getDefault());
        int maxDays = calendar.getActualMaximum(Calendar.DATE);
        calendar.set(Calendar.DATE, maxDays);
        mCurrentEnd = DateTimeUtils.formatDateToyyyyMMdd(calendar.getTime(), TimeZone.getDefault());
    }

    private void selectToday() {
        mMaterialCalendarView.setSelectedDate(CalendarDay.today());
        // mCurrentDate is set here directly from today, then the list is refreshed to match.
        mCurrentDate = DateTimeUtils.formatDateToyyyyMMdd(CalendarDay.today().getDate(), TimeZone.getDefault());
        replaceEvents();
    }

    private void replaceEvents() {
        List<CampusCalendar.Event> campusCalendars = new ArrayList<>();
        // A date with no entry leaves the list empty, so the adapter shows its empty view.
        if (mEventData.containsKey(mCurrentDate)) {
            campusCalendars.addAll(mEventData.get(mCurrentDate));
        }
        // The sort works on the new list, so the order of the lists held in mEventData is not
        // changed.
        Collections.sort(campusCalendars, new CampusCalendar.EventCompare());
        mCalendarAdapter.replaceData(campusCalendars);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem todayItem = menu.add(R.string.today).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // setCurrentDate moves the visible page to today's month, and selectToday then
                // selects today and shows its events.
                mMaterialCalendarView.setCurrentDate(CalendarDay.today());
                selectToday();
                return true;
            }
        });
        todayItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void notifyEvent(Map<String, ArrayList<CampusCalendar.Event>> holiday) {
        // The month marked as loaded is the last one requested, taken from mLoadingStart, not
        // worked out from the dates in the response.
        mHasLoadedDateSet.add(mLoadingStart);
        mEventData.putAll(holiday);
        initDecorators();
        // Only the first response selects today; later ones keep the user's selection and just
        // refresh its list.
        if (mFirstLoad) {
            selectToday();
            mFirstLoad = false;
        } else
            replaceEvents();
    }

    @Override
    public void notifyLessonInfo(Map<String, CampusCalendar.Event> lessonInfo) {
        // Decorators are not rebuilt here, so new lesson info shows on the calendar only when
        // initDecorators next runs, in notifyEvent.
        mLessonInfoData.putAll(lessonInfo);
    }

    @Override
    public void showProgressView() {
        mProgressView.setVisibility(View.VISIBLE);
        mProgressView.start();
    }

    @Override
    public void dismissProgressView() {
        mProgressView.stop();
        mProgressView.setVisibility(View.GONE);
    }
}
