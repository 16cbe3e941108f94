/*
 * Fetches and creates school bulletins and loads bulletin templates through a Retrofit model held
 * by an enum singleton. Every call here subscribes on the io scheduler, and the three that return
 * an observable deliver on the main thread. The list fetch also refreshes UserService's user cache
 * with the user ids a page refers to. The template fetch subscribes by itself, stores the result
 * in BulletinTemplateCache and then announces it with an event.
 */
package com.altavio.modules.service;

import com.altavio.base.BaseActivity;
import com.altavio.constant.C;
import com.altavio.modules.cache.BulletinTemplateCache;
import com.altavio.modules.event.bulletin.BulletinTemplateUpdateEvent;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.RetrofitHelper;
import com.altavio.modules.network.model.BulletinModel;
import com.altavio.modules.network.rx.ResponseFunction;
import com.altavio.modules.network.rx.RxApi;
import com.altavio.modules.pojo.bulletin.Bulletin;
import com.altavio.modules.pojo.bulletin.BulletinResult;
import com.altavio.modules.pojo.bulletin.BulletinResultWrapper;
import com.altavio.modules.pojo.notification.BulletinTemplate;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public enum BulletinService {
    /**
     * BulletinService
     */
    THIS;

    private BulletinModel mBulletinModel;

    BulletinService() {
        mBulletinModel = RetrofitHelper.create("https://api.campus.example", BulletinModel.class);
    }

    /**
     * 获取公告列表
     */
    public Observable<Bulletin> getBulletinList(int page, int pageSize) {
        // Both the caller's pageSize and the constant C.Page.PAGE_SIZE are passed to the model
        // call.
        return mBulletinModel
                .getBulletins(page, pageSize, C.Page.PAGE_SIZE)
                .map(new ResponseFunction<Bulletin>() {
                    @Override
                    public Bulletin apply(Response<Bulletin> response) throws Exception {
                        // ResponseFunction unwraps the body first; the user-cache refresh only
                        // runs when that body and its results are non-null.
                        Bulletin bulletin = super.apply(response);
                        if (bulletin != null && bulletin.results != null) {
                            List<Integer> userColumn = bulletin.getUserColumn();
                            // This runs inside map, which comes before observeOn, so the refresh
                            // starts on the io thread and not on the main thread.
                            UserService.THIS.updateUserCache(userColumn);
                        }
                        return bulletin;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取公告详细信息
     */
    public Observable<BulletinResultWrapper> getBulletinById(int bulletinId) {
        return mBulletinModel
                .getBulletinById(bulletinId)
                .map(new ResponseFunction<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 创建公告
     *
     * @param body 请求包
     * @return 请求
     */
    public Observable<BulletinResult> createBulletin(BulletinModel.BulletinCreateBody body) {
        return mBulletinModel
                .createBulletin(body)
                .map(new ResponseFunction<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void getBulletinTemplate(BaseActivity activity) {
        // The current school id is read when the method is called, not when the request
        // subscribes.
        Observable<Response<List<BulletinTemplate>>> call = mBulletinModel.getBulletinTemplates(UserService.THIS.getCurrentSchoolId());
        // Results are delivered on the io scheduler, and bindToLifecycle ties the subscription to
        // the given activity so that it ends with the activity.
        RxApi.createApi(call)
                .observeOn(Schedulers.io())
                .compose(activity.bindToLifecycle())
                .subscribe(new DataCallback<List<BulletinTemplate>>() {
                    @Override
                    public void successful(List<BulletinTemplate> templates, Response response) {
                        //更新一份到内存
                        BulletinTemplateCache.INSTANCE.saveTemplates(templates);
                        //发个event告诉大家更新了
                        new BulletinTemplateUpdateEvent().post(templates);
                    }

                    @Override
                    public void failed(String error, Call<List<BulletinTemplate>> call) {

                    }
                });
    }
}
