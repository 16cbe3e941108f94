/*
 * Loads, creates, edits and deletes feed records over Retrofit, exposing some calls as RxJava
 * Observables and others as callback-based requests. Read paths normalise each record by moving
 * attachment-type media out of its media list into a separate attachments list, and some of them
 * then push user and class columns into the user and school caches. Tag and type lists are fetched
 * for the current school and stored in UserCache by the silent initialisers. Submit and update
 * calls go through a second client created with an extra argument of 60.
 */
package com.altavio.modules.service;

import com.altavio.constant.C;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.RetrofitHelper;
import com.altavio.modules.network.model.FeedModel;
import com.altavio.modules.network.param.FeedRecordSubmit;
import com.altavio.modules.network.response.FeedRecordWrapper;
import com.altavio.modules.network.rx.ResponseFunction;
import com.altavio.modules.network.rx.RxApi;
import com.altavio.modules.pojo.Attachment;
import com.altavio.modules.pojo.Comment;
import com.altavio.modules.pojo.Note;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.feed.Feed;
import com.altavio.modules.pojo.feed.FeedRecord;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.pojo.org.User;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public enum FeedService {

    THIS;

    /**
     * Client used for reads, deletes and tag lookups.
     */
    FeedModel mFeedModel;
    /**
     * Client created with the extra argument 60; only the submit and update calls go through it.
     */
    FeedModel mLongRunningFeedModel;

    FeedService() {
        mFeedModel = RetrofitHelper.create("https://api.school-platform.example", FeedModel.class);
        mLongRunningFeedModel = RetrofitHelper.create("https://api.school-platform.example", 60,
                FeedModel.class);
    }

    /**
     * Lesson feed page for the current school, 20 records per request, continuing after max_id;
     * unlike getFeed, this path does not refresh the user or class caches.
     */
    public Observable<Feed> getFeedByLesson(int lessonEventId, String max_id) {
        return RxApi.createApi(mFeedModel.getFeedByLesson(UserCache.THIS.getCurrentSchoolId(),
                lessonEventId, max_id, 20))
                .map(new Function<Feed, Feed>() {
                    @Override
                    public Feed apply(Feed feed) throws Exception {
                        // Each record gets a fresh attachments list, then every media whose type
                        // is in C.Media.ATTACHMENT_TYPES is copied into it (media_id becomes
                        // file_id) and removed from medias. For example, three media where only
                        // the second has an attachment type leave two in medias and one
                        // attachment. Removal goes through the iterator so the list can shrink
                        // while it is being walked.
                        for (FeedRecord record : feed.records) {
                            record.data.attachments = new ArrayList<>();
                            for (Iterator<Media> iter = record.data.medias.iterator();
                                 iter.hasNext(); ) {
                                Media m = iter.next();
                                if (C.Media.ATTACHMENT_TYPES.contains(m.type)) {
                                    Attachment a = new Attachment();
                                    a.file_id = m.media_id;
                                    a.type = m.type;
                                    record.data.attachments.add(a);
                                    iter.remove();
                                }
                            }
                        }
                        return feed;
                    }
                });
    }

    /**
     * Combined feed for the current school, optionally limited to one user, 10 per page, ordered
     * by "-created_at" and continuing after maxId.
     */
    public Observable<Feed> getFeed(Integer user, String maxId) {
        return mFeedModel.getFeedCombine(Integer.valueOf(UserCache.THIS.getCurrentSchool()), user, maxId,
                10, "-created_at")
                .subscribeOn(Schedulers.io())
                .map(new ResponseFunction<Feed>())
                .map(new Function<Feed, Feed>() {
                    @Override
                    public Feed apply(Feed feed) throws Exception {
                        for (final FeedRecord record : feed.records) {
                            record.data.attachments = new ArrayList<>();
                            for (Iterator<Media> iter = record.data.medias.iterator();
                                 iter.hasNext(); ) {
                                Media m = iter.next();
                                if (C.Media.ATTACHMENT_TYPES.contains(m.type)) {
                                    Attachment a = new Attachment();
                                    a.file_id = m.media_id;
                                    a.type = m.type;
                                    record.data.attachments.add(a);
                                    iter.remove();
                                }
                            }
                        }
                        return feed;
                    }
                })
                .doOnNext(new Consumer<Feed>() {
                    @Override
                    public void accept(Feed feed) throws Exception {
                        UserService.THIS.updateUserCache(feed.getUserColumn());
                        SchoolService.THIS.updateClassCache(feed.getClassColumn());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Collects, as strings, the ids of users on the records who are missing from OrgCache's user
     * map: comment authors, record creators and record updaters. An id is added once per
     * appearance, so an uncached user who both created and updated a record yields two entries.
     */
    public List<String> getFeedUserNotCached(Feed feed) {
        List<String> userIds = new ArrayList<>();
        Collection<FeedRecord> records = feed.records;
        Map<Integer, User> userCacheMap = OrgCache.THIS.getUserCacheMap();
        for (FeedRecord record : records) {
            // Comment authors are scanned only when comments.count is non-zero; results is not
            // read otherwise.
            if (record.comments.count != 0) {
                for (Comment comment : record.comments.results) {
                    if (!userCacheMap.containsKey(comment.created_by)) {
                        userIds.add(String.valueOf(comment.created_by));
                    }
                }
            }
            if (!userCacheMap.containsKey(record.created_by)) {
                userIds.add(String.valueOf(record.created_by));
            }
            if (!userCacheMap.containsKey(record.updated_by)) {
                userIds.add(String.valueOf(record.updated_by));
            }
        }
        return userIds;
    }

    public void deleteFeed(String id, DataCallback<Feed> dataCallback) {
        mFeedModel.deleteFeed(id).enqueue(dataCallback);
    }

    /**
     * Submit and update both use the 60-argument client; update takes the target id from feed.id.
     */
    public void submitFeed(FeedRecordSubmit feed, DataCallback<Note> dataCallback) {
        mLongRunningFeedModel.submitFeed(feed).enqueue(dataCallback);
    }

    public void updateFeed(FeedRecordSubmit feed, DataCallback<Note> dataCallback) {
        mLongRunningFeedModel.updateFeed(feed.id, feed).enqueue(dataCallback);
    }

    /**
     * observeOn comes before subscribeOn here, so the request starts on the io thread while
     * ResponseFunction runs on the main thread.
     */
    public Observable<FeedRecord> submitFeedRecord(FeedRecordSubmit feed) {
        return mLongRunningFeedModel.submitFeedRecord(feed)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .map(new ResponseFunction<FeedRecord>());
    }

    public Observable<FeedRecord> updateFeedRecord(FeedRecordSubmit feed) {
        return mLongRunningFeedModel.updateFeedRecord(feed.id, feed)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .map(new ResponseFunction<FeedRecord>());
    }

    /**
     * Both maps follow observeOn, so the response check, the attachment split and the cache
     * updates all run on the main thread.
     */
    public Observable<FeedRecordWrapper> getFeedById(Integer feedId) {
        return mFeedModel.getFeedById(feedId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ResponseFunction<FeedRecordWrapper>())
                .map(new Function<FeedRecordWrapper, FeedRecordWrapper>() {
                    @Override
                    public FeedRecordWrapper apply(FeedRecordWrapper record) throws Exception {
                        FeedRecord feedRecord = record.record;
                        feedRecord.data.attachments = new ArrayList<>();
                        // The record's lesson_id is copied into its data, so code reading only
                        // data also sees the lesson.
                        feedRecord.data.lesson_id = record.record.lesson_id;
                        for (Iterator<Media> iter = feedRecord.data.medias.iterator();
                             iter.hasNext(); ) {
                            Media m = iter.next();
                            if (C.Media.ATTACHMENT_TYPES.contains(m.type)) {
                                Attachment a = new Attachment();
                                a.file_id = m.media_id;
                                a.type = m.type;
                                feedRecord.data.attachments.add(a);
                                iter.remove();
                            }
                        }

                        // Cache updates happen inside the map here, rather than in a separate
                        // doOnNext as in getFeed.
                        UserService.THIS.updateUserCache(feedRecord.getUserColumn());
                        SchoolService.THIS.updateClassCache(feedRecord.getClassColumn());

                        return record;
                    }
                });
    }

    /*
        获取指定ID的Feed
     */
    public void getFeedById(Integer feedId, final DataCallback<FeedRecordWrapper> dataCallback) {
        // Subscribes to the Observable version and forwards success and failure unchanged;
        // DataCallback serves as the subscriber here and as a Retrofit callback in the enqueue
        // calls.
        getFeedById(feedId).subscribe(new DataCallback<FeedRecordWrapper>() {
            @Override
            public void successful(FeedRecordWrapper o, Response response) {
                dataCallback.successful(o, response);
            }

            @Override
            public void failed(String s, Call<FeedRecordWrapper> call) {
                dataCallback.failed(s, call);
            }
        });
    }

    /*
        获取当前学校feed可用的标签列表
     */
    public Observable<List<Tag>> getFeedTags() {
        // The school id comes from UserService here, while getFeedByLesson reads it from
        // UserCache.
        return RxApi.createApi(mFeedModel.getInitFeedTags(UserService.THIS.getCurrentSchoolId()));
    }

    /*
        静默初始化feed允许使用的tags
     */
    public void initFeedTagsSilent() {
        // On success the list replaces the story tags held in UserCache; on failure those tags are
        // cleared, so no earlier list outlives a failed refresh. StoryService.initStoryTagsSilent
        // writes to the same story-tag store, and observeOn(io) keeps these cache writes off the
        // main thread.
        getFeedTags()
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

    /*
        获取当前学校feed的类型列表
     */
    public Observable<List<Tag>> getFeedTypes() {
        // Same as getFeedTags, except that the school id is sent as a string.
        return RxApi.createApi(mFeedModel.getInitFeedTypes(String.valueOf(UserService.THIS.getCurrentSchoolId())));
    }

    /*
        静默初始化feed允许使用的类型列表
     */
    public void initFeedTypesSilent() {
        getFeedTypes()
                .observeOn(Schedulers.io())
                .subscribe(new DataCallback<List<Tag>>() {
                    @Override
                    public void successful(List<Tag> o, Response response) {
                        // The cast requires the delivered list to be an ArrayList at runtime.
                        UserCache.THIS.updateFeedTypes((ArrayList<Tag>) o);
                    }

                    @Override
                    public void failed(String s, Call<List<Tag>> call) {
                        // After a failed refresh, no feed types remain cached.
                        UserCache.THIS.clearFeedTypes();
                    }
                });
    }


}
