/*
 * Wraps the timeline endpoints for both builds behind one enum instance and turns each call into
 * an Observable through RxApi. Queries and submissions read the current school id from UserCache
 * at call time, role() sends the build role in lower case, and paged queries pass PAGE_SIZE with
 * the caller's max_position.
 */
package com.altavio.modules.service;

import com.altavio.constant.C;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.RetrofitHelper;
import com.altavio.modules.network.model.TimelineModel;
import com.altavio.modules.network.param.TimelineCommentSubmit;
import com.altavio.modules.network.param.TimelineLikeSubmit;
import com.altavio.modules.network.param.TimelineReadSubmit;
import com.altavio.modules.network.param.TimelineTopSubmit;
import com.altavio.modules.network.response.BookReadLogResponse;
import com.altavio.modules.network.response.TimelineCommentSubmitResponse;
import com.altavio.modules.network.response.TimelineLikeSubmitResponse;
import com.altavio.modules.network.response.TimelineReadSubmitResponse;
import com.altavio.modules.network.response.TimelineResponse;
import com.altavio.modules.network.response.TimelineTopSubmitResponse;
import com.altavio.modules.network.rx.RxApi;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.top.TopResponse;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import okhttp3.ResponseBody;

/**
 * Timelines of records and reading logs, newest first, 20 a page from max_position on; and the
 * likes, comments, read marks and pins on them. Likes and comments go under this build's role.
 */
public enum TimelineService {
    THIS;

    private static final int PAGE_SIZE = 20;
    /**
     * Created once with the singleton and shared by every call.
     */
    private final TimelineModel mTimelineModel = RetrofitHelper.create("https://api.school-app.example", TimelineModel.class);

    /**
     * filterType is one of C.StoryFilterType: teacher or parent records, reading logs, or all.
     */
    public Observable<TimelineResponse> getParentTimeline(List<Integer> userIds, String childScope, String filterType,
                                                         String startAt, String endAt, String maxPosition) {
        // Teacher and parent filters ask for records and send the filter value itself as the
        // creator role; reading asks for daily read logs with no role; any other value leaves both
        // null.
        String labels = null;
        String createdByRole = null;
        if (C.StoryFilterType.TEACHER.equals(filterType) || C.StoryFilterType.PARENT.equals(filterType)) {
            labels = "record";
            createdByRole = filterType;
        } else if (C.StoryFilterType.READING.equals(filterType)) {
            labels = "dailyreadlog";
        }
        // User ids are joined with commas, so [3, 7] is sent as "3,7"; the last argument is always
        // null here.
        return RxApi.createApi(mTimelineModel.getParentTimeline(StringUtils.join(userIds.toArray(), ","), childScope,
                labels, createdByRole, startAt, endAt, maxPosition, PAGE_SIZE, null));
    }

    public Observable<TimelineResponse> getTeacherTimeline(TimelineModel.TimelineTeacherQueryFilter filter, String maxPosition) {
        // Each filter field is passed through unchanged, so unset fields reach the query as they
        // are.
        return RxApi.createApi(mTimelineModel.getTeacherTimeline(UserCache.THIS.getCurrentSchoolId(), filter.class_id,
                filter.teacher_id, filter.student_id, filter.tag_id, filter.template_id, filter.record_categorys,
                filter.created_by, filter.created_at_start, filter.created_at_end, filter.created_by_role, maxPosition, PAGE_SIZE));
    }

    public Observable<TimelineResponse> getTopRatedTimeline(String maxPosition) {
        // Pages through the current school's top-rated items with the same page size as the other
        // timelines.
        return RxApi.createApi(mTimelineModel.getTeacherTopRatedTimeline(UserCache.THIS.getCurrentSchoolId(), maxPosition, PAGE_SIZE));
    }

    public Observable<ArrayList<TopResponse>> getTopTimeline() {
        return RxApi.createApi(mTimelineModel.getTopTimeline(UserCache.THIS.getCurrentSchoolId()));
    }

    public Observable<TimelineTopSubmitResponse> submitTop(String objId, String objLabel) {
        // The body carries the current school id along with the object id and label.
        TimelineTopSubmit submit = new TimelineTopSubmit();
        submit.setSchool_id(UserCache.THIS.getCurrentSchoolId());
        submit.setObj_id(objId);
        submit.setObj_label(objLabel);
        return RxApi.createApi(mTimelineModel.submitTop(submit));
    }

    public Observable<ResponseBody> deleteTop(String objId, String objLabel) {
        // This endpoint answers without a body, so the no-content wrapper is used.
        return RxApi.createNoContentResponseApi(mTimelineModel.deleteTop(objId, objLabel, UserCache.THIS.getCurrentSchoolId()));
    }

    public Observable<ArrayList<TimelineReadSubmitResponse>> setTimelineRead(ArrayList<Integer> timelineIds) {
        TimelineReadSubmit submit = new TimelineReadSubmit();
        // All the given timeline ids are marked read in one request.
        submit.setTimeline_ids(timelineIds);
        return RxApi.createApi(mTimelineModel.submitRead(submit));
    }

    /**
     * rate 1 likes, 0 takes the like back.
     */
    public Observable<TimelineLikeSubmitResponse> submitLike(int rate, String objId, String objLabel) {
        TimelineLikeSubmit submit = new TimelineLikeSubmit();
        submit.setRate(rate);
        submit.setObject_id(objId);
        submit.setObject_label(objLabel);
        // Role and school id go in as strings from role() and schoolId(); the body carries the
        // rate, object id and label.
        return RxApi.createApi(mTimelineModel.submitLike(role(), schoolId(), submit));
    }

    public Observable<TimelineCommentSubmitResponse> submitComment(TimelineCommentSubmit submit) {
        return RxApi.createApi(mTimelineModel.submitComment(role(), schoolId(), submit));
    }

    public Observable<ResponseBody> deleteComment(int commentId, String objId, String objLabel) {
        // Sends the role but no school id, unlike submitLike and submitComment.
        return RxApi.createNoContentResponseApi(mTimelineModel.deleteComment(role(), commentId, objId, objLabel));
    }

    /**
     * Only records can be deleted from a timeline.
     */
    public Observable<ResponseBody> deleteTimelineByObjLabel(String objLabel, String objId) {
        // Any other label, null included, fails through the returned Observable without a request,
        // so subscribers get an IllegalArgumentException in onError.
        if (!"record".equals(objLabel)) {
            return Observable.error(new IllegalArgumentException("cannot delete a " + objLabel));
        }
        return RxApi.createNoContentResponseApi(mTimelineModel.deleteNewRecord(objId));
    }

    public Observable<BookReadLogResponse> getBookReadLogById(String dailyReadLogId) {
        return RxApi.createApi(mTimelineModel.getBookReadLogById(dailyReadLogId));
    }

    public Observable<List<Tag>> getParentTags() {
        return RxApi.createApi(mTimelineModel.getInitParentTags());
    }

    public Observable<List<Tag>> getTeacherTags() {
        // Teacher tags are scoped to the current school, while parent tags take no school id.
        return RxApi.createApi(mTimelineModel.getInitTeacherTags(UserCache.THIS.getCurrentSchoolId()));
    }

    private static String role() {
        // Lower-cases the build role before it goes into a request.
        return LetuUtils.getCurrentBuildRole().toLowerCase();
    }

    private static String schoolId() {
        // The school id as text, read fresh on each call.
        return String.valueOf(UserCache.THIS.getCurrentSchoolId());
    }
}
