/*
 * Wraps REST calls about relations between users as RxJava observables, using two Retrofit
 * interfaces created against the same base address. The full sync fetches initial user data,
 * clears and refills OrgCache and UserCache on an IO thread, and then delivers the result on the
 * Android main thread. The silent variant chains a fetch of related classes for the cached
 * relation ids and stores them in ClassCache. The other methods build request bodies for
 * single-field relation updates, deletion, code-based following and lookups, and return
 * observables that do nothing until the caller subscribes.
 */
package com.altavio.modules.service;

import com.altavio.modules.cache.ClassCache;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.network.RetrofitHelper;
import com.altavio.modules.network.model.UserModel;
import com.altavio.modules.network.model.UserRelationModel;
import com.altavio.modules.network.rx.RxApi;
import com.altavio.modules.network.rx.VoidFunction;
import com.altavio.modules.pojo.invite.response.FollowChildrenWithCodeResponse;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.UserRelation;
import com.altavio.modules.pojo.org.UserRelationData;
import com.altavio.utils.StringUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A single-constant enum, so THIS is the one shared instance and both API clients are built once,
 * when the enum class initializes.
 */
public enum UserRelationService {
    THIS;

    UserRelationModel mUserRelationModel;

    /**
     * Field initializers run before the constructor body, so mUserModel is already set when
     * mUserRelationModel is assigned here.
     */
    UserRelationService() {
        mUserRelationModel = RetrofitHelper.create("https://api.school-app.example", UserRelationModel.class);
    }

    UserModel mUserModel = RetrofitHelper.create("https://api.school-app.example", UserModel.class);

