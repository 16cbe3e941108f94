/*
 * Campus calendar events grouped under string keys in results, each exposed to the calendar view
 * through ICampusCalendarData, plus a comparator that orders events. Festivals count as holidays,
 * and colour text becomes a colour int with a fallback.
 */
package com.altavio.modules.pojo.campus;

import android.graphics.Color;

import com.altavio.modules.view.parent.campus.ui.ICampusCalendarData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

public class CampusCalendar {
    public HashMap<String, ArrayList<Event>> results;

    public static class Event implements ICampusCalendarData {
        public String title;
        public String start_time;
        public String end_time;
        public String color;
        public boolean is_festival;
        public boolean is_holiday;
        public Boolean has_lessons;

        @Override
        public boolean hasNoLessons() {
            // True only when has_lessons is explicitly false; a null value gives false.
            return Boolean.FALSE.equals(has_lessons);
        }

        @Override
        public boolean isHoliday() {
            return is_holiday || is_festival;
        }

        @Override
        public String getStartTime() {
            return start_time;
        }

        @Override
        public String getEndTime() {
            return end_time;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public int getLessonColor() {
            try {
                // Color.parseColor throws on text it cannot parse, null included, and any
                // exception falls back to a fixed default colour, so callers always get an int.
                return Color.parseColor(color);
            } catch (Exception e) {
                return Color.parseColor("#7ed321");
            }
        }
    }

    /**
     * Holidays first, then by start time.
     */
    public static class EventCompare implements Comparator<Event> {
        @Override
        public int compare(Event o1, Event o2) {
            if (o1.isHoliday() != o2.isHoliday()) {
                return o1.isHoliday() ? -1 : 1;
            }
            // A null start time becomes empty text, which sorts before any other start; times
            // compare as plain text, so the order is chronological only when all of them share one
            // fixed-width layout.
            String s1 = o1.start_time == null ? "" : o1.start_time;
            String s2 = o2.start_time == null ? "" : o2.start_time;
            return s1.compareTo(s2);
        }
    }
}
