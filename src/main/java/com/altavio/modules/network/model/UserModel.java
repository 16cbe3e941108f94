/*
 * Declares the Retrofit endpoints for users, guardian relations, classes, school members and
 * roles, plus the request bodies for updating a user, changing config and adding a child. Several
 * methods share a path and differ only in HTTP method or in how the reply is parsed: three id
 * queries read /org/api/v1/user/, /org/api/v1/user/{userId}/ takes one PATCH and two PUTs, and
 * my_config takes two PUTs. UpdateUserParams.UserUpdateFunction and AddUserParams.UserAddFunction
 * are RxJava Functions that map a User onto the bodies for updateUserInfo and addChild, so each
 * can run in an Observable chain just before its call. UserAddFunction also reads the current
 * profile and phone number from OrgCache at mapping time.
 */
package com.altavio.modules.network.model;

import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.network.param.ClassExistNameParam;
import com.altavio.modules.network.param.UploadProtocolConfigParam;
import com.altavio.modules.network.param.UploadUserBannerParam;
import com.altavio.modules.network.param.UserPatchParam;
import com.altavio.modules.network.response.ClassExistNameResponseItem;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.OrgClassStudent;
import com.altavio.modules.pojo.org.SchoolData;
import com.altavio.modules.pojo.org.SchoolRole;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.pojo.org.UserRelation;
import com.altavio.modules.pojo.org.UserRelationData;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Methods returning Observable<Response<T>> emit HTTP error statuses as values. Those returning a
 * bare Observable<ResponseBody> (uploadBanner, deleteChild, deleteUserRelations,
 * uploadProtocolConfig, getExtendedInfo) instead report a non-2xx status through onError as an
 * HttpException, and hand over the raw body unparsed.
 */
public interface UserModel {

    /**
     * Query an user by user id.
     *
     * @param userId
     * @param noPage
     * @return
     */
    @GET("/org/api/v1/user/")
    Observable<Response<List<User>>> getUsersById(@Query("no_page") String noPage, @Query("id") int userId);

    /**
     * Query an or multiple users by many ids.
     *
     * @param noPage
     * @param ids
     * @return
     */
    @GET("/org/api/v1/user/")
    Observable<Response<List<User>>> getUsersByIds(@Query("no_page") String noPage, @Query("id") String ids);

    /**
     * Query many users by user id.
     *
     * @param noPage
     * @param userId
     * @return
     */
    @GET("/org/api/v1/user/")
    Observable<Response<List<User>>> getUsersObservableByIds(@Query("no_page") String noPage, @Query("id") String userId);

    /**
     * 自己的档案
     *
     * @return
     */
    @GET("/org/api/v1/user/my_profile/")
    Observable<Response<User>> getProfile();

    /**
     * Same path and response type as getProfile; both send an identical GET.
     */
    @GET("/org/api/v1/user/my_profile/")
    Observable<Response<User>> getMyProfile();

    /**
     * 角色相关数据
     *
     * @param role
     * @return
     */
    @GET("/org/api/v1/my_related_data/{role}/")
    Observable<Response<UserRelationData>> getInitUserData(@Path("role") int role);

    /**
     * 家长和学生关系
     *
     * @param me
     * @return
     */
    @GET("/org/api/v1/user_relation/")
    Observable<Response<List<UserRelation>>> getUserGuardianByMe(@Query("me") int me,
                                                                 @Query("roles") int roles,
                                                                 @Query("no_page") int no_page);

    /**
     * 老师班级数据
     *
     * @param me
     * @param page_size
     * @return
     */
    @GET("/org/api/v1/class/")
    Observable<Response<PagingResponse<OrgClass>>> getRelatedClassed(@Query("users") String me, @Query("page_size") int page_size, @Query("show_deleted") int deleted);

