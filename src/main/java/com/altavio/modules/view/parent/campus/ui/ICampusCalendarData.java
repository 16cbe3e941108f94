/*
 * Row values the calendar adapter binds: holiday flag, times, title, colour.
 */
package com.altavio.modules.view.parent.campus.ui;

public interface ICampusCalendarData {
    boolean hasNoLessons();

    boolean isHoliday();

    String getStartTime();

    String getEndTime();

    String getTitle();

    int getLessonColor();
}