    public Observable<UserRelationData> getUserRelationData() {
        return RxApi.createApi(mUserModel.getInitUserData(4))
                .observeOn(Schedulers.io())
                .map(new Function<UserRelationData, UserRelationData>() {
                    @Override
                    public UserRelationData apply(UserRelationData userRelationData) throws Exception {
                        // Runs on the IO scheduler chosen just above. The relation cache is
                        // cleared first, then users, groups and roles are stored before the
                        // relations, and the whole response also goes to UserCache.
                        OrgCache.THIS.destroyUserRelations();
                        OrgCache.THIS.updateUserCache(userRelationData.users);
                        OrgCache.THIS.updateGroupCache(userRelationData.groups);
                        OrgCache.THIS.updateRoleCache(userRelationData.roles);
                        OrgCache.THIS.updateRelations(userRelationData.user_relations);
                        UserCache.THIS.updateUserRelationData(userRelationData);
                        return userRelationData;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void getUserRelationDataSilent() {
        // Runs only after the map in getUserRelationData has refilled OrgCache, so the ids read
        // here come from this response; ids 3 and 7, for example, are sent as "3,7".
        getUserRelationData().flatMap(new Function<UserRelationData, ObservableSource<PagingResponse<OrgClass>>>() {
            @Override
            public ObservableSource<PagingResponse<OrgClass>> apply(UserRelationData userRelationData) throws Exception {
                return RxApi.createApi(mUserModel.getRelatedClassed(StringUtils.join(OrgCache.THIS.getUserRelationIds().toArray(), ","), 100, 0));
            }
        })
                .observeOn(Schedulers.io())
                .map(new VoidFunction<PagingResponse<OrgClass>>() {
                    @Override
                    public VoidData apply(PagingResponse<OrgClass> response) throws Exception {
                        // A null response, null results or an empty page leave ClassCache
                        // untouched, but the chain still emits VoidData.
                        if (response != null && response.results != null && !response.results.isEmpty()) {
                            ClassCache.INSTANCE.updateClasses(response.results, true);
                        }
                        return super.apply(response);
                    }
                })
                .retry(3)
                .subscribe(new DataCallback<VoidFunction.VoidData>() {
                    @Override
                    public void failed(String data, Call<VoidFunction.VoidData> call) {

                    }

                    @Override
                    public void successful(VoidFunction.VoidData data, Response response) {

                    }
                });
    }

    public Observable<VoidFunction.VoidData> deleteUserRelations(Integer userRelationId) {
        // Unlike the other methods, this one does not go through RxApi.createApi. It subscribes on
        // IO itself, maps the reply to VoidData and delivers it on the main thread.
        return mUserModel.deleteUserRelations(userRelationId).subscribeOn(Schedulers.io()).map(new VoidFunction<>()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<UserRelation> updateUserRelationRole(Integer userRelationId, Integer roleId) {
        // Each update below wraps one field in its own request body and sends it for the given
        // relation id, emitting the relation the server returns.
        return RxApi.createApi(mUserRelationModel.updateUserRelationRole(userRelationId, new UserRelationModel.UpdateUserRelationRoleParams(roleId)));
    }

    public Observable<UserRelation> updateUserRelationAsGuardian(Integer asGuardian, Integer userRelationId) {
        // The parameters arrive as (asGuardian, userRelationId) but are passed to the model as
        // (userRelationId, asGuardian), so callers must use this method's order.
        return RxApi.createApi(mUserRelationModel.updateUserRelationAsGuardian(userRelationId, new UserRelationModel.UpdateUserRelationAsGuardian(asGuardian)));
    }

    public Observable<UserRelation> updateUserRelationRelationName(Integer userRelationId, String relationName) {
        return RxApi.createApi(mUserRelationModel.updateUserRelationName(userRelationId, new UserRelationModel.UpdateUserRelationRelationName(relationName)));
    }

    public Observable<UserRelation> updateUserRelationCanAddRecord(Integer userRelationId, boolean canAddRecord) {
        return RxApi.createApi(mUserRelationModel.updateUserRelationCanAddRecord(userRelationId, new UserRelationModel.UpdateUserRelationCanAddRecord(canAddRecord)));
    }

    public Observable<UserRelation> updateUserRelationCanViewTeacherRecord(Integer userRelationId, boolean canViewTeacherRecord) {
        return RxApi.createApi(mUserRelationModel.updateUserRelationCanViewTeacherRecord(userRelationId, new UserRelationModel.UpdateUserRelationCanViewTeacherRecord(canViewTeacherRecord)));
    }

    public Observable<UserRelation> updateUserRelationCanPickUpChild(Integer userRelationId, boolean canPickUpChild) {
        return RxApi.createApi(mUserRelationModel.updateUserRelationCanPickUpChild(userRelationId, new UserRelationModel.UpdateUserRelationCanPickUpChild(canPickUpChild)));
    }

    public Observable<UserRelation> updateUserRelationCanCommentTeacherRecord(Integer userRelationId, boolean canCommentTeacherRecord) {
        return RxApi.createApi(mUserRelationModel.updateUserRelationCanCommentTeacherRecord(userRelationId, new UserRelationModel.UpdateUserRelationCanCommentTeacherRecord(canCommentTeacherRecord)));
    }

    public Observable<ArrayList<UserRelation>> followChildrenWithCode(String kiiCode, String relationName, String relationType) {
        // The code, relation name and relation type go into one request body; the map then unwraps
        // the response to just its list of relations.
        UserRelationModel.FollowChildrenWithCodeParam param = new UserRelationModel.FollowChildrenWithCodeParam();
        param.setKii_code(kiiCode);
        param.setRelation_name(relationName);
        param.setRelation_type(relationType);
        return RxApi.createApi(mUserRelationModel.followChildrenWithCode(param)).map(new Function<FollowChildrenWithCodeResponse, ArrayList<UserRelation>>() {
            @Override
            public ArrayList<UserRelation> apply(FollowChildrenWithCodeResponse response) throws Exception {
                return response.getRelations();
            }
        });
    }

    /**
     * This lookup and the one below forward their ids to UserModel with fixed trailing arguments,
     * and return the list observable as RxApi.createApi produces it.
     */
    public Observable<List<UserRelation>> getUserRelationByKityAndMe(Integer kithId, Integer meId){
        return RxApi.createApi(mUserModel.getUserRelationByKithAndMe(kithId,meId,1));
    }

    public Observable<List<UserRelation>> getUserGuardianByMe(Integer guardianId){
        return RxApi.createApi(mUserModel.getUserGuardianByMe(guardianId,6,1));
    }
}
