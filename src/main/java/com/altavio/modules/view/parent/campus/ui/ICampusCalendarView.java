/*
 * View callbacks for the campus calendar: showing and dismissing progress, then lesson info and
 * event lists delivered as string-keyed maps.
 */
package com.altavio.modules.view.parent.campus.ui;

import com.altavio.base.IBaseView;
import com.altavio.modules.pojo.campus.CampusCalendar;

import java.util.ArrayList;
import java.util.Map;

public interface ICampusCalendarView extends IBaseView {
    void showProgressView();

    void dismissProgressView();

    void notifyLessonInfo(Map<String, CampusCalendar.Event> lessonInfoMap);

    void notifyEvent(Map<String, ArrayList<CampusCalendar.Event>> eventMap);

}
