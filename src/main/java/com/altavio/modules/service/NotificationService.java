/*
 * Fetches paged notification lists, unread counts and clear-unread calls from a notification
 * backend and returns them as RxJava Observables. The public string fields are comma-joined lists
 * of target labels or action names, sent as query values to choose which notifications a call
 * covers. Several count methods chain requests one after another with flatMap and collect the
 * intermediate results in a list captured by the chain, so each count's position in that list
 * follows the order of the steps. Some chains also post a red_point EventMessage on the default
 * EventBus, and list fetches refresh the user cache with the ids they return.
 */
package com.altavio.modules.service;

import com.altavio.common.EventMessage;
import com.altavio.constant.C;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.HttpException;
import com.altavio.modules.network.RetrofitHelper;
import com.altavio.modules.network.model.NotificationModel;
import com.altavio.modules.network.rx.ResponseFunction;
import com.altavio.modules.network.rx.RetryFunction;
import com.altavio.modules.network.rx.RxApi;
import com.altavio.modules.pojo.newrecord.NewRecord;
import com.altavio.modules.pojo.notification.NotificationData;
import com.altavio.modules.pojo.redpoint.RedPoint;
import com.altavio.modules.view.common.absence.pojo.AbsenceCount;
import com.altavio.utils.GsonHelper;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public enum NotificationService {
    /**
     * Singleton enum constant; the label strings and the Retrofit model below are built once, when
     * the enum class initializes.
     */
    THIS;

    /**
     * Each list is joined with "," into one value, for example "class,class_invitation,school,..."
     * for the pending teacher labels.
     */
    public String TARGET_LABEL_TEACHER_PENDING_NOTIFICATION = StringUtils.join(new String[]{
                "class",
                "class_invitation",
                "school",
                "record",
                "dailystate",
                "join_school_application"}, ",");
    public String ACTION_TEACHER_OTHERS_SCHOOL_NOTIFICATION = StringUtils.join(new String[]{
                "approve_class_invitation",
                "remove_student",
                "remove_teacher",
                "student_quit_class",
                "teacher_quit_class",
                "student_arrive",
                "student_leave",
                "parent_arrive",
                "delete",
                "child_arrive_late",
                "child_leave_late",
                "check_out_without_parent"}, ",");
    public String TARGET_LABEL_TEACHER_ABSENCE_NOTIFICATION = StringUtils.join(new String[]{"absence"}, ",");
    public String ACTION_TEACHER_NEW_MEMBER_NOTIFICATION = StringUtils.join(new String[]{
            "guardian_apply_join_class",
            "teacher_apply_join_class",
            "guardian_accept_join_class",
            "teacher_accept_join_class",
            "teacher_apply_join_school"}, ",");
    public String TARGET_LABEL_TEACHER_RATING_COMMENT_NOTIFICATION = StringUtils.join(new String[]{"record"}, ",");
    public String TARGET_LABEL_PARENT_SYS_NOTIFICATION = StringUtils.join(new String[]{"absence", "school", "class", "kith_invitation", "user", "class_invitation", "entrustment", "dailystate", "lesson"}, ",");
    public String TARGET_LABEL_PARENT_BULLETIN_NOTIFICATION = StringUtils.join(new String[]{"bulletin"}, ",");
    public String TARGET_LABEL_PARENT_STORY_NOTIFICATION = StringUtils.join(new String[]{"record", "gallery", "dailyreadlog"}, ",");
    /**
     * Shares the same string as the pending label list, so editing that list also changes this
     * count.
     */
    public String TARGET_LABEL_TEACHER_COUNT = TARGET_LABEL_TEACHER_PENDING_NOTIFICATION;
    public String TARGET_LABEL_TEACHER_COUNT_WITHOUT_SCHOOL = StringUtils.join(new String[]{"class", "class_invitation", "record", "dailystate", "join_school_application"}, ",");
    public String TARGET_LABEL_NEW_TEACHER_COUNT = StringUtils.join(new String[]{"class", "class_invitation", "school", "record", "dailystate", "join_school_application", "bulletin", "report"}, ",");
    public String ACTION_RATING = StringUtils.join(new String[]{"rating"}, ",");
    public String ACTION_COMMENT = StringUtils.join(new String[]{"comment", "reply"}, ",");
    public String ACTION_PARENT_BEHAVIOR = StringUtils.join(new String[]{"add_behavior", "bulk_create"}, ",");
    public String TARGET_TEACHER_SYS_NOTIFICATION = StringUtils.join(new String[]{"class", "class_invitation", "school", "dailystate", "join_school_application","report"}, ",");
    /**
     * Same as the list above without "report".
     */
    public String CLEAR_TARGET_TEACHER_SYS_NOTIFICATION = StringUtils.join(new String[]{"class", "class_invitation", "school", "dailystate", "join_school_application"}, ",");

    /**
     * Retrofit interface behind every request in this service.
     */
    NotificationModel mNotificationModel = RetrofitHelper.create("https://api.service.example", NotificationModel.class);

    public Observable<NotificationData> getTeacherOthersSchoolNotification(int page, int schoolId) {
        // Other-school notifications are selected by action names, not by target labels.
        return getNotificationByAction(page, schoolId, ACTION_TEACHER_OTHERS_SCHOOL_NOTIFICATION);
    }

    public Observable<NotificationData> getTeacherRatingAndCommentNotification(int page, int schoolId) {
        return getNotification(page, schoolId, TARGET_LABEL_TEACHER_RATING_COMMENT_NOTIFICATION);
    }

    public Observable<NotificationData> getTeacherAbsenceNotification(int page, int schoolId) {
        return getNotification(page, schoolId, TARGET_LABEL_TEACHER_ABSENCE_NOTIFICATION);
    }

    public Observable<NotificationData> getNotification(int page, int schoolId, String targetLabel) {
        // The role string from LetuUtils is lowercased before it is sent. Because observeOn comes
        // before map, the map step below runs on the Android main thread while the request is
        // subscribed on the io scheduler.
        return mNotificationModel.getNotifications(targetLabel, page, C.Page.PAGE_SIZE, LetuUtils.getCurrentBuildRole().toLowerCase(), schoolId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .map(new Function<NotificationData, NotificationData>() {
                    @Override
                    public NotificationData apply(NotificationData notificationData) throws Exception {
                        // verify runs before the user ids are read; if it throws, the subscriber
                        // gets onError and the cache update is skipped.
                        notificationData.verify();
                        List<Integer> userColumn = notificationData.getUserColumn();
                        // Refreshes the user cache with the ids in the page's user column so the
                        // page can show those users.
                        UserService.THIS.updateUserCache(userColumn);
                        return notificationData;
                    }
                });
    }

    public Observable<NotificationData> getNotificationByAction(int page, int schoolId, String action) {
        // Same steps as getNotification, but filtered by action and without a role parameter.
        return mNotificationModel.getNotificationsByAction(action, page, C.Page.PAGE_SIZE, schoolId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .map(new Function<NotificationData, NotificationData>() {
                    @Override
                    public NotificationData apply(NotificationData notificationData) throws Exception {
                        notificationData.verify();
                        List<Integer> userColumn = notificationData.getUserColumn();
                        UserService.THIS.updateUserCache(userColumn);
                        return notificationData;
                    }
                });
    }

    public Observable<NotificationData> getTeacherNewMembersNotification(int page, int schoolId) {
        return getNotificationByAction(page, schoolId, ACTION_TEACHER_NEW_MEMBER_NOTIFICATION);
    }

    public Observable<List<Integer>> initPendingNotificationCount(int schoolId) {
        // Collects counts in step order: index 0 pending absences, 1 new-member count, 2 rating
        // and comment count, 3 other-school count. The list is created when this method is called
        // and is shared by the whole chain.
        final List<Integer> notificationCount = new ArrayList<>();
        return mNotificationModel.getUnHandleAbsentsCount(schoolId)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .map(new ResponseFunction<AbsenceCount>())
                .flatMap(new Function<AbsenceCount, ObservableSource<Response<Integer>>>() {
                    @Override
                    public ObservableSource<Response<Integer>> apply(AbsenceCount absenceCount) throws Exception {
                        notificationCount.add(absenceCount.pending_count);
                        // Each step starts the next request only after the previous value arrives,
                        // so the four counts are fetched one after another; an error at any step
                        // ends the chain before the later counts are added.
                        return mNotificationModel.getNotificationCountsByAction(ACTION_TEACHER_NEW_MEMBER_NOTIFICATION, true, schoolId);
                    }
                })
                .map(new ResponseFunction<Integer>())
                .flatMap(new Function<Integer, Observable<Response<Integer>>>() {
                    @Override
                    public Observable<Response<Integer>> apply(Integer integer) throws Exception {
                        notificationCount.add(integer);
                        return mNotificationModel.getNotificationCounts(TARGET_LABEL_TEACHER_RATING_COMMENT_NOTIFICATION, true, schoolId);
                    }
                })
                .map(new ResponseFunction<Integer>())
                .flatMap(new Function<Integer, Observable<Response<Integer>>>() {
                    @Override
                    public Observable<Response<Integer>> apply(Integer integer) throws Exception {
                        notificationCount.add(integer);
                        return mNotificationModel.getNotificationCountsByAction(ACTION_TEACHER_OTHERS_SCHOOL_NOTIFICATION, true, schoolId);
                    }
                })
                .map(new ResponseFunction<Integer>())
                .flatMap(new Function<Integer, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> apply(Integer integer) throws Exception {
                        notificationCount.add(integer);
                        // After the other-school unread count is read, those notifications are
                        // marked read, so a later call would see them as zero.
                        return mNotificationModel.clearUnreadNotificationsByAction(schoolId, ACTION_TEACHER_OTHERS_SCHOOL_NOTIFICATION);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Response<ResponseBody>, List<Integer>>() {
                    @Override
                    public List<Integer> apply(Response<ResponseBody> responseBodyResponse) throws Exception {
                        // Index 3 is the other-school count read before clearing; only a positive
                        // count posts a red point, and this step runs on the main thread.
                        if (notificationCount.get(3) > 0) {
                            RedPoint point = new RedPoint("pending_notification_others", notificationCount.get(3));
                            EventBus.getDefault().post(new EventMessage<>("red_point", point));
                        }
                        // The returned list holds the four counts; the clear call's response body
                        // is not used.
                        return notificationCount;
                    }
                });
    }

    public Observable<ResponseBody> clearUnreadNotifications(int schoolId, String targetLabel) {
        // retry(5, predicate) resubscribes up to five times on errors that RetryFunction accepts,
        // which repeats the clear request; the result is delivered on the main thread.
        return mNotificationModel.clearUnreadNotifications(schoolId, targetLabel)
                .subscribeOn(Schedulers.io())
                .map(new ResponseFunction.NoContentResponseFunction())
                .retry(5, new RetryFunction())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBody> clearUnreadNotificationByAction(int schoolId, String action) {
        // Same retry and thread handling as clearUnreadNotifications, selected by action instead
        // of target label.
        return mNotificationModel.clearUnreadNotificationsByAction(schoolId, action)
                .subscribeOn(Schedulers.io())
                .map(new ResponseFunction.NoContentResponseFunction())
                .retry(5, new RetryFunction())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBody> clearBulletinUnreadNotification(int id) {
        // Marks one bulletin read by id; unlike the two methods above, failures are not retried.
        return mNotificationModel.clearNotificationById(id, TARGET_LABEL_PARENT_BULLETIN_NOTIFICATION)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ResponseFunction.NoContentResponseFunction());
    }

    public Observable<Integer> getUnHandleAbsentsCount(int schoolId) {
        return mNotificationModel.getUnHandleAbsentsCount(schoolId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .map(new ResponseFunction<AbsenceCount>())
                .map(new Function<AbsenceCount, Integer>() {
                            @Override
                            public Integer apply(AbsenceCount absenceCount) throws Exception {
                                return absenceCount.pending_count;
                            }
                        }
                );
    }

    public Observable<Integer> getPendingNotificationCount(int schoolId, String targetLabel) {
        // Index 0 holds the count for targetLabel and index 1 the pending absences; their sum is
        // returned, e.g. 3 + 2 = 5.
        final List<Integer> countList = new ArrayList<>();
        return mNotificationModel.getNotificationCounts(targetLabel, true, schoolId)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .map(new ResponseFunction<Integer>())
                .flatMap(new Function<Integer, Observable<Response<AbsenceCount>>>() {
                    @Override
                    public Observable<Response<AbsenceCount>> apply(Integer integer) throws Exception {
                        countList.add(integer);
                        // The absence request starts only after the label count arrives, so the
                        // two requests run in sequence, not in parallel.
                        return mNotificationModel.getUnHandleAbsentsCount(schoolId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ResponseFunction<AbsenceCount>())
                .map(new Function<AbsenceCount, Integer>() {
                         @Override
                         public Integer apply(AbsenceCount absenceCount) throws Exception {
                             countList.add(absenceCount.pending_count);
                             return countList.get(0) + countList.get(1);
                         }
                     }
                );
    }

    public Observable<Integer> getNewNotificationAllCountWithTeacher() {
        // The school id is read from UserCache when this method is called, not when the Observable
        // is subscribed.
        final int schoolId = UserCache.THIS.getCurrentSchoolId();
        return RxApi.createApi(mNotificationModel.getNotificationCountWithTeacher(schoolId,
                TARGET_LABEL_NEW_TEACHER_COUNT, true, LetuUtils.getCurrentBuildRole().toLowerCase()))
                .observeOn(Schedulers.io())
                .map(new Function<NotificationModel.NotificationCountWithTeacher, Integer>() {
                    @Override
                    public Integer apply(NotificationModel.NotificationCountWithTeacher notificationCountWithTeacher) throws Exception {
                        // The total badge count is unread letters plus notifications plus pending
                        // absences, e.g. 1 + 4 + 2 = 7.
                        return notificationCountWithTeacher.unread_letters_count +
                                notificationCountWithTeacher.notification_count +
                                notificationCountWithTeacher.absence_pending_count;
                    }
                });
    }

    /**
     * 获取学校通知数和待处理通知数
     */
    public Observable<List<Integer>> getNotificationCountWithPendingAndSchool(final int schoolId) {
        // Index 0 is the bulletin count for the school and index 1 the sum returned by
        // getPendingNotificationCount for the teacher pending labels.
        final List<Integer> countList = new ArrayList<>();
        return RxApi.createApi(mNotificationModel.getNotificationCounts(TARGET_LABEL_PARENT_BULLETIN_NOTIFICATION, true, schoolId))
                .observeOn(Schedulers.io())
                .flatMap(new Function<Integer, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(Integer integer) throws Exception {
                        countList.add(integer);
                        return getPendingNotificationCount(schoolId, TARGET_LABEL_TEACHER_PENDING_NOTIFICATION);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Integer, List<Integer>>() {
                    @Override
                    public List<Integer> apply(Integer integer) throws Exception {
                        countList.add(integer);
                        return countList;
                    }
                });
    }

    public Observable<Integer> getNotificationCount(String targetLabel, String schoolId) {
        // schoolId is parsed when this method is called, so a non-numeric string throws
        // NumberFormatException to the caller instead of reaching the Observable.
        return RxApi.createApi(mNotificationModel.getNotificationCounts(targetLabel, true, Integer.parseInt(schoolId)));
    }

    /**
     * Unread counts of the parent tabs: [0] new things, [1] bulletins, [2] system notifications.
     */
    public Observable<ArrayList<Integer>> initNewMessages() {
        // zip waits for one value from each of the three requests before building the list, and an
        // error from any of them ends the stream; school id 0 is passed to every request.
        return Observable.zip(RxApi.createApi(mNotificationModel.getNotificationCounts(TARGET_LABEL_PARENT_STORY_NOTIFICATION, true, 0)),
                RxApi.createApi(mNotificationModel.getNotificationCounts(TARGET_LABEL_PARENT_BULLETIN_NOTIFICATION, true, 0)),
                RxApi.createApi(mNotificationModel.getNotificationCounts(TARGET_LABEL_PARENT_SYS_NOTIFICATION, true, 0)),
                new Function3<Integer, Integer, Integer, ArrayList<Integer>>() {
                    @Override
                    public ArrayList<Integer> apply(Integer story, Integer bulletin, Integer system) throws Exception {
                        ArrayList<Integer> counts = new ArrayList<>();
                        counts.add(story);
                        counts.add(bulletin);
                        counts.add(system);
                        return counts;
                    }
                });
    }

    public Observable<Integer> getTeacherReceiveNotificationCount(int schoolId) {
        // Counts bulletin-labelled notifications for the given school, using the same label as the
        // parent bulletin count.
        return RxApi.createApi(mNotificationModel.getNotificationCounts(TARGET_LABEL_PARENT_BULLETIN_NOTIFICATION, true, schoolId));
    }

    public Observable<NotificationData> initParentSystemNotification(final String targetLabel) {
        // Holds the unread count read before the clear call, so the red point shows the count as
        // it was before clearing.
        final List<Integer> notificationUnreadCount = new ArrayList<>();
        return RxApi.createApi(mNotificationModel.getNotificationCounts(targetLabel, true, 0))
                .observeOn(Schedulers.io())
                .flatMap(new Function<Integer, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> apply(Integer integer) throws Exception {
                        notificationUnreadCount.add(integer);
                        // Unread notifications for this label are cleared with school id 0 right
                        // after they are counted.
                        return mNotificationModel.clearUnreadNotifications(0, targetLabel);
                    }
                })
                .observeOn(Schedulers.io())
                .map(new ResponseFunction.NoContentResponseFunction())
                .flatMap(new Function<ResponseBody, ObservableSource<NotificationData>>() {
                    @Override
                    public ObservableSource<NotificationData> apply(ResponseBody responseBody) throws Exception {
                        // Posted from the io scheduler after the clear succeeds; then page 1 of
                        // the list is fetched through getNotification, which also updates the user
                        // cache.
                        RedPoint point = new RedPoint("parent_system_unread_count", notificationUnreadCount.get(0));
                        EventBus.getDefault().post(new EventMessage<>("red_point", point));
                        return getNotification(1, 0, targetLabel);
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Function<NotificationData, NotificationData>() {
                    @Override
                    public NotificationData apply(NotificationData notificationData) throws Exception {
                        // Returns the page unchanged; the chain then switches delivery to the main
                        // thread.
                        return notificationData;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<NewRecord> getRecordByNotification(String action, String notificationId, String targetData) {
        // The target type is fixed to "record", and the school comes from UserCache when this
        // method is called.
        return mNotificationModel.getNotificationTargetData(UserCache.THIS.getCurrentSchoolId(), action, "record", notificationId, targetData)
                .map(new Function<Response<ResponseBody>, NewRecord>() {
                    @Override
                    public NewRecord apply(Response<ResponseBody> response) throws Exception {
                        // For a failed HTTP status, HttpException.handle runs first and the
                        // exception is then thrown, so the subscriber gets onError.
                        if (!response.isSuccessful()) {
                            HttpException exception = HttpException.create(response);
                            exception.handle();
                            throw exception;
                        }
                        // Reads the whole body as a string and parses it with the shared Gson
                        // instance into a NewRecord.
                        return GsonHelper.THIS.getGson().fromJson(response.body().string(), NewRecord.class);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
