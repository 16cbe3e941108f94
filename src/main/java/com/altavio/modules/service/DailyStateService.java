/*
 * Carries the attendance and daily check-in traffic for the current school: card sign-in and
 * sign-out, missed-check submissions, attendance queries and confirming that a child has left
 * school. The enum singleton builds a single Retrofit model. Most methods read the school id from
 * UserCache at call time and either unwrap the response with ResponseFunction or pass the call
 * through RxApi. The sign-in and sign-out paths turn each returned DailyState into a User taken
 * from OrgCache. They also ask UserService to fetch any users that the cache lacks.
 */
package com.altavio.modules.service;

import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.RetrofitHelper;
import com.altavio.modules.network.model.DailyStateModel;
import com.altavio.modules.network.param.MissCheckParam;
import com.altavio.modules.network.rx.ResponseFunction;
import com.altavio.modules.network.rx.RxApi;
import com.altavio.modules.network.rx.VoidFunction;
import com.altavio.modules.pojo.DailyState;
import com.altavio.modules.pojo.MissCheckClasses;
import com.altavio.modules.pojo.attendance.data.Attendance;
import com.altavio.modules.pojo.attendance.data.UnArrivedStudents;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.User;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public enum DailyStateService {
    THIS;

    DailyStateModel mDailyStateModel;

    DailyStateService() {
        mDailyStateModel = RetrofitHelper.create("https://api.campus.example", DailyStateModel.class);
    }

    public Observable<Attendance> getTodayAttendance(Integer classGroupId) {
        // In this chain observeOn comes before map, so ResponseFunction unwraps the response on
        // the main thread.
        return mDailyStateModel.getAttendanceByClass(UserCache.THIS.getCurrentSchoolId(), classGroupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ResponseFunction<>());
    }


    public Observable<List<User>> cardSignIn(String code) {
        DailyStateModel.DailyStateBody dailyStateBody = new DailyStateModel.DailyStateBody();
        // The school id is kept as a string in UserCache and parsed here; a non-numeric value
        // throws NumberFormatException from this method before any request is made.
        dailyStateBody.school_id = Integer.parseInt(UserCache.THIS.getCurrentSchool());
        dailyStateBody.code = code;

        // subscribeOn and observeOn both use io, so the cache lookups in the map below stay off
        // the main thread until the final observeOn.
        return mDailyStateModel.signIn(dailyStateBody)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new ResponseFunction<>())
                .map(new Function<List<DailyState>, List<User>>() {
                    @Override
                    public List<User> apply(List<DailyState> dailyStates) throws Exception {
                        List<User> users = new ArrayList<>();
                        List<Integer> userIdsForUpdate = new ArrayList<>();

                        // Users not yet cached are left out of the result. For example, if states
                        // arrive for users 5 and 9 and only user 5 is cached, the list returned is
                        // [user 5] and updateUserCache receives [9].
                        for (DailyState dailyState : dailyStates) {
                            User user = OrgCache.THIS.getUserCacheById(dailyState.user_id);

                            if (user != null) {
                                users.add(user);
                            } else {
                                userIdsForUpdate.add(dailyState.user_id);
                            }
                        }

                        // fetch users missing from the user cache
                        if (!userIdsForUpdate.isEmpty()) {
                            UserService.THIS.updateUserCache(userIdsForUpdate);
                        }

                        return users;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<User>> cardSignOut(String code) {
        DailyStateModel.DailyStateBody dailyStateBody = new DailyStateModel.DailyStateBody();
        // The school id is parsed just as in cardSignIn, with the same NumberFormatException on a
        // non-numeric value.
        dailyStateBody.school_id = Integer.parseInt(UserCache.THIS.getCurrentSchool());
        dailyStateBody.code = code;

        // Mirrors cardSignIn step by step, including the threading, so a change to one should be
        // made to the other.
        return mDailyStateModel.signOut(dailyStateBody)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new ResponseFunction<>())
                .map(new Function<List<DailyState>, List<User>>() {
                    @Override
                    public List<User> apply(List<DailyState> dailyStates) throws Exception {
                        List<User> users = new ArrayList<>();
                        List<Integer> userIdsForUpdate = new ArrayList<>();

                        // Same split as on sign-in: cached users are returned, and the ids of
                        // users not in the cache are collected for a background refresh.
                        for (DailyState dailyState : dailyStates) {
                            User user = OrgCache.THIS.getUserCacheById(dailyState.user_id);

                            if (user != null) {
                                users.add(user);
                            } else {
                                userIdsForUpdate.add(dailyState.user_id);
                            }
                        }

                        // fetch users missing from the user cache
                        if (!userIdsForUpdate.isEmpty()) {
                            UserService.THIS.updateUserCache(userIdsForUpdate);
                        }

                        return users;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unlike the other methods here, the school id comes from the caller rather than from
     * UserCache.
     */
    public Observable<List<Attendance.Data>> missCheck(List<Integer> user_ids, int school_id, String check_type, String check_time) {
        MissCheckParam missCheckParam = new MissCheckParam();
        missCheckParam.school_id = school_id;
        missCheckParam.user_ids = user_ids;
        missCheckParam.check_type = check_type;
        // check_time is copied as given, so a null argument sends a null check_time.
        if(check_time==null){
            missCheckParam.check_time=null;
        }else {
            missCheckParam.check_time = check_time;
        }
        return mDailyStateModel.missCheck(missCheckParam)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ResponseFunction<>());
    }

    public Observable<ArrayList<OrgClass>> getAttendanceClasses() {
        // Reads the school id through UserService, while the other methods here read it from
        // UserCache.
        return RxApi.createApi(mDailyStateModel.getAttencandeClasses(UserService.THIS.getCurrentSchoolId()));
    }

    /**
     * The result is a map keyed by Integer, unwrapped by ResponseFunction on the main thread.
     */
    public Observable<Map<Integer, MissCheckClasses>> getMissCheckClasses(Integer class_group_id) {

        return mDailyStateModel.getMissCheckClasses(class_group_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ResponseFunction<>());
    }

    public Observable<VoidFunction.VoidData> confirmChildLeftSchool(int school_id, int student_id) {
        DailyStateModel.ChildLeftSchoolBody body = new DailyStateModel.ChildLeftSchoolBody();
        body.school_id = school_id;
        body.student_id = student_id;

        // Both ids come from the caller, and the result is the VoidData produced through RxApi.
        return RxApi.createApi(mDailyStateModel.confirmChildLeftSchoolSafe(body));
    }

    public Observable<Attendance> getLessonAttendance(String start_time, String end_time, String timezone_name){
        // The time range and timezone name are passed through unchanged, alongside the current
        // school id.
        return mDailyStateModel.getLessonAttendance(UserCache.THIS.getCurrentSchoolId(),start_time,end_time,timezone_name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ResponseFunction<>());
    }

    public Observable<UnArrivedStudents> getUnArrivedSchoolStudents() {
        return RxApi.createApi(mDailyStateModel.getUnArrivedSchoolStudents(UserCache.THIS.getCurrentSchoolId()));
    }

    public Observable<Attendance> getTodayAttendanceByStudent(Integer classGroupId) {
        // classGroupId is passed as given, and the school id is read from UserCache when the
        // method is called.
        return RxApi.createApi(mDailyStateModel.getAttendanceByStudent(UserCache.THIS.getCurrentSchoolId(), classGroupId));
    }
}
