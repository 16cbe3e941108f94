/*
 * Drives a bulletin list screen. Each public method starts a request on a service singleton and
 * subscribes a DataCallback that reports the outcome to the IBulletinView given to the
 * constructor. A refresh first checks the user cache for a current school. Without one, it looks
 * up class invitations instead of bulletins, so the view can show an empty-school state with or
 * without an approval hint. Paging, reloading the school list and clearing the bulletin unread
 * count are independent calls that share only the view and service fields.
 */
package com.altavio.modules.view.common.bulletin.presenter;

import com.altavio.common.EventMessage;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.pojo.bulletin.Bulletin;
import com.altavio.modules.pojo.org.ClassInvitaion;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.pojo.redpoint.RedPoint;
import com.altavio.modules.service.BulletinService;
import com.altavio.modules.service.NotificationService;
import com.altavio.modules.service.SchoolService;
import com.altavio.modules.view.common.bulletin.ui.IBulletinView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class BulletinPresenter {

    /**
     * Target of the loading-state and result callbacks from paging, refresh and school-list
     * reloads.
     */
    private IBulletinView mBulletinView;
    private BulletinService mBulletinService;
    private SchoolService mSchoolService;
    private NotificationService mNotificationService;


    public BulletinPresenter(IBulletinView mBulletinView) {
        this.mBulletinView = mBulletinView;
        // Services come from their shared THIS instances rather than being passed in.
        this.mBulletinService = BulletinService.THIS;
        this.mSchoolService = SchoolService.THIS;
    }

    /**
     * Fetches another page and hands it to the view to append. The request runs on the io
     * scheduler and the callbacks on the main thread, so the view methods run on the UI thread.
     * stopLoad is called on both outcomes, so the load-more indicator ends whether the request
     * succeeds or fails.
     */
    public void loadMoreBulletins(int params, int page) {
        mBulletinService.getBulletinList(params, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DataCallback<Bulletin>() {
                    @Override
                    public void successful(Bulletin data, Response response) {
                        mBulletinView.stopLoad();
                        mBulletinView.loadMoreComplete(data);
                    }

                    @Override
                    public void failed(String msg, Call<Bulletin> call) {
                        mBulletinView.stopLoad();
                        mBulletinView.showToast(msg);
                    }
                });
    }

    /**
     * Reloads the list starting at the given page. When the user cache has no current school, no
     * bulletin request is made; the invitation lookup chooses between the two empty-school states
     * instead.
     */
    public void refreshBulletins(int params, int page) {
        if (UserCache.THIS.isCurrentSchoolEmpty()){
            mSchoolService.getMyClassInvitations().subscribe(new DataCallback<List<ClassInvitaion>>() {
                @Override
                public void successful(List<ClassInvitaion> data, Response response) {
                    mBulletinView.stopLoad();
                    // Any returned invitation, for example a list of one, selects the
                    // approval-hint variant. A null or empty list falls back to the plain
                    // empty-school view, as does a failed lookup.
                    if(data!=null && !data.isEmpty()){
                        mBulletinView.showEmptySchoolWithApprovalHint();
                    }else{
                        mBulletinView.showEmptySchool();
                    }
                }

                @Override
                public void failed(String msg, Call<List<ClassInvitaion>> call) {
                    mBulletinView.stopLoad();
                    mBulletinView.showEmptySchool();
                }
            });
            // Returning here means bulletins are never requested without a current school.
            return;
        }

        mBulletinService.getBulletinList(params, page).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DataCallback<Bulletin>() {
                    @Override
                    public void successful(Bulletin data, Response response) {
                        // A count of zero is shown as the empty state instead of being handed to
                        // refreshComplete.
                        if (data.count == 0) {
                            mBulletinView.stopLoad();
                            mBulletinView.showEmpty();
                        } else {
                            mBulletinView.stopLoad();
                            mBulletinView.refreshComplete(data);
                        }
                    }

                    @Override
                    public void failed(String msg, Call<Bulletin> call) {
                        // On failure the list switches to the empty state as well as showing the
                        // message, so stale content is not left on screen.
                        mBulletinView.stopLoad();
                        mBulletinView.showEmpty();
                        mBulletinView.showToast(msg);
                    }
                });
    }

    /**
     * Reloads the school list for the empty-school screen. The loading dialog shown first is
     * dismissed by both callbacks.
     */
    public void emptySchoolRefresh(){
        mBulletinView.showLoadingDialog();
        mSchoolService.getSchoolList().subscribe(new DataCallback<PagingResponse<School>>() {
            @Override
            public void successful(PagingResponse<School> data, Response response) {
                mBulletinView.dismissDialog();
                mBulletinView.emptySchoolRefreshComplete(data);
            }

            @Override
            public void failed(String msg, Call<PagingResponse<School>> call) {
                mBulletinView.dismissDialog();
                mBulletinView.showToast(msg);
            }
        });
    }

    /**
     * Reads the unread count for the given id and then clears the unread "bulletin" notifications.
     * On success it posts a "red_point" event carrying the count that was read before clearing.
     */
    public void clearNotificationCount(final int params) {

        // Holds the count captured inside flatMap so that the success callback, which only sees
        // the clear response, can read it. The clear request starts only after the count arrives,
        // so index 0 is filled by the time successful runs.
        final ArrayList<Integer> unReadCounts = new ArrayList<>();
        NotificationService.THIS.getTeacherReceiveNotificationCount(params)
                .flatMap(new Function<Integer, Observable<ResponseBody>>() {
                    @Override
                    public Observable<ResponseBody> apply(Integer integer) throws Exception {
                        unReadCounts.add(integer);
                        return NotificationService.THIS.clearUnreadNotifications(params, "bulletin");
                    }
                }).observeOn(Schedulers.io())
                .subscribe(new DataCallback<ResponseBody>() {
                    @Override
                    public void successful(ResponseBody data, Response response) {
                        RedPoint redPoint = new RedPoint("teacher_receive_school_notification", unReadCounts.get(0));
                        EventBus.getDefault().post(new EventMessage<>("red_point", redPoint));
                    }

                    @Override
                    public void failed(String msg, Call<ResponseBody> call) {

                    }
                });
    }
}
