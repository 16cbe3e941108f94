/*
 * Serves private-letter conversations by mixing remote calls through LetterModel with local reads
 * from OrgCache, LetterCache and ActiveAndroid queries. After a fetch, the user ids found in
 * conversations, details and letters are passed to UserService.updateUserCache. Conversation
 * details are saved to LetterCache, and getConversationMembersById later reads them back locally,
 * so a detail must have been fetched before its members are requested. Most methods subscribe on
 * io and observe on the main thread. searchStudent and getLettersByConversationId set no
 * schedulers, and a few methods put observeOn before subscribeOn, which moves their later maps
 * onto the main thread.
 */
package com.altavio.modules.service;

import com.activeandroid.query.Select;
import com.altavio.constant.C;
import com.altavio.modules.cache.LetterCache;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.network.RetrofitHelper;
import com.altavio.modules.network.model.LetterModel;
import com.altavio.modules.network.rx.ResponseFunction;
import com.altavio.modules.network.rx.RxApi;
import com.altavio.modules.pojo.letter.Conversation;
import com.altavio.modules.pojo.letter.ConversationDetail;
import com.altavio.modules.pojo.letter.ConversationMember;
import com.altavio.modules.pojo.letter.Letter;
import com.altavio.modules.pojo.letter.StudentSearchResponse;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.User;
import com.altavio.utils.LetuUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * A single enum constant makes the constructor run once, so one LetterModel client is shared.
 */
public enum LetterService {
    THIS;

    LetterModel mLetterModel;

    LetterService() {
        mLetterModel = RetrofitHelper.create("https://api.service.example", LetterModel.class);
    }

    /**
     * The search runs synchronously inside Observable.create, on whatever thread subscribes,
     * because no scheduler is set here. It emits exactly one list and then completes.
     */
    public Observable<List<StudentSearchResponse>> searchStudent(final String name) {
        return Observable.create(new ObservableOnSubscribe<List<StudentSearchResponse>>() {
            @Override
            public void subscribe(ObservableEmitter<List<StudentSearchResponse>> e) throws Exception {
                List<StudentSearchResponse> searchResponses = new ArrayList<>();

                // Only users whose id appears in this set of school student user ids survive the
                // filter below.
                final Set<Integer> studentUserIds = OrgCache.THIS.getSchoolStudentUserIds();
                // Matches users by name in the local cache; no network request is made.
                List<User> studentUserList = OrgCache.THIS.getUserByText(name).execute();

                // Users who are not school students are removed from the matched list, and only
                // the students produce search entries.
                Iterator<User> iterator = studentUserList.iterator();
                while (iterator.hasNext()) {
                    User user = iterator.next();
                    if (!studentUserIds.contains(user.id)) {
                        iterator.remove();
                    } else {
                        // A student gets one entry per class membership. A student in two classes
                        // therefore appears twice, once with each class from
                        // OrgCache.getClassById.
                        List<OrgClass.ClassUser> classUsers = OrgCache.THIS.getClassUsersByUserId(user.id).execute();
                        if (classUsers != null && !classUsers.isEmpty()) {
                            for (OrgClass.ClassUser classUser : classUsers) {
                                StudentSearchResponse searchResponse = new StudentSearchResponse();
                                searchResponse.user = user;
                                searchResponse.orgClass = OrgCache.THIS.getClassById(classUser.orgClass);

                                searchResponses.add(searchResponse);
                            }
                        } else {
                            StudentSearchResponse searchResponse = new StudentSearchResponse();
                            searchResponse.user = user;
                            searchResponse.orgClass = null;

                            searchResponses.add(searchResponse);
                        }
                    }
                }

                e.onNext(searchResponses);
                e.onComplete();
            }
        });

    }


    public Observable<ConversationDetail> joinConversation(int user_id, int id) {
        return RxApi.createApi(mLetterModel.joinConversation(user_id, id));
    }

