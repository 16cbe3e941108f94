/*
 * Singleton enum that wraps user-related REST calls from two Retrofit models in RxJava Observables
 * and stores the results in the app caches (OrgCache, UserCache, ClassCache, ConfigCache) and in
 * the local TNewRecordTemplate table. Startup loading runs as chained pipelines: getInitUserNew
 * loads relations and then their classes, getInitSchoolDataNew loads the last school and its
 * module config before roles and record templates, and getInitSchoolData walks profile, tags,
 * roles and school members in strict sequence. Most pipelines do cache writes on the io scheduler
 * and deliver results on the Android main thread. Cache refreshes and child additions are
 * announced through EventBus string events.
 */
package com.altavio.modules.service;

import com.activeandroid.query.Delete;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.ClassCache;
import com.altavio.modules.cache.ConfigCache;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.network.RetrofitHelper;
import com.altavio.modules.network.model.TimelineModel;
import com.altavio.modules.network.model.UserModel;
import com.altavio.modules.network.param.UploadProtocolConfigParam;
import com.altavio.modules.network.param.UploadUserBannerParam;
import com.altavio.modules.network.param.UserPatchParam;
import com.altavio.modules.network.rx.HttpFlatMapFunction;
import com.altavio.modules.network.rx.ResponseFunction;
import com.altavio.modules.network.rx.RetryWhenProcess;
import com.altavio.modules.network.rx.RxApi;
import com.altavio.modules.network.rx.VoidFunction;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.newrecord.db.TNewRecordTemplate;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.OrgClassStudent;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.pojo.org.SchoolData;
import com.altavio.modules.pojo.org.SchoolRole;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.pojo.org.UserRelationData;
import com.altavio.utils.StringUtils;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public enum  UserService {
    /**
     * THIS is the only instance, so both Retrofit models are created once, when the enum class is
     * first initialized.
     */
    THIS;
    /**
     * Timestamp shared by every caller of this singleton; the init methods reset it and the
     * getInitSchoolData stages log the milliseconds elapsed since the previous reset.
     */
    long time = System.currentTimeMillis();
    private UserModel mUserModel;
    private TimelineModel mTimelineModel;

    UserService() {
        mUserModel = RetrofitHelper.create("https://api.school-app.example", UserModel.class);
        mTimelineModel =  RetrofitHelper.create("https://api.school-app.example", TimelineModel.class);
    }

    public Observable<User> getMyProfile() {
        return RxApi.createApi(this.mUserModel.getMyProfile());
    }

    /**
     * Requires OrgCache to already hold the signed-in profile with a non-null groups list; returns
     * true when that list contains 1.
     */
    public boolean isTeacher() {
        User profile = OrgCache.THIS.getMyProfile();
        Set<Integer> groupSet = new HashSet<>(profile.groups);
        return groupSet.contains(1);
    }

    /**
     * Same precondition as isTeacher, but checks for group 4.
     */
    public boolean isParent() {
        User profile = OrgCache.THIS.getMyProfile();
        Set<Integer> groupSet = new HashSet<>(profile.groups);
        return groupSet.contains(4);
    }

    public Observable<List<User>> getUsersByIds(List<String> stringUserIds) {
        // Joins the ids with commas, so ["3","7"] is sent as "3,7"; an empty list sends an empty
        // string.
        return RxApi.createApi(mUserModel.getUsersByIds(String.valueOf(1), StringUtils.join(stringUserIds.toArray(new String[0]), ",")));
    }

    /**
     * Converting to a String set also drops duplicates before the ids are joined. Each response is
     * written to OrgCache on the io scheduler before it reaches the subscriber on the main thread,
     * so callers see the cache already updated.
     */
    public Observable<List<User>> getUsersByIds(Set<Integer> userIds) {
        Set<String> stringUserIds = new HashSet<>();
        for (Integer id : userIds) {
            stringUserIds.add(String.valueOf(id));
        }
        return RxApi.createApi(mUserModel.getUsersObservableByIds(String.valueOf(1), StringUtils.join(stringUserIds.toArray(new String[0]), ",")))
                .observeOn(Schedulers.io())
                .map(new Function<List<User>, List<User>>() {
                    @Override
                    public List<User> apply(List<User> users) throws Exception {
                        OrgCache.THIS.updateUserCache(users); //更新 用户信息
                        return users;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<User>> getUserById(Integer id) {
        return RxApi.createApi(this.mUserModel.getUsersById(String.valueOf(1), id));
    }

    /**
     * Fetches only ids that are neither 0 nor already in the OrgCache user map, and does nothing
     * when nothing is left to fetch. The remaining ids are requested in batches of at most 10.
     */
    public void updateUserCache(List<Integer> userIds) {
        if (userIds.isEmpty()) {
            return;
        }
        Set<Integer> cacheUserIds = new HashSet<>();
        Map<Integer, User> userCache = OrgCache.THIS.getUserCacheMap();
        for (Integer id : userIds) {
            if (id == 0 || userCache.containsKey(id)) {
                continue;
            }
            cacheUserIds.add(id);
        }

        if (cacheUserIds.isEmpty()) {
            return;
        }

        final List<Integer> userIdCache = new ArrayList<>(cacheUserIds);
        final List<Observable<List<User>>> observables = new ArrayList<>();

        // Ceiling division gives the batch count: 23 ids give (23+9)/10 = 3 batches covering
        // indices 0-9, 10-19 and 20-22.
        for (int i = 0; i <  (userIdCache.size() + 9) / 10; i++) {
            int from = i * 10;
            int to = Math.min(10 * (i + 1), userIdCache.size());

            Set<Integer> partialIds = new HashSet<>();
            for (int j = from; j < to; j++) {
                partialIds.add(userIdCache.get(j));
            }
            observables.add(getUsersByIds(partialIds));
        }

        // concat subscribes to the batches one after another rather than in parallel. Each batch
        // is cached again in successful, on top of the write already done inside getUsersByIds.
        Observable.concat(observables).subscribe(new DataCallback<List<User>>() {
            boolean withError = false;
            @Override
            public void successful(List<User> users, Response response) {
                OrgCache.THIS.updateUserCache(users);
            }

            @Override
            public void failed(String errorMessage, Call<List<User>> call) {
                withError = true;
            }

            // The refresh event is posted only when failed was never called for any batch during
            // this subscription.
            @Override
            public void onComplete() {
                if (!withError) {
                    EventBus.getDefault().post(new EventMessage<>("cache.user.refresh"));
                }
            }
        });
    }

    /**
     * Unlike updateUserCache, this skips no ids: 0 and ids already cached are fetched again.
     * Batching, sequential loading and the refresh event work the same way.
     */
    public void updateUserCacheByIds(List<Integer> userIds) {
        if (userIds.isEmpty()) {
            return;
        }

        Set<Integer> cacheUserIds = new HashSet<>(userIds);

        if (cacheUserIds.isEmpty()) {
            return;
        }

        final List<Integer> userIdCache = new ArrayList<>(cacheUserIds);
        final List<Observable<List<User>>> observables = new ArrayList<>();

        for (int i = 0; i <  (userIdCache.size() + 9) / 10; i++) {
            int from = i * 10;
            int to = Math.min(10 * (i + 1), userIdCache.size());

            Set<Integer> partialIds = new HashSet<>();
            for (int j = from; j < to; j++) {
                partialIds.add(userIdCache.get(j));
            }
            observables.add(getUsersByIds(partialIds));
        }

        Observable.concat(observables).subscribe(new DataCallback<List<User>>() {
            boolean withError = false;
            @Override
            public void successful(List<User> users, Response response) {
                OrgCache.THIS.updateUserCache(users);
            }

            @Override
            public void failed(String errorMessage, Call<List<User>> call) {
                withError = true;
            }

            @Override
            public void onComplete() {
                if (!withError) {
                    EventBus.getDefault().post(new EventMessage<>("cache.user.refresh"));
                }
            }
        });
    }

    /**
     * Requires a cached profile and a current school stored as a numeric string; otherwise
     * Integer.valueOf throws NumberFormatException before any request is made. The raw response
     * body is returned without caching.
     */
    public Observable<ResponseBody> getTeacherExtendedProfile() {
        int userId = OrgCache.THIS.getMyProfile().id;
        int schoolId = Integer.valueOf(UserCache.THIS.getCurrentSchool());
        return this.mUserModel.getExtendedInfo(userId, schoolId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Two steps run in sequence: relation data is fetched and cached, then the classes for the
     * cached relation ids are requested (up to 100, offset 0).
     */
    public Observable<VoidFunction.VoidData> getInitUserNew() {
        time = System.currentTimeMillis();
        Observable<VoidFunction.VoidData> userObservable = RxApi.createApi(mUserModel.getInitUserData(4))
                .observeOn(Schedulers.io())
                .map(new VoidFunction<UserRelationData>() {
                    @Override
                    public VoidFunction.VoidData apply(UserRelationData data) throws Exception {
                        // Old relations are destroyed before the new ones are written, so
                        // relations absent from this response do not remain in the cache.
                        OrgCache.THIS.destroyUserRelations();
                        OrgCache.THIS.updateUserCache(data.users);
                        OrgCache.THIS.updateGroupCache(data.groups);
                        OrgCache.THIS.updateRoleCache(data.roles);
                        OrgCache.THIS.updateRelations(data.user_relations);
                        UserCache.THIS.updateUserRelationData(data);
                        return super.apply(data);

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<VoidFunction.VoidData, ObservableSource<PagingResponse<OrgClass>>>() {
                    @Override
                    public ObservableSource<PagingResponse<OrgClass>> apply(VoidFunction.VoidData voidData) throws Exception {
                        // Runs on the main thread because of the observeOn just before it, and
                        // reads the relation ids written by the previous step.
                        return RxApi.createApi(mUserModel.getRelatedClassed(StringUtils.join(OrgCache.THIS.getUserRelationIds().toArray(), ","), 100, 0));
                    }
                })
                .map(new VoidFunction<PagingResponse<OrgClass>>() {
                    @Override
                    public VoidData apply(PagingResponse<OrgClass> orgClassPagingResponse) throws Exception {
                        // An empty or missing result leaves ClassCache unchanged instead of
                        // overwriting it with nothing.
                        if (orgClassPagingResponse != null && orgClassPagingResponse.results != null && !orgClassPagingResponse.results.isEmpty()) {
                            ClassCache.INSTANCE.updateClasses(orgClassPagingResponse.results, true);
                        }
                        return super.apply(orgClassPagingResponse);
                    }
                })
                .observeOn(Schedulers.io());
        // Merging a one-element list simply re-emits userObservable; its items arrive on the io
        // scheduler because of the last observeOn.
        return Observable.mergeDelayError(Arrays.asList(userObservable));
    }

    /**
     * The last school and its module config are loaded first and only their completion is kept;
     * their items are swapped for VoidData.
     */
    public Observable<VoidFunction.VoidData> getInitSchoolDataNew(){
        time = System.currentTimeMillis();
        final List<Observable<VoidFunction.VoidData>> dataObservables = new ArrayList<>();
        return SchoolService.THIS.getMyLastSchoolWithConfig()
                .map(new Function<School, VoidFunction.VoidData>() {
                    @Override
                    public VoidFunction.VoidData apply(School school) throws Exception {
                        return new VoidFunction.VoidData();
                    }
                })
                .flatMap(new Function<VoidFunction.VoidData, ObservableSource<VoidFunction.VoidData>>() {
                    @Override
                    public ObservableSource<VoidFunction.VoidData> apply(VoidFunction.VoidData voidData) throws Exception {
                        return SchoolService.THIS.getSchoolModuleConfig()
                                .map(new Function<Set<String>, VoidFunction.VoidData>() {
                                    @Override
                                    public VoidFunction.VoidData apply(Set<String> strings) throws Exception {
                                        return new VoidFunction.VoidData();
                                    }
                                });
                    }
                })
                .flatMap(new Function<VoidFunction.VoidData, Observable<VoidFunction.VoidData>>() {
                    @Override
                    public Observable<VoidFunction.VoidData> apply(VoidFunction.VoidData data) throws Exception {
                        // With no current school (id 0) no requests are added, so merging the
                        // empty list completes without emitting anything.
                        if (getCurrentSchoolId() != 0) {
                            //获取当前用户role
                            dataObservables.add(RxApi.createApi(mUserModel.getInitSchoolRole(String.valueOf(getCurrentSchoolId())))
                                    .map(new Function<List<SchoolRole>, List<SchoolRole>>() {
                                        @Override
                                        public List<SchoolRole> apply(List<SchoolRole> schoolRoles) throws Exception {
                                            UserCache.THIS.updateSchoolRoles(schoolRoles);
                                            return schoolRoles;
                                        }
                                    })
                                    .map(new VoidFunction<>()));
                            // The fetched templates are converted to DB rows, then the whole
                            // TNewRecordTemplate table is cleared and refilled, so the local copy
                            // matches the server list exactly.
                            dataObservables.add(NewRecordTemplateService.INSTANCE.getRecordTemplate()
                                    .observeOn(Schedulers.io())
                                    .map(new TNewRecordTemplate.RecordTemplateToDBFunction())
                                    .doOnNext(new Consumer<ArrayList<TNewRecordTemplate>>() {
                                        @Override
                                        public void accept(ArrayList<TNewRecordTemplate> tNewRecordTemplates) throws Exception {
                                            new Delete().from(TNewRecordTemplate.class).execute();
                                            for (TNewRecordTemplate tNewRecordTemplate : tNewRecordTemplates) {
                                                tNewRecordTemplate.save();
                                            }
                                        }
                                    })
                                    .map(new VoidFunction<>()));
                        }
                        // mergeDelayError lets both requests finish even when one fails and
                        // reports the error only at the end.
                        return Observable.mergeDelayError(dataObservables);
                    }
                });
    }

    /**
     * Maps a missing/empty id and "-1" to 0; "12" gives 12. A non-numeric stored value makes
     * parseInt throw NumberFormatException.
     */
    public int getCurrentSchoolId () {
        if (StringUtils.isEmpty(UserCache.THIS.getCurrentSchool())) {
            return 0;
        }
        int schoolId = Integer.parseInt(UserCache.THIS.getCurrentSchool());
        return schoolId == -1 ? 0 : schoolId;
    }

    /**
     * 当前学校为空或为-1时，按0请求服务器
     */
    public Observable<SchoolData> getInitSchoolData() {
        time = System.currentTimeMillis();
        // Four requests run strictly in sequence, each started only after the previous one is
        // unwrapped by ResponseFunction: profile, tags, school roles, then school data. Each stage
        // stores its result before starting the next request.
        return mUserModel.getProfile()
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .map(new ResponseFunction<User>())

                .flatMap(new HttpFlatMapFunction<User, List<Tag>>() { //保存个人信息并获取标签
                    @Override
                    public ObservableSource<Response<List<Tag>>> apply(User user) throws Exception {
                        // Logs the time since the last reset of the shared time field, then resets
                        // it for the next stage.
                        Logger.e("获取个人信息： " + (System.currentTimeMillis() - time));
                        time = System.currentTimeMillis();

                        String currentSchool = UserCache.THIS.getCurrentSchool();
                        String schoolId;
                        if (currentSchool == null || "-1".equals(currentSchool)) {
                        } else {
                            schoolId = currentSchool;
                        }

                        // save my profile
                        OrgCache.THIS.updateMyProfile(user);

                        // save phone
                        OrgCache.THIS.updatePhoneNumber(user.bind_mobilephone);

                        // get tag
                        return mTimelineModel.getInitTeacherTags(getCurrentSchoolId());

                    }
                })
                .map(new ResponseFunction<List<Tag>>())
                .flatMap(new HttpFlatMapFunction<List<Tag>, List<SchoolRole>>() { //获取schoolroles
                    @Override
                    public ObservableSource<Response<List<SchoolRole>>> apply(List<Tag> tags) throws Exception {
                        time = System.currentTimeMillis();
                        UserCache.THIS.updateStoryTags(tags);
                        String currentSchool = UserCache.THIS.getCurrentSchool();
                        String schoolId;
                        // A null or "-1" current school is sent to the server as "0"; any other
                        // stored string is sent unchanged.
                        if (currentSchool == null || "-1".equals(currentSchool)) {
                            schoolId = "0";
                        } else {
                            schoolId = currentSchool;
                        }

                        return mUserModel.getInitSchoolRole(schoolId);
                    }
                })
                .map(new ResponseFunction<List<SchoolRole>>())
                .flatMap(new HttpFlatMapFunction<List<SchoolRole>, SchoolData>() { //获取SchoolDetail和用户信息
                    @Override
                    public ObservableSource<Response<SchoolData>> apply(List<SchoolRole> schoolRoles) throws Exception {
                        Logger.e("获取schoolrole： " + (System.currentTimeMillis() - time));
                        time = System.currentTimeMillis();

                        UserCache.THIS.updateSchoolRoles(schoolRoles);

                        String currentSchool = UserCache.THIS.getCurrentSchool();
                        String schoolId;
                        if (currentSchool == null || "-1".equals(currentSchool)) {
                            schoolId = "0";
                        } else {
                            schoolId = currentSchool;
                        }
                        // Fetches the school detail together with its classes and users for the
                        // same school id used for the roles.
                        return mUserModel.getInitSchoolDataObservable(schoolId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ResponseFunction<SchoolData>() {
                    @Override
                    public SchoolData apply(Response<SchoolData> response) throws Exception {
                        Logger.e("获取schoolmember： " + (System.currentTimeMillis() - time) );
                        time = System.currentTimeMillis();
                        SchoolData data = super.apply(response);
                        if (data.school != null) {
                            OrgCache.THIS.updateCurrentSchoolDetail(data.school);
                        }
                        if (data.classes != null){
                            ClassCache.INSTANCE.updateClasses(data.classes.values(), true);
                        }
                        if (data.users != null){
                            OrgCache.THIS.updateUserCache(data.users.values());
                        }
                        Logger.e("保存schoolmember == " + (System.currentTimeMillis() - time));
                        UserCache.THIS.updateSchoolData(data);
                        return data;
                    }
                });
    }

    /**
     * Subscribes immediately; the callback receives the result on the main thread.
     */
    public void getInitSchoolData(DataCallback<SchoolData> callback) {
        getInitSchoolData().subscribe(callback);
    }

    public Observable<ResponseBody> uploadUserBanner(int id, String url) {
        UploadUserBannerParam uploadUserBannerParam = new UploadUserBannerParam();
        uploadUserBannerParam.banner = url;
        // Errors are handed to RetryWhenProcess(2) to decide on resubscription before they reach
        // the subscriber.
        return this.mUserModel.uploadBanner(id, uploadUserBannerParam).retryWhen(new RetryWhenProcess(2)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<OrgClassStudent> getClassStudentsByClassIds(List<Integer> classIds) {
        // Class ids are sent comma-joined, for example [5, 9] as "5,9".
        return RxApi.createApi(mUserModel.getClassStudents(StringUtils.join(classIds.toArray(), ",")));
    }

    /**
     * Refreshes the cached profile, phone number and user config on the io scheduler, then emits
     * only VoidData on the main thread. Errors are logged and still passed on to the subscriber.
     */
    public Observable<VoidFunction.VoidData> getProfile() {
        return RxApi.createApi(mUserModel.getProfile())
                .observeOn(Schedulers.io())
                .map(new VoidFunction<User>() {
                    @Override
                    public VoidData apply(User user) throws Exception {
                        OrgCache.THIS.updateMyProfile(user);
                        OrgCache.THIS.updatePhoneNumber(user.bind_mobilephone);
                        ConfigCache.THIS.saveUserConfig(user.config);
                        return super.apply(user);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(throwable.getMessage());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBody> uploadProtocolConfig() {
        // The parameter object is sent as constructed, with no fields set here.
        UploadProtocolConfigParam param = new UploadProtocolConfigParam();
        return mUserModel.uploadProtocolConfig(param)
                .retry(5)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<VoidFunction.VoidData> deleteChild(Integer userId) {
        // The response body is discarded; subscribers only learn that the deletion finished.
        return mUserModel.deleteChild(userId).subscribeOn(Schedulers.io())
                .map(new VoidFunction<>())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The User is converted into update parameters first; the request goes to the id of the same
     * user object passed in.
     */
    public Observable<User> updateUserInfo(User user) {
        return Observable.just(user)
                .map(new UserModel.UpdateUserParams.UserUpdateFunction())
                .flatMap(new Function<UserModel.UpdateUserParams, ObservableSource<User>>() {
                    @Override
                    public ObservableSource<User> apply(UserModel.UpdateUserParams updateUserParams) {
                        return RxApi.createApi(mUserModel.updateUserInfo(user.id, updateUserParams));
                    }
                });
    }

    /**
     * Sends only the fields set in patchParam for user id and returns the server's copy of the
     * user; nothing is cached here.
     */
    public Observable<User> patchUserInfo(int id, UserPatchParam patchParam) {
        return RxApi.createApi(mUserModel.patchUserInfo(id, patchParam));
    }

    public Observable<User> addChild(UserModel.AddUserParams params) {
        return RxApi.createApi(this.mUserModel.addChild(params))
                .observeOn(Schedulers.io())
                .doOnNext(new Consumer<User>() {
                    @Override
                    public void accept(User user) throws Exception {
                        // The returned child is cached and "user_profile_update" is posted before
                        // its relation is stored, so listeners of that first event may not yet
                        // find the relation. "cache.child.add" is posted only after both writes.
                        OrgCache.THIS.updateUserCache(Arrays.asList(user));
                        EventBus.getDefault().post(new EventMessage<>("user_profile_update"));

                        OrgCache.THIS.updateRelations(Arrays.asList(user.relation));

                        EventBus.getDefault().post(new EventMessage<>("cache.child.add"));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<User> updateUserConfig(boolean highConcentration) {
        // Sends only the highConcentration flag and returns the updated user; ConfigCache is not
        // touched here.
        return RxApi.createApi(mUserModel.updateUserConfig(new UserModel.UpdateUserConfigParams(highConcentration)));
    }
}
