/*
 * Wraps the school, class and membership endpoints as RxJava Observables on a single enum
 * instance, whose constructor builds the two Retrofit models the request methods use. Most methods
 * hand the model call to RxApi.createApi, while the rest set io and main-thread schedulers
 * themselves and unwrap responses with ResponseFunction. Several pipelines write results into the
 * shared caches (UserCache, OrgCache, ClassCache, SchoolCache) on the io scheduler before
 * emitting. getSchoolMembers and getSchoolModuleConfig read the current school id from UserCache
 * or UserService, so a current school must be set first, for example by getMyLastSchoolWithConfig.
 * Cache refreshes are announced through EventBus string events.
 */
package com.altavio.modules.service;

import com.altavio.base.BaseActivity;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.ClassCache;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.SchoolCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.network.RetrofitHelper;
import com.altavio.modules.network.model.SchoolModel;
import com.altavio.modules.network.model.UserModel;
import com.altavio.modules.network.param.CampusItemParam;
import com.altavio.modules.network.param.ClassExistNameParam;
import com.altavio.modules.network.param.HandleInvitationJoinClassParam;
import com.altavio.modules.network.param.HandleJoinSchoolParam;
import com.altavio.modules.network.param.LastSchoolParam;
import com.altavio.modules.network.response.ClassExistNameResponseItem;
import com.altavio.modules.network.response.SchoolSearchResponse;
import com.altavio.modules.network.rx.ResponseFunction;
import com.altavio.modules.network.rx.RetryFunction;
import com.altavio.modules.network.rx.RxApi;
import com.altavio.modules.pojo.org.ClassInvitaion;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.pojo.org.SchoolData;
import com.altavio.modules.pojo.org.SchoolModuleConfig;
import com.altavio.modules.pojo.school.response.MySchoolResponse;
import com.altavio.utils.StringUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public enum  SchoolService {
    THIS;
    /**
     * Retrofit models assigned only in the constructor and shared by every call made on the
     * singleton.
     */
    private SchoolModel mSchoolModel;
    private UserModel mUserModel;


    SchoolService() {
        mSchoolModel = RetrofitHelper.create("https://api.school-app.example", SchoolModel.class);
        mUserModel = RetrofitHelper.create("https://api.school-app.example", UserModel.class);
    }

    /**
     * Answers a class invitation with the given audit_status. The no-content mapping sits before
     * retry, so errors it raises are also retried, up to 5 times, whenever RetryFunction accepts
     * them; results arrive on the main thread.
     */
    public Observable<ResponseBody> handleInvitationJoinClass(Integer id,String audit_status) {
        HandleInvitationJoinClassParam param = new HandleInvitationJoinClassParam();
        param.audit_status = audit_status;
        return mSchoolModel.handleInvitationJoinClass(id,param)
                .subscribeOn(Schedulers.io())
                .map(new ResponseFunction.NoContentResponseFunction())
                .retry(5, new RetryFunction())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Answers a join-school request. The reason field is set only when reject_reason is non-empty,
     * so a null or empty reason leaves it unset; unlike handleInvitationJoinClass there is no
     * retry.
     */
    public  Observable<ResponseBody> handleJoinSchool(Integer id,String audit_status,String reject_reason) {
        HandleJoinSchoolParam param = new HandleJoinSchoolParam();
        param.audit_status = audit_status;
        if (StringUtils.isNotEmpty(reject_reason)) {
            param.reason = reject_reason;
        }
        return mSchoolModel.handleJoinSchool(id,param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ResponseFunction.NoContentResponseFunction());
    }

    //我的学校列表
    public Observable<PagingResponse<School>> getSchoolList() {
        // Reads the id from the profile held in OrgCache, which must be loaded before this is
        // called.
        return RxApi.createApi(mSchoolModel.getSchoolList(OrgCache.THIS.getMyProfile().id));
    }

    public Observable<List<School>> getSchoolListWithNoPage() {
        return RxApi.createApi(mSchoolModel.getSchoolListObservable(OrgCache.THIS.getMyProfile().id, 999))
                .map(new Function<PagingResponse<School>, List<School>>() {
                    @Override
                    public List<School> apply(@NonNull PagingResponse<School> schoolPagingResponse) throws Exception {
                        // A zero count yields a new empty list instead of results, so callers get
                        // a non-null list in that case.
                        if (schoolPagingResponse.count == 0) {
                            return new ArrayList<>();
                        }
                        return schoolPagingResponse.results;
                    }
                });
    }

    //获取家长所在的全部学校
    public Observable<PagingResponse<School>> getSchoolListByChildId(Integer id) {
        return RxApi.createApi(mSchoolModel.getSchoolListByChildId(id));
    }

    public Observable<List<ClassInvitaion>> getMyClassInvitations() {
        // Fetches pending invitations; the map into a plain list comes after observeOn, so the
        // unwrapping runs on the main thread.
        return mSchoolModel.getMyClassInvitations("pending", "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ResponseFunction<>());
    }

    //获取最后选择的学校(含配置), 并更新当前学校缓存
    public Observable<School> getMyLastSchoolWithConfig() {
        // Besides emitting the school, stores its id as the current school in UserCache (an id of
        // 0 is stored as -1) and the full detail in OrgCache. Both writes run on the io scheduler
        // before the result moves to the main thread, so subscribers already see the updated
        // caches.
        return RxApi.createApi(mSchoolModel.getLastSchoolWithConfig())
                .observeOn(Schedulers.io())
                .map(new Function<School, School>() {
                    public School apply(School school) {
                        if (school.id == 0) {
                            UserCache.THIS.updateCurrentSchool(-1);
                        } else {
                            UserCache.THIS.updateCurrentSchool(school.id);
                        }
                        OrgCache.THIS.updateCurrentSchoolDetail(school);
                        return school;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());

    }

    //加载学校全部成员数据
    public Observable<SchoolData> getSchoolMembers() {
        // Requests the full data set for the school currently held in UserCache and, on the io
        // scheduler, pushes each non-null part into its cache: school detail and users to
        // OrgCache, classes to ClassCache (with true passed to updateClasses), and the whole
        // object to UserCache. No main-thread observeOn follows, so emissions arrive on an io
        // thread.
        return RxApi.createApi(mUserModel.getInitSchoolDataObservable(
                String.valueOf(UserCache.THIS.getCurrentSchoolId()))
        )
                .observeOn(Schedulers.io())
                .map(new Function<SchoolData, SchoolData>() {
                    public SchoolData apply(SchoolData schoolData) {
                        if (schoolData.school != null) {
                            OrgCache.THIS.updateCurrentSchoolDetail(schoolData.school);
                        }
                        if (schoolData.classes != null) {
                            ClassCache.INSTANCE.updateClasses(schoolData.classes.values(), true);
                        }
                        if (schoolData.users != null) {
                            OrgCache.THIS.updateUserCache(schoolData.users.values());
                        }
                        UserCache.THIS.updateSchoolData(schoolData);
                        return schoolData;
                    }
                });
    }

    public void getSchoolMemberSilent(final BaseActivity activity) {
        // Resubscribes without limit as long as the failure is a SocketTimeoutException; any other
        // error reaches failed, which ignores it.
        getSchoolMembers().retry(new Predicate<Throwable>() {
            @Override
            public boolean test(@NonNull Throwable throwable) throws Exception {
                return throwable instanceof SocketTimeoutException;
            }
        })
                .compose(activity.bindToLifecycle())
                .subscribe(new DataCallback<SchoolData>() {
                    @Override
                    public void successful(SchoolData data, Response response) {
                        // The cache writes already ran inside getSchoolMembers, so success only
                        // notifies listeners through this EventBus message.
                        EventBus.getDefault().post(new EventMessage<>("school.members.refresh"));
                    }

                    @Override
                    public void failed(String reason, Call<SchoolData> call) {
                    }
                });
    }

    //获取学校数据
    public Observable<School> getSchoolDetail(int id) {
        return RxApi.createApi(mSchoolModel.getSchoolDetail(id, 1));
    }

    //获取最后选择学校可以显示的模块
    public Observable<Set<String>> getSchoolModuleConfig() {
        // Takes the school id from UserService, whereas getSchoolMembers reads it from UserCache.
        int currentSchoolId = UserService.THIS.getCurrentSchoolId();

        return RxApi.createApi(mSchoolModel.getSchoolModuleConfig(currentSchoolId))
                .observeOn(Schedulers.io())
                .map(new Function<List<SchoolModuleConfig>, Set<String>>() {
                    @Override
                    public Set<String> apply(List<SchoolModuleConfig> schoolModuleConfigList) throws Exception {
                        // Module codes go into a set, so duplicate codes collapse to one entry,
                        // and an empty list gives an empty set.
                        Set<String> result = new HashSet<>();
                        for (SchoolModuleConfig schoolModuleConfig : schoolModuleConfigList) {
                            result.add(schoolModuleConfig.getCode());
                        }
                        return result;
                    }
                })
                .doOnNext(new Consumer<Set<String>>() {
                    @Override
                    public void accept(Set<String> stringSet) throws Exception {
                        // The set is stored in SchoolCache on the io scheduler before subscribers
                        // receive it.
                        SchoolCache.INSTANCE.updateSchoolModuleConfig(stringSet);
                    }
                });

    }
    public Observable<List<OrgClass>> getClassesByIds(Set<Integer> ids) {
        // Passes the ids through StringUtils.join with a comma separator as one argument; because
        // both subscribeOn and observeOn use io, results are emitted off the main thread.
        return mUserModel.getClassesByClassIds(StringUtils.join(ids.toArray(), ","), 1)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new ResponseFunction<>());
    }

    public Observable<Response<HashMap<String, ClassExistNameResponseItem>>> getClassExistNames(int schoolId,String[] names) {
        ClassExistNameParam param = new ClassExistNameParam();
        param.setNames(names);
        // Returns the model's Observable as is, with no scheduler and no ResponseFunction
        // unwrapping, so the caller handles threading and the raw Response.
        return mUserModel.getClassExistNames(schoolId,param);
    }
    //请求缓存中没有的班级, 每10个一批, 结果加入班级缓存
    public void updateClassCache(List<Integer> classIds) {
        // An empty list returns at once; a null list would throw a NullPointerException here.
        if (classIds.isEmpty()) {
            return;
        }
        Set<Integer> notExistIds = new HashSet<>();
        Map<Integer, OrgClass> map = OrgCache.THIS.getAllClassedMap();
        for(Integer id : classIds) {
            // Id 0 is skipped and ids already in OrgCache's class map are dropped; collecting into
            // a set also removes duplicate ids.
            if (id != 0) {
                if (!map.containsKey(id)) {
                    notExistIds.add(id);
                }
            }
        }
        if (notExistIds.isEmpty()) {
            return;
        }

        List<Integer> temp = new ArrayList<>(notExistIds);
        List<Observable<List<OrgClass>>> result = new ArrayList<>();

        // (size + 9) / 10 is the number of batches of at most 10, rounded up: 23 ids give 3
        // batches covering indexes 0–9, 10–19 and 20–22, the last one cut short by Math.min.
        for(int i = 0; i < (temp.size() + 9) / 10; i ++) {
            int dataSize = temp.size();
            int first = i * 10;
            int last = Math.min((i + 1) * 10, dataSize);
            Set<Integer> partialIds = new HashSet<>();
            for (int j = first; j < last; j ++) {
                partialIds.add(temp.get(j));
            }
            Observable<List<OrgClass>> partialObservable = getClassesByIds(partialIds);
            result.add(partialObservable);
        }

        // concat subscribes to each batch only after the previous one completes, so the requests
        // run one at a time; the subscription is not bound to any lifecycle.
        Observable.concat(result).subscribe(new DataCallback<List<OrgClass>>() {
            boolean withError = false;
            @Override
            public void successful(List<OrgClass> orgClasses, Response response) {
                // Each batch result is added to ClassCache as soon as it arrives.
                ClassCache.INSTANCE.addClasses(orgClasses);
            }

            @Override
            public void failed(String reason, Call<List<OrgClass>> call) {
                withError = true;
            }

            @Override
            public void onComplete() {
                // The refresh event is posted only if failed was never called on this subscriber.
                if (! withError) {
                    EventBus.getDefault().post(new EventMessage<>("cache.class.refresh"));
                }
            }
        });
    }
    public Observable<School.SchoolConfig> getSchoolConfigById(int id) {
        return RxApi.createApi(mSchoolModel.getSchoolConfigById(id));
    }

    public Observable<ResponseBody> patchLastSchool(int schoolId) {
        LastSchoolParam  param = new LastSchoolParam();
        param.setSchool_id(schoolId);
        return RxApi.createApi(mSchoolModel.patchLastSchool(param));
    }

    public Observable<Boolean> getBookable(int schoolId) {
        // Reduces the campus list to a single flag through CampusItemParam's reservationIsEnable
        // and delivers it on the main thread.
        return RxApi.createApi(mSchoolModel.getBookAble(schoolId))
                .subscribeOn(Schedulers.io())
                .map(new Function<List<CampusItemParam>, Boolean>() {
                    @Override
                    public Boolean apply(List<CampusItemParam> list) throws Exception {
                        return CampusItemParam.Companion.reservationIsEnable(list);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Object> quitSchool(int id) {
        return RxApi.createApi(mSchoolModel.quitSchool(id));
    }


    public Observable<SchoolSearchResponse> searchSchool(String name) {
        return RxApi.createApi(mSchoolModel.searchSchool(name, 999));
    }

    //我所在的学校
    public Observable<MySchoolResponse> getMySchool() {
        return RxApi.createApi(mSchoolModel.getMySchools());
    }
    //撤销加入学校申请
    public Observable<ResponseBody> deleteJoinSchoolApplying(int id) {
        // Same pipeline shape as handleInvitationJoinClass: no-content mapping, up to 5 retries
        // filtered by RetryFunction, then delivery on the main thread.
        return mSchoolModel
                .deleteJoinSchoolApplying(new SchoolModel.DeleteJoinSchoolApplyingParams(id))
                .subscribeOn(Schedulers.io())
                .map(new ResponseFunction.NoContentResponseFunction())
                .retry(5, new RetryFunction())
                .observeOn(AndroidSchedulers.mainThread());
    }
    //发送加入学校申请
    public Observable<Object> joinSchoolApplication(int schoolId, String msg) {
        return RxApi.createApi(mSchoolModel.sendJoinSchoolApplication(
                new SchoolModel.JoinSchoolApplicationParams(schoolId, msg)
        ));
    }

    public Observable<Object> updateLastSchool(int schoolId) {
        // Sends the school id through a different model call and parameter type than
        // patchLastSchool.
        return RxApi.createApi(mSchoolModel.updateLastSchool(
                new SchoolModel.UpdateLastSchoolParams(schoolId)
        ));
    }


}