    /**
     * class_ids is a single string, so the caller must encode several ids into it; the reply is
     * one OrgClassStudent, not a list.
     */
    @GET("/org/api/v1/classes/students/")
    Observable<Response<OrgClassStudent>> getClassStudents(@Query("class_ids") String class_ids);

    /**
     * 加载 school 成员
     *
     * @param schoolId
     * @return
     */
    @GET("/org/api/v1/school/{schoolId}/members/")
    Observable<Response<SchoolData>> getInitSchoolDataObservable(@Path("schoolId") String schoolId);

    /**
     * Same path as getUserGuardianByMe, but filters by kith (the argument named teacher) together
     * with me, and sends no roles.
     */
    @GET("/org/api/v1/user_relation/")
    Observable<Response<List<UserRelation>>> getUserRelationByKithAndMe(@Query("kith") int teacher, @Query("me") int me, @Query("no_page") int no_page);

    /**
     * The argument named role carries the school id, which is sent as school_id.
     */
    @GET("/org/api/v1/school/role/")
    Observable<Response<List<SchoolRole>>> getInitSchoolRole(@Query("school_id") String role);

    /**
     * 更新用户信息
     *
     * @param userId
     * @param params
     * @return
     */
    @PATCH("/org/api/v1/user/{userId}/")
    Observable<Response<User>> patchUserInfo(@Path("userId") Integer userId, @Body UserPatchParam params);

    /**
     * 更新 banner，头像
     *
     * @param userId
     * @param updateUserBannerParam
     * @return
     */
    @PUT("/org/api/v1/user/{userId}/")
    Observable<ResponseBody> uploadBanner(@Path("userId") Integer userId,
                                          @Body UploadUserBannerParam updateUserBannerParam);

    /**
     * Same PUT target as uploadBanner and the PATCH in patchUserInfo, but this one sends an
     * UpdateUserParams body, which UserUpdateFunction builds from a User, and parses the reply as
     * a User.
     */
    @PUT("/org/api/v1/user/{userId}/")
    Observable<Response<User>> updateUserInfo(@Path("userId") Integer userId, @Body UpdateUserParams params);

    /**
     * Shares the my_config path with uploadProtocolConfig; this one sends only the
     * priority_display_en_name flag and parses the reply as a User.
     */
    @PUT("/org/api/v1/user/my_config/")
    Observable<Response<User>> updateUserConfig(@Body UpdateUserConfigParams params);

    /**
     * 新增子女
     *
     * @param params
     * @return
     */
    @POST("/org/api/v1/user/create_child/")
    Observable<Response<User>> addChild(@Body AddUserParams params);

    /**
     * 删除子女
     *
     * @param childId
     * @return
     */
    @DELETE("/org/api/v1/user/{child_id}/delete_child/")
    Observable<ResponseBody> deleteChild(@Path("child_id") Integer childId);

    /**
     * Takes the id of a UserRelation record, not the id of a user.
     */
    @DELETE("/org/api/v1/user_relation/{relation_id}/")
    Observable<ResponseBody> deleteUserRelations(@Path("relation_id") Integer userRelationId);

    /**
     * Uses POST so the lookup can carry a ClassExistNameParam body; the reply is a map keyed by
     * string, with one ClassExistNameResponseItem per key.
     */
    @POST("/org/api/v1/class/{class_id}/exist_names/")
    Observable<Response<HashMap<String, ClassExistNameResponseItem>>> getClassExistNames(@Path("class_id") int classId, @Body ClassExistNameParam body);

    @PUT("/org/api/v1/user/my_config/")
    Observable<ResponseBody> uploadProtocolConfig(@Body UploadProtocolConfigParam body);

    /**
     * Both ids are boxed, so either may be null and is then omitted from the query.
     */
    @GET("/org/api/v1/school/member/extended_info/single/")
    Observable<ResponseBody> getExtendedInfo(@Query("user_id") Integer userId, @Query("school_id") Integer schoolId);

