/*
 * Retrofit endpoints for calendar data. They return lesson views for a student or a teacher over a
 * start and end range, plus a school's festivals and time information. The two lesson views share
 * one path and differ only in whether student_ids or user_id is sent. Every id is an Integer, so
 * passing null omits that parameter.
 */
package com.altavio.modules.network.model;

import com.altavio.modules.pojo.campus.CampusCalendar;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Festival and time calls return maps with string keys. For festivals each key maps to a list of
 * events, and for time information each key maps to a single event.
 */
public interface CampusModel {
    //获取学生校历
    @GET("/timetable/api/v1/lesson/view/")
    Observable<Response<CampusCalendar>> getSchoolCalendar(@Query("start") String start, @Query("end") String end, @Query("student_ids") Integer student_ids,@Query("type") String type,@Query("school_id") Integer school_id);
    //获取老师校历
    @GET("/timetable/api/v1/lesson/view/")
    Observable<Response<CampusCalendar>> getTeacherSchoolCalendar(@Query("start") String start, @Query("end") String end, @Query("user_id") Integer user_id,@Query("type") String type,@Query("school_id") Integer school_id);
    //获取学校节假日
    @GET("/org/api/v1/school/{school_id}/festivals/")
    Observable<Response<HashMap<String, ArrayList<CampusCalendar.Event>>>> getSchoolFestival(@Path("school_id") Integer school_id,@Query("begin_date") String begin_date,@Query("end_date") String end_date);
    //获取学校时间信息
    @GET("/org/api/v1/school/{school_id}/time/")
    Observable<Response<HashMap<String, CampusCalendar.Event>>> getSchoolLessonInfo(@Path("school_id") Integer school_id, @Query("begin") String begin, @Query("end") String end);
}
