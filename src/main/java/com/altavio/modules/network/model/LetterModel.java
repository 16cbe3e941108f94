package com.altavio.modules.network.model;

import com.altavio.modules.pojo.letter.Conversation;
import com.altavio.modules.pojo.letter.ConversationDetail;
import com.altavio.modules.pojo.letter.Letter;
import com.altavio.utils.LetuUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Letter - 私信相关 API
 */
public interface LetterModel {
    /**
     * 根据会话ID获取会话详情
     */
    @GET("/sonorus/v1/conversation/{conversation_id}/role/{role}/")
    Observable<Response<ConversationDetail>> getConversationDetailById(
            @Path("conversation_id") int conversation_id,
            @Path("role") String role);

    /**
     * 根据班级 ID 与孩子 ID 获取会话详情
     */
    @GET("/sonorus/v1/conversation/class/{class_id}/student/{student_id}/role/{role}/")
    Observable<Response<ConversationDetail>> getConversationDetailByUser(
            @Path("class_id") int class_id,
            @Path("student_id") int student_id,
            @Path("role") String role);

    /**
     * 获取我的会话列表
     *
     * @param school_id [int, required]: 学校ID
     * @param role [str, required]: 角色
     */
    @GET("/sonorus/v1/conversation/mine/")
    Observable<Response<Conversation>> getMineConversationList(
            @Query("school_id") int school_id,
            @Query("role") String role,
            @Query("has_letters") boolean has_letters,
            @Query("page") int page,
            @Query("page_size") int page_size,
            @Query("student_id") int student_id);

    /**
     * 获取所有会话的未读数  只需传入 role
     */
    @GET("/sonorus/v1/conversation/unread_letters_count/")
    Observable<Response<UnreadLetterCount>> getAllLetterUnreadCount(
            @Query("role") String role);

    /**
     * 根据会话 ID 获取会话未读数
     */
    @GET("/sonorus/v1/conversation/unread_letters_count/")
    Observable<Response<UnreadLetterCount>> getUnReadCountByConversationId(
            @Query("role") String role,
            @Query("conversation_id") int conversation_id);

    /**
     * 获取未读会话数
     *
     * @param role [str, required]: 角色
     * @param school_id [int, required]: 学校ID
     * @return  返回 unread_count
     */
    @GET("/sonorus/v1/conversation/unread_letters_count/")
    Observable<Response<UnreadLetterCount>> getUnreadLetterCounts(
            @Query("role") String role,
            @Query("school_id") int school_id,
            @Query("student_id") int student_id);

    /**
     * 根据会话 id 获取多条消息
     */
    @GET("/sonorus/v1/conversation/{conversation_id}/letter/")
    Observable<Response<Letter>> getLettersByConversationId(
            @Path("conversation_id") int conversation_id,
            @Query("max_position") String max_position,
            @Query("limit") int limit);

    /**
 * 创建一条新的信息
 *
 * @param conversation_id [int, required]: 会话ID
 * @param body 文本内容与多媒体内容
 */
    @POST("/sonorus/v1/conversation/{conversation_id}/letter/")
    Observable<Response<Letter.LetterData>> createLetter(
            @Path("conversation_id") int conversation_id,
            @Body LetterCreateBody body
    );

    /**
     * 标记信息为已读
     */
    @PUT("/sonorus/v1/letter/set_read/")
    Observable<Response<ResponseBody>> setLetterRead(
            @Body LetterRead body
    );

    /**
     * 移除我现有的会话
     *
     * @param role 移除的角色
     */
    @DELETE("/sonorus/v1/conversation/{conversation_id}/mine/")
    Observable<Response<ResponseBody>> deleteConversation(
            @Path("conversation_id") int conversation_id,
            @Query("role") String role);

    /**
     * 为某一会话增加成员
     *
     * @param conversation_id [int, required]: 会话ID
     * @param body 邀请用户的user id列表与角色
     */
    @POST("/sonorus/v1/conversation/{conversation_id}/member/")
    Observable<Response<ConversationDetail>> addConversationMember(
            @Path("conversation_id") int conversation_id,
            @Body AddMemberBody body
    );

    /**
     * 根据班级ID与指定用户ID加入会话
     */
    @POST("/sonorus/v1/conversations/mine/")
    Observable<Response<ConversationDetail>> joinConversation(
            @Path("class_id") int class_id,
            @Path("user_id") int user_id
    );

    /**
     * 某一特定身份在会话中踢出用户
     */
    @DELETE("/sonorus/v1/conversation/{conversation_id}/member/{user_id}/role/{role}/")
    Observable<Response<ResponseBody>> quitConversation(
            @Path("conversation_id") int conversation_id,
            @Path("user_id") int user_id,
            @Path("role") String role
    );

    /**
     * Shared result of the three unread_letters_count calls. The query values they send decide the
     * scope: all conversations, one conversation, or one school and student.
     */
    class UnreadLetterCount {
        public int unread_count;
    }

    /**
     * Body for addConversationMember. Every id in user_ids is added under the one role given.
     */
    class AddMemberBody {
        public List<Integer> user_ids;
        public String role;
    }



    /**
     * Body for setLetterRead. Several letters can be marked read in a single PUT.
     */
    class LetterRead {
        public List<Integer> letter_ids;
    }

    /**
     * Body for createLetter. app_name has no setter and is fixed when the object is built, so
     * callers cannot choose it.
     */
    class LetterCreateBody {
        public String text;
        /**
         * Evaluated for each new instance. If getCurrentBuildRole returned null, building the body
         * would throw.
         */
        private String app_name = LetuUtils.getCurrentBuildRole().toLowerCase();
        /**
         * Starts empty rather than null, so a text-only letter sends an empty list. Add one
         * LetterFlie per attachment.
         */
        public List<LetterFlie> files = new ArrayList<>();    // items
    }

    /**
     * One attachment entry listed in LetterCreateBody.files.
     */
    class LetterFlie {
        public String file_id;
        public String type;           // enum：取值为photo、video或voice
    }
}