    /**
     * 获取班级
     *
     * @param classIds
     * @return
     */
    @GET("/org/api/v1/class/unpage/")
    Observable<Response<List<OrgClass>>> getClassesByClassIds(@Query("ids") String classIds, @Query("show_deleted") int showDeleted);


    /**
     * Request body for updateUserInfo. Its fields are package-private, so code in another package
     * can create an instance but can fill it only through UserUpdateFunction.
     */
    class UpdateUserParams {
        String avatar_id;
        String banner;
        String name;
        String nickname;
        String english_name;
        String gender;
        String birthday;

        /**
         * Copies the seven editable fields from a User one by one and leaves everything else on
         * User out of the body. A field added to UpdateUserParams must also be copied here, or it
         * stays null.
         */
        public static class UserUpdateFunction implements Function<User, UpdateUserParams> {

            @Override
            public UpdateUserParams apply(User user) throws Exception {
                UpdateUserParams params = new UpdateUserParams();
                params.avatar_id = user.avatar_id;
                params.banner = user.banner;
                params.name = user.name;
                params.nickname = user.nickname;
                params.english_name = user.english_name;
                params.gender = user.gender;
                params.birthday = user.birthday;
                return params;
            }
        }
    }

    /**
     * Body for updateUserConfig, carrying only the English-name display preference; because the
     * field is package-private, the constructor is the only way to set it from another package.
     */
    class UpdateUserConfigParams {

        boolean priority_display_en_name;

        public UpdateUserConfigParams(boolean priority_display_en_name) {
            this.priority_display_en_name = priority_display_en_name;
        }
    }

    /**
     * Body for addChild. The child's own fields come from a User, and the relation fields and
     * contact entry come from UserAddFunction. is_born starts true and UserAddFunction leaves it
     * unchanged.
     */
    class AddUserParams {
        String avatar_id;
        String banner;
        String name;
        String english_name;
        String nickname;
        String gender;
        String birthday;
        String relation_type;
        String relation_name;
        boolean is_born = true;
        /**
         * Stays null until UserAddFunction replaces it with a list holding exactly one contact.
         */
        ArrayList<ChildContacts> contacts;

        /**
         * Holds the relation type and name given at construction and applies them to every User it
         * maps, so one instance gives the same relation to each emitted child.
         */
        public static class UserAddFunction implements Function<User, AddUserParams> {
            String relationType;
            String relationName;

            public UserAddFunction(String relationType, String relationName) {
                this.relationType = relationType;
                this.relationName = relationName;
            }

            @Override
            public AddUserParams apply(User user) throws Exception {
                AddUserParams params = new AddUserParams();
                params.avatar_id = user.avatar_id;
                params.banner = user.banner;
                params.name = user.name;
                params.nickname = user.nickname;
                params.english_name = user.english_name;
                params.gender = user.gender;
                params.birthday = user.birthday;

                // The single contact describes the signed-in user: its relation_name is the same
                // value given to the body, its name comes from the cached profile and its
                // telephone from the cached phone number.
                ChildContacts contacts = new ChildContacts();
                contacts.relation_name = this.relationName;
                // OrgCache is read when apply runs, not at construction, so the mapping uses
                // whatever profile is cached as each item flows. If getMyProfile() returns null,
                // the next line throws, and RxJava delivers that as onError.
                User myProfile = OrgCache.THIS.getMyProfile();
                contacts.name = myProfile.name;
                contacts.telephone = OrgCache.THIS.getPhoneNumber();

                // A new list on each call, so bodies built from different Users never share a
                // contacts list.
                params.contacts = new ArrayList<>();
                params.contacts.add(contacts);

                params.relation_type = this.relationType;
                params.relation_name = this.relationName;
                return params;
            }
        }
    }

    /**
     * One entry in AddUserParams.contacts; UserAddFunction fills its name, relation_name and
     * telephone.
     */
    class ChildContacts {
        String name;
        String relation_name;
        String telephone;
    }
}
