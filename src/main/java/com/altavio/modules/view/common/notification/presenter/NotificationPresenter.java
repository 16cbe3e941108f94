/*
 * Drives the notification list screens: each public method sends one paged request through
 * NotificationService and forwards the result to the INotificationView given at construction.
 * Refresh methods ask for the first page (start 1), except the parent system list, which uses a
 * separate init call with only a label. loadMore methods pass the caller's start value and hand
 * every page to loadMoreComplete. Teacher requests are scoped by the current school from
 * UserCache, parent requests pass 0 as the organization, and the by-action pair picks between the
 * two from the build role. Results arrive later through DataCallback; nothing here cancels a
 * request or keeps paging state.
 */
package com.altavio.modules.view.common.notification.presenter;

import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.pojo.notification.NotificationData;
import com.altavio.modules.service.NotificationService;
import com.altavio.modules.view.common.notification.ui.INotificationView;
import com.altavio.utils.LetuUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class NotificationPresenter {

    public NotificationPresenter(INotificationView notificationView) {
        mNotificationView = notificationView;
    }

    /**
     * The only state: set once in the constructor and read from every callback, which may run well
     * after the request was sent; the presenter never clears or replaces it.
     */
    private INotificationView mNotificationView;

    /**
     * Refreshes the "others" teacher list in two steps: the first page is fetched, then
     * pendingNotificationCount sends a second request. Unlike the other refreshes there is no
     * count == 0 check, so an empty page still goes to pendingOthersRefreshComplete rather than
     * showEmpty.
     */
    public void refreshTeacherOthersSchoolNotification() {
        // Start 1 asks for the first page; the cached current school is converted with
        // Integer.valueOf before it is sent.
        NotificationService.THIS.getTeacherOthersSchoolNotification(1, Integer.valueOf(UserCache.THIS.getCurrentSchool()))
                .subscribe(new DataCallback<NotificationData>() {
                    @Override
                    public void successful(NotificationData data, Response response) {
                        // stop() runs as soon as the first request succeeds, before the count
                        // request is even sent.
                        mNotificationView.stop();
                        // The page data is passed along so the view gets the list and the counts
                        // together. If the count request fails, the view shows the error
                        // instead.
                        pendingNotificationCount(data);
                    }

                    @Override
                    public void failed(String message, Call<NotificationData> call) {
                        // A failed first request ends the chain here: no count request is made,
                        // and stop() is not reached on this path.
                        mNotificationView.showError(message);
                    }
                });
    }

    /**
     * First page of the teacher rating-and-comment list; the absence, new-members and school
     * refreshes below repeat the same shape.
     */
    public void refreshTeacherRatingAndCommentNotification() {
        NotificationService.THIS.getTeacherRatingAndCommentNotification(1, Integer.valueOf(UserCache.THIS.getCurrentSchool()))
                .subscribe(new DataCallback<NotificationData>() {
                    @Override
                    public void successful(NotificationData data, Response response) {
                        mNotificationView.stop();
                        // count decides empty versus filled: count 0 calls showEmpty and the data
                        // is not passed on, while count 3 sends the whole NotificationData to
                        // refreshComplete.
                        if (data.count == 0) {
                            mNotificationView.showEmpty();
                        } else {
                            mNotificationView.refreshComplete(data);
                        }
                    }

                    @Override
                    public void failed(String message, Call<NotificationData> call) {
                        // On failure the view receives only showError; in the teacher refreshes
                        // stop() is called on the success path alone.
                        mNotificationView.showError(message);
                    }
                });
    }

    /**
     * First page of the teacher absence list, handled exactly like the rating-and-comment refresh.
     */
    public void refreshTeacherAbsenceNotification() {
        NotificationService.THIS.getTeacherAbsenceNotification(1, Integer.valueOf(UserCache.THIS.getCurrentSchool()))
                .subscribe(new DataCallback<NotificationData>() {
                    @Override
                    public void successful(NotificationData data, Response response) {
                        mNotificationView.stop();
                        if (data.count == 0) {
                            mNotificationView.showEmpty();
                        } else {
                            mNotificationView.refreshComplete(data);
                        }
                    }

                    @Override
                    public void failed(String message, Call<NotificationData> call) {
                        mNotificationView.showError(message);
                    }
                });
    }

    /**
     * First page of the teacher new-members list, with the same empty/filled rule as the other
     * teacher refreshes.
     */
    public void refreshTeacherNewMembersNotification() {
        NotificationService.THIS.getTeacherNewMembersNotification(1, Integer.valueOf(UserCache.THIS.getCurrentSchool()))
                .subscribe(new DataCallback<NotificationData>() {
                    @Override
                    public void successful(NotificationData data, Response response) {
                        mNotificationView.stop();
                        if (data.count == 0) {
                            mNotificationView.showEmpty();
                        } else {
                            mNotificationView.refreshComplete(data);
                        }
                    }

                    @Override
                    public void failed(String message, Call<NotificationData> call) {
                        mNotificationView.showError(message);
                    }
                });
    }

    /**
     * Fetches the pending counts for the current school and pairs them with a page the caller
     * already loaded. data is final so the anonymous callback can capture it and deliver it
     * unchanged next to countList; the length and meaning of countList come from the service and
     * are not checked here.
     */
    public void pendingNotificationCount(final NotificationData data) {
        NotificationService.THIS.initPendingNotificationCount(Integer.valueOf(UserCache.THIS.getCurrentSchool()))
                .subscribe(new DataCallback<List<Integer>>() {
                    @Override
                    public void successful(List<Integer> countList, Response response) {
                        mNotificationView.pendingOthersRefreshComplete(data, countList);
                    }

                    @Override
                    public void failed(String message, Call<List<Integer>> call) {
                        mNotificationView.showError(message);
                    }
                });
    }

    /**
     * Appends a later page of the others list. start is forwarded as-is, so the caller owns the
     * paging offset; unlike the refresh for this list, no pending counts are fetched.
     */
    public void loadMoreTeacherOthersSchoolNotification(int start) {
        NotificationService.THIS.getTeacherOthersSchoolNotification(start, Integer.valueOf(UserCache.THIS.getCurrentSchool()))
                .subscribe(new DataCallback<NotificationData>() {
                    @Override
                    public void successful(NotificationData data, Response response) {
                        // Every page, even one with count 0, goes to loadMoreComplete; load-more
                        // has no empty check.
                        mNotificationView.loadMoreComplete(data);
                    }

                    @Override
                    public void failed(String message, Call<NotificationData> call) {
                        // Teacher load-more failures end the view's loading with stop() and report
                        // through showToast, whereas the refresh paths use showError.
                        mNotificationView.stop();
                        mNotificationView.showToast(message);
                    }
                });
    }

    /**
     * Next page of the rating-and-comment list; success and failure are handled as in the others
     * load-more.
     */
    public void loadMoreTeacherRatingAndCommentNotification(int start) {
        NotificationService.THIS.getTeacherRatingAndCommentNotification(start, Integer.valueOf(UserCache.THIS.getCurrentSchool()))
                .subscribe(new DataCallback<NotificationData>() {
                    @Override
                    public void successful(NotificationData data, Response response) {
                        mNotificationView.loadMoreComplete(data);
                    }

                    @Override
                    public void failed(String message, Call<NotificationData> call) {
                        mNotificationView.stop();
                        mNotificationView.showToast(message);
                    }
                });
    }

    /**
     * Next page of the teacher absence list, with the same handling.
     */
    public void loadMoreTeacherAbsenceNotification(int start) {
        NotificationService.THIS.getTeacherAbsenceNotification(start, Integer.valueOf(UserCache.THIS.getCurrentSchool()))
                .subscribe(new DataCallback<NotificationData>() {
                    @Override
                    public void successful(NotificationData data, Response response) {
                        mNotificationView.loadMoreComplete(data);
                    }

                    @Override
                    public void failed(String message, Call<NotificationData> call) {
                        mNotificationView.stop();
                        mNotificationView.showToast(message);
                    }
                });
    }

    /**
     * Next page of the new-members list, with the same handling.
     */
    public void loadMoreTeacherNewMembersNotification(int start) {
        NotificationService.THIS.getTeacherNewMembersNotification(start, Integer.valueOf(UserCache.THIS.getCurrentSchool()))
                .subscribe(new DataCallback<NotificationData>() {
                    @Override
                    public void successful(NotificationData data, Response response) {
                        mNotificationView.loadMoreComplete(data);
                    }

                    @Override
                    public void failed(String message, Call<NotificationData> call) {
                        mNotificationView.stop();
                        mNotificationView.showToast(message);
                    }
                });
    }

    /**
     * Parent system notifications: the first page comes from initParentSystemNotification with
     * only the label, while later pages use getNotification with organization 0 and the same
     * label. Parent refreshes call stop() on failure and not on success, the reverse of the
     * teacher refreshes.
     */
    public void refreshParentSystemNotification() {
        NotificationService.THIS.initParentSystemNotification(NotificationService.THIS.TARGET_LABEL_PARENT_SYS_NOTIFICATION)
                .subscribe(new DataCallback<NotificationData>() {
                    @Override
                    public void successful(NotificationData data, Response response) {
                        // Same count rule as the teacher refreshes: count 0 shows the empty state,
                        // anything else goes to refreshComplete.
                        if (data.count == 0) {
                            mNotificationView.showEmpty();
                        } else {
                            mNotificationView.refreshComplete(data);
                        }
                    }

                    @Override
                    public void failed(String message, Call<NotificationData> call) {
                        mNotificationView.stop();
                        mNotificationView.showError(message);
                    }
                });
    }

    /**
     * Organization is fixed at 0 for parent lists. Parent load-more failures use showError, not
     * the toast used by teacher load-more.
     */
    public void loadMoreParentSystemNotification(int start) {
        NotificationService.THIS.getNotification(start, 0, NotificationService.THIS.TARGET_LABEL_PARENT_SYS_NOTIFICATION)
                .subscribe(new DataCallback<NotificationData>() {
                    @Override
                    public void successful(NotificationData data, Response response) {
                        mNotificationView.loadMoreComplete(data);
                    }

                    @Override
                    public void failed(String message, Call<NotificationData> call) {
                        mNotificationView.stop();
                        mNotificationView.showError(message);
                    }
                });
    }

    /**
     * First page of the parent bulletin list: start 1, organization 0, bulletin label.
     */
    public void refreshParentBulletinNotification() {
        NotificationService.THIS.getNotification(1, 0, NotificationService.THIS.TARGET_LABEL_PARENT_BULLETIN_NOTIFICATION)
                .subscribe(new DataCallback<NotificationData>() {
                    @Override
                    public void successful(NotificationData data, Response response) {
                        if (data.count == 0) {
                            mNotificationView.showEmpty();
                        } else {
                            mNotificationView.refreshComplete(data);
                        }
                    }

                    @Override
                    public void failed(String message, Call<NotificationData> call) {
                        mNotificationView.stop();
                        mNotificationView.showError(message);
                    }
                });
    }

    /**
     * Next bulletin page, with start supplied by the caller.
     */
    public void loadMoreParentBulletinNortification(int start) {
        NotificationService.THIS.getNotification(start, 0, NotificationService.THIS.TARGET_LABEL_PARENT_BULLETIN_NOTIFICATION)
                .subscribe(new DataCallback<NotificationData>() {
                    @Override
                    public void successful(NotificationData data, Response response) {
                        mNotificationView.loadMoreComplete(data);
                    }

                    @Override
                    public void failed(String message, Call<NotificationData> call) {
                        mNotificationView.stop();
                        mNotificationView.showError(message);
                    }
                });
    }

    /**
     * Teacher school notifications go through the generic getNotification with the current school
     * and the teacher system label, and follow the teacher refresh pattern.
     */
    public void refreshTeacherSchoolNotification() {
        NotificationService.THIS.getNotification(1, Integer.valueOf(UserCache.THIS.getCurrentSchool()), NotificationService.THIS.TARGET_TEACHER_SYS_NOTIFICATION)
                .subscribe(new DataCallback<NotificationData>() {
                    @Override
                    public void successful(NotificationData data, Response response) {
                        mNotificationView.stop();
                        if (data.count == 0) {
                            mNotificationView.showEmpty();
                        } else {
                            mNotificationView.refreshComplete(data);
                        }
                    }

                    @Override
                    public void failed(String message, Call<NotificationData> call) {
                        mNotificationView.showError(message);
                    }
                });
    }

    /**
     * Next page of teacher school notifications; failures are shown as a toast after stop().
     */
    public void loadMoreTeacherSchoolNotification(int start) {
        NotificationService.THIS.getNotification(start, Integer.valueOf(UserCache.THIS.getCurrentSchool()), NotificationService.THIS.TARGET_TEACHER_SYS_NOTIFICATION)
                .subscribe(new DataCallback<NotificationData>() {
                    @Override
                    public void successful(NotificationData data, Response response) {
                        mNotificationView.loadMoreComplete(data);
                    }

                    @Override
                    public void failed(String message, Call<NotificationData> call) {
                        mNotificationView.stop();
                        mNotificationView.showToast(message);
                    }
                });
    }

    /**
     * Alias: the teacher record list is the rating-and-comment list, so any change to that method
     * also changes this screen.
     */
    public void refreshTeacherRecordNotification() {
        refreshTeacherRatingAndCommentNotification();
    }

    /**
     * Load-more alias for the record list, forwarding start unchanged.
     */
    public void loadMoreTeacherRecordNotification(int start) {
        loadMoreTeacherRatingAndCommentNotification(start);
    }

    /**
     * Alias: the parent school list reuses the parent system request.
     */
    public void refreshParentSchoolNotification() {
        refreshParentSystemNotification();
    }

    public void loadMoreParentSchoolNotification(int start) {
        loadMoreParentSystemNotification(start);
    }

    /**
     * First page of the parent story list, with organization 0 and the story label; handled like
     * the bulletin refresh.
     */
    public void refreshParentStoryNotification() {
        NotificationService.THIS.getNotification(1, 0, NotificationService.THIS.TARGET_LABEL_PARENT_STORY_NOTIFICATION)
                .subscribe(new DataCallback<NotificationData>() {
                    @Override
                    public void successful(NotificationData data, Response response) {
                        if (data.count == 0) {
                            mNotificationView.showEmpty();
                        } else {
                            mNotificationView.refreshComplete(data);
                        }
                    }

                    @Override
                    public void failed(String message, Call<NotificationData> call) {
                        mNotificationView.stop();
                        mNotificationView.showError(message);
                    }
                });
    }

    /**
     * Next story page; failures use showError as in the other parent lists.
     */
    public void loadMoreParentStoryNotification(int start) {
        NotificationService.THIS.getNotification(start, 0, NotificationService.THIS.TARGET_LABEL_PARENT_STORY_NOTIFICATION)
                .subscribe(new DataCallback<NotificationData>() {
                    @Override
                    public void successful(NotificationData data, Response response) {
                        mNotificationView.loadMoreComplete(data);
                    }

                    @Override
                    public void failed(String message, Call<NotificationData> call) {
                        mNotificationView.stop();
                        mNotificationView.showError(message);
                    }
                });
    }

    /**
     * Fetches the first page filtered by an action string, which is passed through unchanged. The
     * organization comes from getCurrentSchoolId(), used directly without the Integer.valueOf
     * conversion the teacher methods apply.
     */
    public void refreshNotificationByAction(String action) {

        int organization;

        // A parent build sends organization 0 whatever school is cached, while any other build
        // with current school id 12 sends 12.
        if (LetuUtils.isCurrentBuildRoleParent()) {
            organization = 0;
        } else {
            organization = UserCache.THIS.getCurrentSchoolId();
        }

        NotificationService.THIS.getNotificationByAction(1, organization, action)
                .subscribe(new DataCallback<NotificationData>() {
                    @Override
                    public void successful(NotificationData data, Response response) {
                        if (data.count == 0) {
                            mNotificationView.showEmpty();
                        } else {
                            mNotificationView.refreshComplete(data);
                        }
                    }

                    @Override
                    public void failed(String message, Call<NotificationData> call) {
                        mNotificationView.stop();
                        mNotificationView.showError(message);
                    }
                });
    }

    /**
     * Load-more counterpart with the same organization rule; as with teacher load-more, failures
     * go to showToast after stop().
     */
    public void loadMoreNotificationByAction(int start, String action) {

        int organization;

        if (LetuUtils.isCurrentBuildRoleParent()) {
            organization = 0;
        } else {
            organization = UserCache.THIS.getCurrentSchoolId();
        }

        NotificationService.THIS.getNotificationByAction(start, organization, action)
                .subscribe(new DataCallback<NotificationData>() {
                    @Override
                    public void successful(NotificationData data, Response response) {
                        mNotificationView.loadMoreComplete(data);
                    }

                    @Override
                    public void failed(String message, Call<NotificationData> call) {
                        mNotificationView.stop();
                        mNotificationView.showToast(message);
                    }
                });
    }

}
