/*
 * Supplies MaterialCalendarView day decorators that pick days and give them a background or text
 * styling. Every subclass shares a context and a set of event dates kept by BaseDayViewDecorator.
 * The date checks format the CalendarDay with formatDateToyyyyMMdd in the device's default time
 * zone and look the text up in that set. One decorator covers all days, others cover event days,
 * today, or today only when it has events, and one restyles the text of event days.
 */
package com.altavio.modules.view.parent.campus.ui;

import android.content.Context;
import android.text.style.TextAppearanceSpan;

import androidx.core.content.ContextCompat;

import com.altavio.R;
import com.altavio.utils.DateTimeUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Date;
import java.util.Set;
import java.util.TimeZone;

public interface Decorator {
    /**
     * Holds the context used to load drawables and styles, and the event-date set that subclasses
     * query through eventContains.
     */
    abstract class BaseDayViewDecorator implements DayViewDecorator {

        private Context mContext;
        private Set<String> mEventSet;

        BaseDayViewDecorator(Context context, Set<String> events) {
            mContext = context;
            // The caller's set is stored as given and must not be null, since eventContains calls
            // contains on it.
            mEventSet = events;
        }

        /**
         * 上下文
         *
         * @return Context
         */
        Context getContext() {
            return mContext;
        }

        /**
         * 事件集合是否包含被遍历的日期
         * <p>
         *
         * @param date 被遍历的日期
         * @return boolean
         */
        boolean eventContains(String date) {
            return mEventSet.contains(date);
        }
    }

    /**
     * Matches every day, giving all cells the base background.
     */
    class DayDecorator extends BaseDayViewDecorator {

        public DayDecorator(Context context, Set<String> events) {
            super(context, events);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return true;
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.campus_calendar_day_bg));
        }
    }

    /**
     * Set entries must match the text formatDateToyyyyMMdd produces for a date, or no day is ever
     * matched.
     */
    class DayDecoratorWithPoint extends BaseDayViewDecorator {
        public DayDecoratorWithPoint(Context context, Set<String> events) {
            super(context, events);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            Date date = day.getDate();
            // Formatting uses the device's current zone, so the set entries must be built in the
            // same zone to match.
            TimeZone tz = TimeZone.getDefault();
            String dateText = DateTimeUtils.formatDateToyyyyMMdd(date, tz);
            return eventContains(dateText);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.campus_calendar_day_point_bg));
        }
    }

    class TodayDecorator extends BaseDayViewDecorator {

        public TodayDecorator(Context context, Set<String> events) {
            super(context,events);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            // Matches only the current day, whether or not it has events.
            return CalendarDay.today().equals(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setBackgroundDrawable(
                    ContextCompat.getDrawable(getContext(),
                            R.drawable.campus_calendar_today_bg));
        }
    }

    class TodayDecoratorWithPoint extends BaseDayViewDecorator {
        public TodayDecoratorWithPoint(Context context, Set<String> events) {
            super(context, events);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            Date date = day.getDate();
            TimeZone tz = TimeZone.getDefault();
            String dateText = DateTimeUtils.formatDateToyyyyMMdd(date, tz);
            // Both conditions must hold. Today without events is left to TodayDecorator, and event
            // days other than today to DayDecoratorWithPoint.
            return CalendarDay.today().equals(day) && eventContains(dateText);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setBackgroundDrawable(
                    ContextCompat.getDrawable(getContext(),
                            R.drawable.campus_calendar_today_point_bg));
        }
    }

    /**
     * Uses the same test as DayDecoratorWithPoint but changes the day's text instead of its
     * background, so both can apply to one event day.
     */
    class DayTextDecorator extends BaseDayViewDecorator {

        public DayTextDecorator(Context context, Set<String> events) {
            super(context, events);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            Date date = day.getDate();
            TimeZone tz = TimeZone.getDefault();
            String dateText = DateTimeUtils.formatDateToyyyyMMdd(date, tz);
            return eventContains(dateText);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new TextAppearanceSpan(getContext(), R.style.CalendarWeekendsText));
        }
    }
}
