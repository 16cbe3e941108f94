/*
 * Runs full-text and filtered searches over records, books and notifications, plus tag and person
 * lookups, and either returns RxJava Observables or subscribes a caller's DataCallback directly.
 * Record searches share a type string and an HTML font pre/post tag pair, which package-private
 * getters supply and each request sends. Before record and notification results reach the main
 * thread, their user id column goes to UserService.updateUserCache, and parent searches also pass
 * their class ids to SchoolService.updateClassCache. Teacher searches read the current school from
 * UserCache, so a school must be selected first.
 */
package com.altavio.modules.service;

import com.altavio.constant.C;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.network.RetrofitHelper;
import com.altavio.modules.network.model.SearchModel;
import com.altavio.modules.network.model.TagModel;
import com.altavio.modules.network.rx.ResponseFunction;
import com.altavio.modules.network.rx.RxApi;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.newrecord.NewRecord;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.pojo.search.book.BookSearch;
import com.altavio.modules.pojo.search.notification.NotificationSearch;
import com.altavio.modules.pojo.search.parent.ParentSearch;
import com.altavio.modules.pojo.search.teacher.TeacherSearch;
import com.altavio.utils.GsonHelper;
import com.altavio.utils.LetuUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

public enum SearchService {
    THIS;
    /**
     * Both models are created once in the constructor; mTagModel serves the tag lookups that
     * first-page searches zip in.
     */
    private SearchModel mSearchModel;
    private TagModel mTagModel;

    SearchService() {
        mSearchModel = RetrofitHelper.create("https://api.school-app.example", SearchModel.class);
        mTagModel = RetrofitHelper.create("https://api.school-app.example", TagModel.class);
    }

    ////////智能搜索////////

    String getTeacherSearchType() {
        // Every record search sends this type; book and notification searches have their own type
        // getters below.
        return "record";
    }

    String getTeacherSearchPreTag() {
        // Opening HTML font tag sent as the highlight prefix. It pairs with the closing tag from
        // getTeacherSearchPostTag, and notification searches reuse both.
        return "<font color='#53a833'>";
    }

    String getTeacherSearchPostTag() {
        return "</font>";
    }