    /**
     * Runs on io because subscribeOn is set and observeOn comes last. The first map unwraps the
     * body and refreshes the user cache from the detail's user column. The second map stores the
     * detail in LetterCache, which getConversationMembersById later reads.
     */
    public Observable<ConversationDetail> getConversationDetailById(int id) {
        return mLetterModel.getConversationDetailById(id, LetuUtils.getCurrentBuildRole().toLowerCase())
                .map(new ResponseFunction<ConversationDetail>() {
                    @Override
                    public ConversationDetail apply(Response<ConversationDetail> conversationDetailResponse) throws Exception {
                        ConversationDetail conversationDetail = super.apply(conversationDetailResponse);
                        if (conversationDetail != null) {
                            UserService.THIS.updateUserCache(conversationDetail.getUserColumn());
                        }

                        return conversationDetail;
                    }
                })
                .map(new Function<ConversationDetail, ConversationDetail>() {
                    @Override
                    public ConversationDetail apply(ConversationDetail conversationDetail) throws Exception {
                        LetterCache.THIS.saveConversationDetail(conversationDetail);
                        return conversationDetail;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The page size sent is C.Page.PAGE_SIZE, and size is forwarded as a separate argument. The
     * user cache is refreshed only when the page has non-null results.
     */
    public Observable<Conversation> getMyConversationList(int user_id, int page, boolean archived, int size) {
        return mLetterModel.getMineConversationList(user_id, LetuUtils.getCurrentBuildRole().toLowerCase(), archived, page, C.Page.PAGE_SIZE, size)
                .map(new ResponseFunction<Conversation>() {
                    @Override
                    public Conversation apply(Response<Conversation> response) throws Exception {
                        Conversation conversation = super.apply(response);

                        if (conversation != null && conversation.results != null) {
                            List<Integer> userIds = conversation.getUserColumn();

                            UserService.THIS.updateUserCache(userIds);
                        }

                        return conversation;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * The page is passed as a string with a fixed 20 letters per page. No schedulers are set, so
     * the caller chooses the threads, and the user-cache refresh runs on them.
     */
    public Observable<Letter> getLettersByConversationId(int id, String page) {
        return mLetterModel.getLettersByConversationId(id, page, 20)
                .map(new ResponseFunction<Letter>() {
                    @Override
                    public Letter apply(Response<Letter> letterResponse) throws Exception {
                        Letter letter = super.apply(letterResponse);
                        if (letter != null && letter.results != null) {
                            List<Integer> userIdColumn = letter.getUserColumn();

                            UserService.THIS.updateUserCache(userIdColumn);
                        }

                        return letter;
                    }
                });
    }

    /**
     * The role is always "teacher". Because observeOn(mainThread) comes before subscribeOn, both
     * maps, including the LetterCache save, run on the main thread. Unlike
     * getConversationDetailById, this does not refresh the user cache.
     */
    public Observable<ConversationDetail> getConversationDetailByUser(int userId, int studentId) {
        return mLetterModel.getConversationDetailByUser(userId, studentId, "teacher")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .map(new ResponseFunction<ConversationDetail>())
                .map(new Function<ConversationDetail, ConversationDetail>() {
                    @Override
                    public ConversationDetail apply(ConversationDetail conversationDetail) throws Exception {
                        LetterCache.THIS.saveConversationDetail(conversationDetail);
                        return conversationDetail;
                    }
                });
    }

    /**
     * 获取会话成员，按【创建者、监护人、非监护人、老师】的顺序排列
     *
     * @param id 会话id
     */
    public Observable<List<ConversationMember>> getConversationMembersById(final int id) {
        // The members are built only from local data. First comes the parent whose user_id equals
        // the student's created_by, then guardians, then the other parents, then teachers. For
        // example, parents A (creator of the student record), B (guardian) and C give [A, B, C,
        // teachers...]. If several parents match created_by, the last one wins and the earlier
        // ones are dropped.
        return Observable.create(new ObservableOnSubscribe<List<ConversationMember>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ConversationMember>> e) throws Exception {
                List<ConversationMember> results = new ArrayList<>();

                List<ConversationMember> parents = LetterCache.THIS.getConversationMemberById(id, "parent");

                // This local row exists only after a detail was saved through LetterCache, for
                // example by getConversationDetailById, so that fetch must happen before this one.
                ConversationDetail conversationDetail = new Select().from(ConversationDetail.class).where("id = ?", id).executeSingle();
                // If the student is not cached, no parent is treated as the creator and every
                // parent falls into the guardian or other group.
                User studentCache = OrgCache.THIS.getUserCacheById(conversationDetail.student_id);

                List<ConversationMember> guardans = new ArrayList<>();
                List<ConversationMember> others = new ArrayList<>();
                ConversationMember student = null;
                for (ConversationMember conversationMember : parents) {
                    if (studentCache != null && conversationMember.user_id == studentCache.created_by) {
                        student = conversationMember;
                    } else if (conversationMember.is_guardian) {
                        guardans.add(conversationMember);
                    } else {
                        others.add(conversationMember);
                    }
                }

                if (student != null) {
                    results.add(student);
                }

                results.addAll(guardans);

                results.addAll(others);

                results.addAll(LetterCache.THIS.getConversationMemberById(id, "teacher"));

                e.onNext(results);
                e.onComplete();

            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    /**
     * 发消息
     */
    public Observable<Letter.LetterData> createLetter(int conversationId, LetterModel.LetterCreateBody letter) {
        // The body is unwrapped on the io thread, before the result moves to the main thread.
        return mLetterModel.createLetter(conversationId, letter)
                .map(new ResponseFunction<Letter.LetterData>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 退出会话
     */
    public Observable<ResponseBody> quitConversation(int userId, int conversationId, String role) {
        // The no-content mapping runs on io, because it sits before observeOn.
        return mLetterModel.quitConversation(userId,conversationId, role)
                .map(new ResponseFunction.NoContentResponseFunction())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 添加会话成员
     */
    public Observable<ConversationDetail> addConversationMembers(int conversationId,List<Integer> ids,String role) {
        // Builds the request body from the role and id list; the list is sent as given, without
        // de-duplication.
        LetterModel.AddMemberBody member = new LetterModel.AddMemberBody();
        member.role = role;
        member.user_ids = ids;
        return mLetterModel.addConversationMember(conversationId,member)
                .map(new ResponseFunction<ConversationDetail>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 在会话里添加成员成功后，再从服务器中去取对应的信息并返回
     */
    public Observable<ConversationDetail> addMembersAndGetConversation(final int conversationId,List<Integer> ids,String role) {
        // Adds members, discards the returned detail and fetches the conversation again by id.
        // That fetch, through getConversationDetailById, also refreshes the user cache and saves
        // the detail to LetterCache. The final map passes the detail through unchanged.
        LetterModel.AddMemberBody member = new LetterModel.AddMemberBody();
        member.role = role;
        member.user_ids = ids;
        return mLetterModel.addConversationMember(conversationId,member)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .map(new ResponseFunction<ConversationDetail>())
                .flatMap(new Function<ConversationDetail, Observable<ConversationDetail>>() {

                    @Override
                    public Observable<ConversationDetail> apply(ConversationDetail conversationDetail) throws Exception {
                        return getConversationDetailById(conversationId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<ConversationDetail, ConversationDetail>() {
                    @Override
                    public ConversationDetail apply(ConversationDetail conversationDetail) throws Exception {
                        //返回添加的人员所在会话的详情
                        return conversationDetail;
                    }
                });
    }

    /**
     * 设置信件已读
     */
    public Observable<ResponseBody> setLetterReaded(List<Integer> letterIds) {
        // retry(3) resubscribes to the raw request up to three times after an error, so up to four
        // attempts are made. The body is then unwrapped on the main thread.
        LetterModel.LetterRead letterRead = new LetterModel.LetterRead();
        letterRead.letter_ids = letterIds;
        return mLetterModel.setLetterRead(letterRead)
                .retry(3) //请求失败重试三次
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ResponseFunction<ResponseBody>());
    }


    /**
     * Because observeOn comes before subscribeOn, both maps run on the main thread. The role is
     * the build role in lower case, the third argument is fixed at 0, and only the unread_count
     * field is emitted.
     */
    public Observable<Integer> getUnreadLetterCounts(int userId) {
        return mLetterModel.getUnreadLetterCounts(LetuUtils.getCurrentBuildRole().toLowerCase(),userId, 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .map(new ResponseFunction<LetterModel.UnreadLetterCount>())
                .map(new Function<LetterModel.UnreadLetterCount, Integer>() {
                    @Override
                    public Integer apply(LetterModel.UnreadLetterCount unreadLetterCount) throws Exception {
                        return unreadLetterCount.unread_count;
                    }
                });
    }

    /**
     * Scheduling and unwrapping are delegated to RxApi.createApi, and the role is again the
     * lowercased build role.
     */
    public Observable<LetterModel.UnreadLetterCount> getUnReadCountByConversationId(int id) {
        return RxApi.createApi(mLetterModel.getUnReadCountByConversationId(LetuUtils.getCurrentBuildRole().toLowerCase(), id));
    }

    /**
     * Uses RxApi's no-content variant because the delete returns no body to unwrap.
     */
    public Observable<ResponseBody> deleteConversation(int conversationId) {
        return RxApi.createNoContentResponseApi(mLetterModel.deleteConversation(conversationId, LetuUtils.getCurrentBuildRole().toLowerCase()));
    }

}
