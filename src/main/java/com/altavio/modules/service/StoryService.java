/*
 * Fetches, creates, edits and deletes story notes for parents and students over Retrofit, and
 * keeps local caches in step with what it loads. Read paths split attachment-type media out of
 * every note's media list and ask UserService and SchoolService to cache the users and classes the
 * notes mention, with getStoryUserNotCached choosing only the uncached user ids. List queries all
 * go through getStoryCombine, differing in category, role, scope and school filters. Unread counts
 * are fetched once per child scope, combined, stored in UnReadCache and announced on the EventBus.
 */
package com.altavio.modules.service;

import android.content.Context;

import com.altavio.common.EventMessage;
import com.altavio.constant.C;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UnReadCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.RetrofitHelper;
import com.altavio.modules.network.model.StoryModel;
import com.altavio.modules.network.param.NoteSubmit;
import com.altavio.modules.network.response.NoteWrapper;
import com.altavio.modules.network.rx.ResponseFunction;
import com.altavio.modules.network.rx.RxApi;
import com.altavio.modules.network.rx.VoidFunction;
import com.altavio.modules.pojo.Attachment;
import com.altavio.modules.pojo.Comment;
import com.altavio.modules.pojo.Note;
import com.altavio.modules.pojo.Rating;
import com.altavio.modules.pojo.Story;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.pojo.unread.StoryUnReadCount;
import com.altavio.utils.StringUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public enum StoryService {

    THIS;

    /**
     * Client for reads, deletes, tags and unread counts.
     */
    private StoryModel mStoryModel;
    /**
     * Client created with the extra argument 60; the submit, update, create and note-update calls
     * use it.
     */
    private StoryModel mLongRunningStoryModel;

    StoryService() {
        mStoryModel = RetrofitHelper.create("https://api.school-platform.example", StoryModel.class);
        mLongRunningStoryModel = RetrofitHelper.create("https://api.school-platform.example", 60,
                StoryModel.class);
    }

    public void submitNote(NoteSubmit note, DataCallback<Note> dataCallback) {
        mLongRunningStoryModel.submitStory(note).enqueue(dataCallback);
    }

    public void deleteNote(String id, DataCallback<Note> dataCallback) {
        mStoryModel.deleteStory(id).enqueue(dataCallback);
    }

    public void updateNote(String id, NoteSubmit note, DataCallback<Note> dataCallback) {
        mLongRunningStoryModel.updateStory(id, note).enqueue(dataCallback);
    }

    /**
     * Fetches one story by id and reports the original NoteWrapper after its note has been
     * normalised and the cache updates have been requested.
     */
    public void getNoteById(Integer id, final DataCallback<NoteWrapper> dataCallback) {
        mStoryModel.getStoryById(id).enqueue(new DataCallback<NoteWrapper>() {
            @Override
            public void successful(NoteWrapper noteWrapper, Response response) {
                // The wrapper is copied into a temporary Story holding one behavior, its media and
                // its school keyed by the school id as a string, so the helpers used for story
                // lists can run on it; the Story itself is then dropped.
                Story story = new Story();
                story.behaviors.add(noteWrapper.behavior);
                story.medias.putAll(noteWrapper.medias);
                story.schools.put(String.valueOf(noteWrapper.school.id), noteWrapper.school);
                // 对多媒体数据进行过滤 - 将附件类媒体提出来
                for (Note note : story.behaviors) {
                    note.attachments = new ArrayList<>();
                    for (Iterator<Media> iter = note.medias.iterator(); iter.hasNext(); ) {
                        Media m = iter.next();
                        if (C.Media.ATTACHMENT_TYPES.contains(m.type)) {
                            Attachment a = new Attachment();
                            a.file_id = m.media_id;
                            a.type = m.type;
                            note.attachments.add(a);
                            iter.remove();
                        }
                    }
                }

                UserService.THIS.updateUserCache(getStoryUserNotCached(story));
                SchoolService.THIS.updateClassCache(story.getClassColumn());
                dataCallback.successful(noteWrapper, response);
            }

            @Override
            public void failed(String s, Call<NoteWrapper> call) {
                dataCallback.failed(s, call);
            }
        });
    }

    /**
     * Loads a page of 10 stories for a student; the category argument picks both the categories
     * sent and an optional role.
     */
    public void getParentStory(Context context, int studentId, String maxId,
                               List<Integer> collectors, String childrenScope, String category,
                               DataCallback<Story> dataCallback) {
        String category_string = null;
        String role = null;

        // "all" sends "normal,reading"; "teacher" and "parent" send "normal" with the same word as
        // the role; "reading" sends "reading"; any other value, including null, falls back to
        // "normal,reading" with no role.
        if ("all".equals(category)) {
            category_string = "normal,reading";
        } else if ("teacher".equals(category)) {
            category_string = "normal";
            role = "teacher";
        } else if ("parent".equals(category)) {
            category_string = "normal";
            role = "parent";
        } else if ("reading".equals(category)) {
            category_string = "reading";
        } else {
            category_string = "normal,reading";
        }

        String collectors_string;
        // A null collectors list sends no collector filter; otherwise the ids are passed to
        // StringUtils.join with a comma separator.
        if (collectors != null) {
            collectors_string = StringUtils.join(collectors.toArray(new Integer[0]), ",");
        } else {
            collectors_string = null;
        }
        // The request runs on io, ResponseFunction runs on main, the cache and attachment work
        // moves back to io, and dataCallback receives the story on main; the school and class
        // filters are null here.
        mStoryModel.getStoryCombine(studentId, collectors_string, childrenScope, maxId,
                null, null, category_string, role, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // 处理请求错误
                .map(new ResponseFunction<Story>())
                // 对用户头像/用户名/班级名进行缓存
                .observeOn(Schedulers.io())
                .map(new Function<Story, Story>() {
                    @Override
                    public Story apply(Story story) throws Exception {
                        // Cache updates are requested before the media split;
                        // getStoryUserNotCached reads user ids, comments and ratings, not medias.
                        UserService.THIS.updateUserCache(getStoryUserNotCached(story));
                        SchoolService.THIS.updateClassCache(story.getClassColumn());
                        // 对多媒体数据进行过滤 - 将附件类媒体提出来
                        for (Note note : story.behaviors) {
                            note.attachments = new ArrayList<>();
                            for (Iterator<Media> iter = note.medias.iterator(); iter.hasNext(); ) {
                                Media m = iter.next();
                                if (C.Media.ATTACHMENT_TYPES.contains(m.type)) {
                                    Attachment a = new Attachment();
                                    a.file_id = m.media_id;
                                    a.type = m.type;
                                    note.attachments.add(a);
                                    iter.remove();
                                }
                            }
                        }

                        return story;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dataCallback);
    }


    /**
     * Reading-only variant of getParentStory with no children scope, role, school or class filter;
     * collectors must not be null, because toArray is called on it directly.
     */
    public void getParentReadRecord(Context context, int studentId, String maxId,
                                    List<Integer> collectors, DataCallback<Story> dataCallback) {
        String category_string = "reading";

        String collectors_string = StringUtils.join(collectors.toArray(new Integer[0]), ",");
        // Uses the same thread hops as getParentStory: io for the request and the cache work, main
        // for the response check and the callback.
        mStoryModel.getStoryCombine(studentId, collectors_string, null, maxId, null, null,
                category_string, null, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // 处理请求错误
                .map(new ResponseFunction<Story>())
                // 对用户头像/用户名/班级名进行缓存
                .observeOn(Schedulers.io())
                .map(new Function<Story, Story>() {
                    @Override
                    public Story apply(Story story) throws Exception {
                        UserService.THIS.updateUserCache(getStoryUserNotCached(story));
                        SchoolService.THIS.updateClassCache(story.getClassColumn());
                        // 对多媒体数据进行过滤 - 将附件类媒体提出来
                        for (Note note : story.behaviors) {
                            note.attachments = new ArrayList<>();
                            for (Iterator<Media> iter = note.medias.iterator(); iter.hasNext(); ) {
                                Media m = iter.next();
                                if (C.Media.ATTACHMENT_TYPES.contains(m.type)) {
                                    Attachment a = new Attachment();
                                    a.file_id = m.media_id;
                                    a.type = m.type;
                                    note.attachments.add(a);
                                    iter.remove();
                                }
                            }
                        }

                        return story;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dataCallback);
    }

    /**
     * ResponseFunction comes before observeOn, so it runs on the io thread; only the subscriber
     * moves to main.
     */
    public Observable<Note> createNote(NoteSubmit note) {
        return mLongRunningStoryModel.createNote(note)
                .map(new ResponseFunction<Note>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Same as createNote, with note.id sent as a string path id.
     */
    public Observable<Note> updateNote(NoteSubmit note) {
        return mLongRunningStoryModel.updateNote(String.valueOf(note.id), note)
                .map(new ResponseFunction<Note>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    /**
     * observeOn comes before the map, so ResponseFunction runs on the main thread.
     */
    public Observable<NoteWrapper> getBehaviorById(Integer behaviorId) {
        return mStoryModel.getBehaviorById(behaviorId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .map(new ResponseFunction<NoteWrapper>());
    }

    /**
     * Student story page of 10 in the "normal" category, passing schoolId and classId through as
     * filters; collectors must be non-null and are turned into strings before joining.
     */
    public Observable<Story> getStudentStory(Context context, int studentId, String maxId,
                                             List<Integer> collectors, Integer schoolId, Integer classId) {
        List<String> collectors_list_string = new ArrayList<>(collectors.size());
        for (Integer collector : collectors) {
            collectors_list_string.add(String.valueOf(collector));
        }
        String category_string = "normal";
        String role = null;

        return mStoryModel.getStoryCombine(studentId, StringUtils.join(collectors_list_string.toArray
                (new String[0]), ","), null, maxId, schoolId, classId, category_string, role, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ResponseFunction<Story>())
                .map(new Function<Story, Story>() {
                    // Both maps run on the main thread because observeOn comes first; media are
                    // split by story.filterMedia rather than by the inline loop used in the other
                    // methods.
                    @Override
                    public Story apply(Story story) throws Exception {
                        UserService.THIS.updateUserCache(getStoryUserNotCached(story));
                        SchoolService.THIS.updateClassCache(story.getClassColumn());
                        // 对多媒体数据进行过滤 - 将附件类媒体提出来
                        story.filterMedia();
                        return story;
                    }
                });
    }

    /**
     * Returns ids of users named in a story's notes but missing from OrgCache's user map: entries
     * in note.users, comment authors and reply targets, raters, and each note's creator, updater
     * and deleter. Nothing is deduplicated, so if uncached user 5 both created and updated a note,
     * the list holds 5 twice.
     */
    public List<Integer> getStoryUserNotCached(Story story) {
        List<Integer> userIds = new ArrayList<>();
        List<Note> notes = story.behaviors;
        Map<Integer, User> userCacheMap = OrgCache.THIS.getUserCacheMap();
        for (Note note : notes) {
            for (Integer uId : note.users) {
                if (!userCacheMap.containsKey(uId)) {
                    userIds.add(uId);
                }
            }
            // Comments and ratings are walked only when their count is non-zero, so results is
            // ignored whenever count is 0.
            if (note.comments.count != 0) {
                for (Comment comment : note.comments.results) {
                    if (!userCacheMap.containsKey(comment.created_by)) {
                        userIds.add(comment.created_by);
                    }
                    if (!userCacheMap.containsKey(comment.reply_user)) {
                        userIds.add(comment.reply_user);
                    }
                }
            }

            if (note.ratings.count != 0) {
                for (Rating rating : note.ratings.results) {
                    if (!userCacheMap.containsKey(rating.created_by)) {
                        userIds.add(rating.created_by);
                    }
                }
            }

            if (!userCacheMap.containsKey(note.created_by)) {
                userIds.add(note.created_by);
            }
            if (!userCacheMap.containsKey(note.updated_by)) {
                userIds.add(note.updated_by);
            }
            if (!userCacheMap.containsKey(note.deleted_by)) {
                userIds.add(note.deleted_by);
            }
        }
        return userIds;
    }

    // 获取学生说说未读数目
    public Observable<StoryUnReadCount> getStoryUnReadCount(String childrenScrope,
                                                            String maxId) {

        // Unread counts are always requested for both the "normal" and "reading" categories; maxId
        // carries the position stored for the given scope.
        String category_string = "normal,reading";

        return RxApi.createApi(mStoryModel.getStoryUnReadCount(0, null, childrenScrope, maxId,
                category_string, null));
    }

    /*
        获取发布说说时的可用标签
     */
    public Observable<List<Tag>> getStoryTags() {
        // Unlike the feed tag request, this one carries no school id.
        return RxApi.createApi(mStoryModel.getInitStoryTags());
    }

    /*
        静默初始化发布说说允许使用的tags
     */
    public void initStoryTagsSilent() {
        // Success replaces the story tags in UserCache and failure clears them, both on the io
        // thread; FeedService.initFeedTagsSilent writes to the same store.
        getStoryTags()
                .observeOn(Schedulers.io())
                .subscribe(new DataCallback<List<Tag>>() {
                    @Override
                    public void successful(List<Tag> o, Response response) {
                        UserCache.THIS.updateStoryTags(o);
                    }

                    @Override
                    public void failed(String s, Call<List<Tag>> call) {
                        UserCache.THIS.clearStoryTags();
                    }
                });
    }

    // 获取学生说说未读数目
    public void getStoryUnReadCountByChildrenScrope() {
        // These collections are filled inside the create block and then read by flatMap; they are
        // final locals so the anonymous classes can capture them.
        final List<String> childrenScropeList = new ArrayList<>();
        final List<Observable<StoryUnReadCount>> observables = new ArrayList<>();
        final Map<String, String> positionMap = new HashMap<>();

        Observable.create(new ObservableOnSubscribe<VoidFunction.VoidData>() {
            @Override
            public void subscribe(ObservableEmitter<VoidFunction.VoidData> e) throws Exception {
                // Runs on an io thread at subscription time, so the cache read and the building of
                // requests stay off the caller's thread.
                childrenScropeList.addAll(C.StoryChildrenScope.CHILD_SCOPE_LIST);
                positionMap.putAll(UnReadCache.INSTANCE.getStoryUnReadCountPosition());
                for (String scope : childrenScropeList) {
                    // Each scope in CHILD_SCOPE_LIST gets one request, using the position stored
                    // for it or an empty string when none is stored.
                    observables.add(getStoryUnReadCount(scope, positionMap.containsKey(scope) ?
                            positionMap.get(scope) : ""));
                }
                // The single VoidData only triggers flatMap; it is emitted after the loop, so
                // observables is complete by the time zip reads it.
                e.onNext(new VoidFunction.VoidData());
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<VoidFunction.VoidData, ObservableSource<List<StoryUnReadCount>>>() {
                    @Override
                    public ObservableSource<List<StoryUnReadCount>> apply(VoidFunction.VoidData e) throws Exception {
                        // zip subscribes to every request and combines their first results into
                        // one array in list order; it emits only once all of them have emitted,
                        // and an error from any request fails the whole batch. If CHILD_SCOPE_LIST
                        // is empty, zip completes without emitting and successful never runs.
                        return Observable.zip(observables, new Function<Object[],
                                List<StoryUnReadCount>>() {
                            @Override
                            public List<StoryUnReadCount> apply(Object[] objects) throws Exception {
                                List<StoryUnReadCount> counts = new ArrayList<>();
                                for (Object obj : objects) {
                                    // The instanceof check drops any element that is not a
                                    // StoryUnReadCount.
                                    if (obj instanceof StoryUnReadCount) {
                                        counts.add((StoryUnReadCount) obj);
                                    }
                                }
                                return counts;
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new DataCallback<List<StoryUnReadCount>>() {
                    @Override
                    public void successful(List<StoryUnReadCount> o, Response response) {
                        // An empty or null result leaves the cache untouched and posts no event.
                        if (o == null || o.isEmpty()) {
                            return;
                        }

                        UnReadCache.INSTANCE.addChildStoryUnReadCount(o);
                        // The event is posted only after UnReadCache holds the new counts, so a
                        // listener can read them from there.
                        EventBus.getDefault().post(new EventMessage<>
                                ("story_index_page_load_unread_count_success"));
                    }

                    // Failures are ignored; the stored counts and positions stay as they were.
                    @Override
                    public void failed(String s, Call<List<StoryUnReadCount>> call) {

                    }
                });
    }
}