    /**
     * firstPage adds the tag-name search and personTag adds the person search to the record
     * search; the branches below handle all four combinations.
     */
    public Observable<TeacherSearch> teacherSearchByText(boolean firstPage, boolean personTag, String query, int page) {
        // Integer.parseInt on the cached current school throws NumberFormatException before any
        // request is built if the value is not a plain integer.
        Observable<TeacherSearch> requestEssay = mSearchModel.teacherSearchByText(
                query,
                getTeacherSearchType(),
                Integer.parseInt(UserCache.THIS.getCurrentSchool()),
                page,
                C.Page.PAGE_SIZE,
                getTeacherSearchPreTag(),
                getTeacherSearchPostTag())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new ResponseFunction<TeacherSearch>() {
                            @Override
                            public TeacherSearch apply(@NonNull Response<TeacherSearch> teacherSearchResponse) throws Exception {
                                // super.apply unwraps the Response, then the result's user ids go
                                // to UserService.updateUserCache on the io scheduler, before the
                                // result moves to the main thread.
                                TeacherSearch teacherSearch = super.apply(teacherSearchResponse);
                                List<Integer> userIds = teacherSearch.getUserColumn();
                                UserService.THIS.updateUserCache(userIds);
                                return teacherSearch;
                            }
                        }
                )
                .observeOn(AndroidSchedulers.mainThread());
        // The tag and person requests are built on every call, but as cold Observables they only
        // run if a branch below zips them in.
        Observable<PagingResponse<Tag>> tagSearch = mTagModel.searchTagByNameObservable(query)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new ResponseFunction<PagingResponse<Tag>>())
                .observeOn(AndroidSchedulers.mainThread());
        Observable<List<User>> peopleSearch =
                mSearchModel.teacherSearchPerson(UserCache.THIS.getCurrentSchoolId(), query)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .map(new ResponseFunction<>())
                        .observeOn(AndroidSchedulers.mainThread());
        // First page without the person flag: zip waits for both the record and tag results and
        // copies the tags into tagSearchResult. An error in either fails the whole zip.
        if (firstPage && !personTag) {
            return Observable.zip(requestEssay, tagSearch,new BiFunction<TeacherSearch, PagingResponse<Tag>, TeacherSearch>() {
                @Override
                public TeacherSearch apply(@NonNull TeacherSearch teacherSearch, @NonNull PagingResponse<Tag> tagPagingResponse) throws Exception {
                    teacherSearch.tagSearchResult = tagPagingResponse.results;
                    return teacherSearch;
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        } else if (!firstPage && personTag) {
            // A later page with the person flag adds only the person list, so tag results are not
            // fetched on later pages.
            return Observable.zip(requestEssay, peopleSearch,new BiFunction<TeacherSearch, List<User>, TeacherSearch>() {
                @Override
                public TeacherSearch apply(@NonNull TeacherSearch teacherSearch, @NonNull List<User> peopleSearch) throws Exception {
                    teacherSearch.personSearchResult = peopleSearch;
                    return teacherSearch;
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        } else if (firstPage && personTag) {
            // First page with the person flag zips all three requests into one TeacherSearch.
            return Observable.zip(requestEssay, tagSearch, peopleSearch , new Function3<TeacherSearch, PagingResponse<Tag>, List<User>, TeacherSearch>() {
                @Override
                public TeacherSearch apply(@NonNull TeacherSearch teacherSearch, @NonNull PagingResponse<Tag> tagPagingResponse, @NonNull List<User> peopleSearch) throws Exception {
                    teacherSearch.tagSearchResult =tagPagingResponse.results;
                    teacherSearch.personSearchResult = peopleSearch;
                    return teacherSearch;
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
        else {
            // With neither zip case matched, only the record search runs.
            return requestEssay.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    public Observable<TeacherSearch> teacherSearchByType(String type, boolean flag, int page) {
        // When flag is false, null is sent instead of 1 for the flagged argument.
        Integer flaged = null;
        if (flag) {
            flaged = 1;
        }
        return mSearchModel.teacherSearchByType(
                type,
                flaged,
                getTeacherSearchType(),
                Integer.parseInt(UserCache.THIS.getCurrentSchool()),
                page,
                C.Page.PAGE_SIZE,
                getTeacherSearchPreTag(),
                getTeacherSearchPostTag())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new ResponseFunction<TeacherSearch>() {
                            @Override
                            public TeacherSearch apply(@NonNull Response<TeacherSearch> teacherSearchResponse) throws Exception {
                                TeacherSearch teacherSearch = super.apply(teacherSearchResponse);
                                List<Integer> userIds = teacherSearch.getUserColumn();
                                UserService.THIS.updateUserCache(userIds);
                                return teacherSearch;
                            }
                        }
                )
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same pipeline as teacherSearchByType, filtered by tag id instead of type.
     */
    public Observable<TeacherSearch> teacherSearchByTag(int tagId, int page) {
        return mSearchModel.teacherSearchByTag(
                tagId,
                getTeacherSearchType(),
                Integer.parseInt(UserCache.THIS.getCurrentSchool()),
                page,
                C.Page.PAGE_SIZE,
                getTeacherSearchPreTag(),
                getTeacherSearchPostTag())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new ResponseFunction<TeacherSearch>() {
                            @Override
                            public TeacherSearch apply(@NonNull Response<TeacherSearch> teacherSearchResponse) throws Exception {
                                TeacherSearch teacherSearch = super.apply(teacherSearchResponse);
                                List<Integer> userIds = teacherSearch.getUserColumn();
                                UserService.THIS.updateUserCache(userIds);
                                return teacherSearch;
                            }
                        }
                )
                .observeOn(AndroidSchedulers.mainThread());
    }

    String getParentSearchType() {
        // Parent searches send the same type and highlight tags as teacher searches, through their
        // own getters.
        return "record";
    }

    String getParentSearchPreTag() {
        return "<font color='#53a833'>";
    }

    String getParentSearchPostTag() {
        return "</font>";
    }

    /**
     * Subscribes callback itself instead of returning an Observable, so the caller cannot compose
     * or dispose the chain. Unlike teacher searches, no school id is sent, and type is passed
     * through unchanged.
     */
    public void parentSearchByText(boolean firstPage, String query, String type, int page, DataCallback<ParentSearch> callback) {
        Observable<ParentSearch> requestEssay = mSearchModel.parentSearchByText(
                query,
                getParentSearchType(),
                type,
                page,
                C.Page.PAGE_SIZE,
                getParentSearchPreTag(),
                getParentSearchPostTag()
        )
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new ResponseFunction<ParentSearch>() {
                         @Override
                         public ParentSearch apply(Response<ParentSearch> response) throws Exception {
                             ParentSearch parentSearch = super.apply(response);
                             List<Integer> userIds =  parentSearch.getUserColumn();
                             UserService.THIS.updateUserCache(userIds);
                             // Class ids from the result go to SchoolService.updateClassCache,
                             // which starts its own batched fetch for classes not yet in the
                             // cache.
                             SchoolService.THIS.updateClassCache(parentSearch.getClassColumn());
                             return parentSearch;
                         }
                     }
                )
                .observeOn(AndroidSchedulers.mainThread());

        Observable<PagingResponse<Tag>> tagSearch = mTagModel.searchTagByNameObservable(query)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new ResponseFunction<PagingResponse<Tag>>())
                .observeOn(AndroidSchedulers.mainThread());
        // Only the first page also fetches matching tags, zipped into tagSearchResult.
        if (firstPage) {
            Observable.zip(requestEssay, tagSearch,
                    new BiFunction<ParentSearch, PagingResponse<Tag>, ParentSearch>() {
                        @Override
                        public ParentSearch apply(@NonNull ParentSearch parentSearch, @NonNull PagingResponse<Tag> tagPagingResponse) throws Exception {
                            parentSearch.tagSearchResult = tagPagingResponse.results;
                            return parentSearch;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callback);
        } else {
            requestEssay
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callback);
        }
    }

    public void parentSearchByTag(int tagId, String type, int page, DataCallback<ParentSearch> callback) {
        // Tag-filtered parent search with the same user and class cache updates, subscribed
        // straight to callback.
        mSearchModel.parentSearchByTag(
                tagId,
                getParentSearchType(),
                type,
                page,
                C.Page.PAGE_SIZE,
                getParentSearchPreTag(),
                getParentSearchPostTag())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new ResponseFunction<ParentSearch>() {
                         @Override
                         public ParentSearch apply(Response<ParentSearch> response) throws Exception {
                             ParentSearch parentSearch = super.apply(response);
                             List<Integer> userIds = parentSearch.getUserColumn();
                             UserService.THIS.updateUserCache(userIds);
                             SchoolService.THIS.updateClassCache(parentSearch.getClassColumn());
                             return parentSearch;
                         }
                     }
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    String getBookSearchType() {
        // Book searches send their own type string with the same highlight tags.
        return "book";
    }

    String getBookSearchPreTag() {
        return "<font color='#53a833'>";
    }

    String getBookSearchPostTag() {
        return "</font>";
    }

    public Observable<BookSearch> bookSearchByText(String query, int page) {
        // Goes through RxApi.createApi and updates no caches.
        return RxApi.createApi(mSearchModel.bookSearchByText(
                query,
                getBookSearchType(),
                page,
                C.Page.PAGE_SIZE,
                getBookSearchPreTag(),
                getBookSearchPostTag()
        ));
    }

    public Observable<List<User>> teacherSearchPerson(String key){
        // Person lookup scoped to the current school id in UserCache.
        return RxApi.createApi(mSearchModel.teacherSearchPerson(UserCache.THIS.getCurrentSchoolId(), key));
    }

    public Observable<NewRecord> getRecordOriginalData(int id) {
        // A parent build sends a null school id, and any other build sends the current school id
        // from UserService.
        Integer schoolId = LetuUtils.isCurrentBuildRoleParent() ? null : Integer.valueOf(UserService.THIS.getCurrentSchoolId());
        return RxApi.createApi(mSearchModel.getSearchOriginalData("record", id, schoolId))
                .observeOn(Schedulers.io())
                .map(new Function<ResponseBody, NewRecord>() {
                    @Override
                    public NewRecord apply(ResponseBody responseBody) throws Exception {
                        // Reads the whole body as a string and parses it with the shared Gson into
                        // a NewRecord on the io scheduler; a parse failure ends the stream with
                        // that error.
                        return GsonHelper.THIS.getGson().fromJson(responseBody.string(), NewRecord.class);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    String getNotificationSearchType() {
        return "notification";
    }

    public Observable<NotificationSearch> notificationSearchByText(
            String query, int page, String operatorTag, String targetLabel, int schoolId) {
        // Parameters travel as a string map: page, page size and school id are converted with
        // String.valueOf, and the highlight tags are the teacher ones.
        Map<String, String> param = new HashMap<>();
        param.put("q", query);
        param.put("type", getNotificationSearchType());
        param.put("operator_type", operatorTag);
        param.put("page", String.valueOf(page));
        param.put("page_size", String.valueOf(C.Page.PAGE_SIZE));
        param.put("pre_tag", getTeacherSearchPreTag());
        param.put("post_tag", getTeacherSearchPostTag());
        param.put("target_label", targetLabel);
        param.put("school_id", String.valueOf(schoolId));
        return RxApi.createApi(mSearchModel.notificationSearchByText(param))
                .observeOn(Schedulers.io())
                .map(new Function<NotificationSearch, NotificationSearch>() {
                    @Override
                    public NotificationSearch apply(NotificationSearch n) throws Exception {
                        // User ids from the results go to UserService before delivery on the main
                        // thread.
                        List<Integer> userIds = n.getUserColumn();
                        UserService.THIS.updateUserCache(userIds);
                        return n;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

}
