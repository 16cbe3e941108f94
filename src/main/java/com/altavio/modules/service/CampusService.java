/*
 * Fetches school calendar, festival and lesson data from a Retrofit model held by an enum
 * singleton. The two calendar methods unwrap the response to its results map, a map from string
 * keys to event lists, doing that work on the io scheduler and then switching to the main thread.
 * The teacher variant reads its class group and school ids from OrgCache and UserCache instead of
 * taking them as arguments. The festival and lesson methods return the RxApi-wrapped model call
 * unchanged.
 */
package com.altavio.modules.service;

import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.RetrofitHelper;
import com.altavio.modules.network.model.CampusModel;
import com.altavio.modules.network.rx.RxApi;
import com.altavio.modules.pojo.campus.CampusCalendar;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Campus service
 */
public enum CampusService {

    THIS;

    CampusModel mCampusModel;

    CampusService() {
        mCampusModel = RetrofitHelper.create("https://api.campus.example", CampusModel.class);
    }

    public Observable<HashMap<String, ArrayList<CampusCalendar.Event>>> getSchoolCalendar(String start_date, String end_date, int schoolId, int classGroupId) {
        // The model takes classGroupId before the fixed "school_calendar" argument and schoolId,
        // which is a different order from this method's own parameters.
        return RxApi.createApi(mCampusModel.getSchoolCalendar(start_date, end_date, classGroupId, "school_calendar", schoolId))
                .observeOn(Schedulers.io())
                .map(new Function<CampusCalendar, HashMap<String, ArrayList<CampusCalendar.Event>>>() {
                    @Override
                    public HashMap<String, ArrayList<CampusCalendar.Event>> apply(CampusCalendar events) throws Exception {
                        // Only the results map is kept; the rest of the CampusCalendar object is
                        // dropped.
                        return events.results;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<HashMap<String, ArrayList<CampusCalendar.Event>>> getTeacherSchoolCalendar(String start_date, String end_date) {
        // The id of OrgCache's own profile is sent as the class group id. Both cache reads happen
        // at call time, before anything subscribes.
        int classGroupId = OrgCache.THIS.getMyProfile().id;
        int schoolId = UserCache.THIS.getCurrentSchoolId();

        return RxApi.createApi(mCampusModel.getTeacherSchoolCalendar(start_date, end_date, classGroupId, "school_calendar", schoolId))
                .observeOn(Schedulers.io())
                .map(new Function<CampusCalendar, HashMap<String, ArrayList<CampusCalendar.Event>>>() {
                    @Override
                    public HashMap<String, ArrayList<CampusCalendar.Event>> apply(CampusCalendar events) throws Exception {
                        return events.results;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<HashMap<String, ArrayList<CampusCalendar.Event>>> getSchoolFestival(Integer class_group_id, String start_date, String end_date) {
        // Returns the model call unchanged, so the caller receives the results through RxApi
        // without any unwrapping or thread switch added here.
        return RxApi.createApi(mCampusModel.getSchoolFestival(class_group_id, start_date, end_date));
    }

    public Observable<HashMap<String, CampusCalendar.Event>> getSchoolLessonInfo(Integer school_id, String start_date, String end_date) {
        // Unlike the calendar methods, each key here maps to a single Event rather than a list.
        return RxApi.createApi(mCampusModel.getSchoolLessonInfo(school_id, start_date, end_date));
    }
}
