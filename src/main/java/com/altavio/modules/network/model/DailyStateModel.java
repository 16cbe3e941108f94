/*
 * Retrofit endpoints for daily attendance. They cover check-in and check-out, today's attendance
 * by class or by student, absentee and missed-check lists, attendance classes, and a parent's
 * confirmation of pickup. getLessonAttendance takes class and student ids as pre-joined strings.
 * Results arrive as RxJava Observables of Retrofit Responses.
 */
package com.altavio.modules.network.model;

import com.altavio.modules.network.param.MissCheckParam;
import com.altavio.modules.network.rx.VoidFunction;
import com.altavio.modules.pojo.DailyState;
import com.altavio.modules.pojo.MissCheckClasses;
import com.altavio.modules.pojo.attendance.data.Attendance;
import com.altavio.modules.pojo.attendance.data.UnArrivedStudents;
import com.altavio.modules.pojo.org.OrgClass;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 签到签离申请
 */

public interface DailyStateModel {
    /**
     * Check-in and check-out post the same DailyStateBody and both answer with a list of
     * DailyState entries; only the path differs.
     */
    @POST("/attendance/api/v1/dailystate/card_checkin/")
    Observable<Response<List<DailyState>>> signIn(@Body DailyStateBody body);

    @POST("/attendance/api/v1/dailystate/card_checkout/")
    Observable<Response<List<DailyState>>> signOut(@Body DailyStateBody body);

    //当日考勤信息
    @GET("/attendance/api/v1/dailystate/students/")
    Observable<Response<Attendance>> getLessonAttendance(@Query("school_id") Integer school_id, @Query("begin_at") String begin_at,@Query("class_ids") String class_ids, @Query("student_ids") String student_ids);

    //根据班级请求当日考勤信息
    @GET("/attendance/api/v2/dailystate/today/")
    Observable<Response<Attendance>> getAttendanceByClass(@Query("school_id") Integer school_id, @Query("class_id") Integer class_id);

    //根据学生请求当日考勤信息
    @GET("/attendance/api/v2/dailystate/today/")
    Observable<Response<Attendance>> getAttendanceByStudent(@Query("school_id") Integer school_id, @Query("student_id") Integer student_id);

    //当日缺勤列表
    @GET("/attendance/api/v1/dailystate/miss_school_students/")
    Observable<Response<UnArrivedStudents>> getUnArrivedSchoolStudents(@Query("school_id") Integer school_id);

    //漏查
    @POST("/attendance/api/v1/dailystate/users/actions/miss_check/")
    Observable<Response<List<Attendance.Data>>> missCheck(@Body MissCheckParam missCheckParam);

    //获取班级列表
    @GET("/org/api/v1/school/{school_id}/attendance/classes/")
    Observable<Response<ArrayList<OrgClass>>> getAttencandeClasses(@Path("school_id") Integer school_id);

    //获取漏查的班级
    @GET("/attendance/api/v1/dailystate/miss_check_classes/")
    Observable<Response<Map<Integer, MissCheckClasses>>> getMissCheckClasses(@Query("school_id") Integer school_id);

    //家长确认孩子安全离校
    @POST("/attendance/api/v1/dailystate/confirm_parent_pickup/")
    Observable<Response<VoidFunction.VoidData>> confirmChildLeftSchoolSafe(@Body ChildLeftSchoolBody body);

    /**
     * Body for confirmChildLeftSchoolSafe. Both ids are primitive ints, so an unset id holds 0,
     * not null.
     */
    class ChildLeftSchoolBody {
        public int student_id;
        public int school_id;
    }

    /**
     * Body shared by signIn and signOut. code and type are free strings, and school_id holds 0 if
     * the caller leaves it unset.
     */
    class DailyStateBody {
        public String code;
        public String type;
        public int school_id;
    }
}
