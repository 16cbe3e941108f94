/*
 * Presenter for the teacher's feed screen: each public method starts one request through a shared
 * service singleton and routes its outcome to callbacks on the IFeedView given at construction.
 * The two refresh methods share a gate: with no current school they only check class invitations
 * to pick an empty state. Otherwise they fetch a notification count, publish it on EventBus,
 * optionally load today's lessons for the pager, and only then request the first page of the feed.
 * Loading indicators opened here (stopLoad, dismissDialog, dismissUIShow) are closed on both the
 * success and failure path of the same request.
 */
package com.altavio.modules.view.teacher.feed.presenter;

import android.content.Context;
import android.util.Pair;

import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.network.param.CommentSubmit;
import com.altavio.modules.network.param.RatingSubmit;
import com.altavio.modules.network.response.FeedRecordWrapper;
import com.altavio.modules.network.response.TranslateTextReaponse;
import com.altavio.modules.pojo.Comment;
import com.altavio.modules.pojo.Rating;
import com.altavio.modules.pojo.feed.Feed;
import com.altavio.modules.pojo.feed.FeedRecord;
import com.altavio.modules.pojo.lesson.response.Lesson;
import com.altavio.modules.pojo.lesson.response.LessonTodayDataResponse;
import com.altavio.modules.pojo.lesson.ui.LessonPagerItem;
import com.altavio.modules.pojo.org.ClassInvitaion;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.pojo.redpoint.RedPoint;
import com.altavio.modules.service.CommentService;
import com.altavio.modules.service.FeedService;
import com.altavio.modules.service.LessonService;
import com.altavio.modules.service.NotificationService;
import com.altavio.modules.service.RatingService;
import com.altavio.modules.service.SchoolService;
import com.altavio.modules.service.TranslateService;
import com.altavio.modules.view.parent.user.ui.IUserView;
import com.altavio.modules.view.teacher.feed.ui.IFeedView;
import com.altavio.utils.LetuUtils;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Keeps no feed data itself; every result is pushed straight to the view, so list positions passed
 * in by the caller are handed back unchanged for the view to locate the item.
 */
public class FeedPresenter {
    /**
     * Target of every callback in this class; it is set once and never cleared, so any request
     * still pending delivers to it whenever it completes.
     */
    private IFeedView mFeedView;
    private FeedService mFeedService;
    private RatingService mRatingService;
    private CommentService mCommentService;
    private TranslateService mTranslateService;
    private SchoolService mSchoolService;
    private IUserView mUserView;

    /**
     * Services come from static THIS and INSTANCE fields, so every presenter shares the same
     * service objects; only the two views differ per instance.
     */
    public FeedPresenter(IFeedView feedView, IUserView userView) {
        mFeedView = feedView;
        mFeedService = FeedService.THIS;
        mRatingService = RatingService.THIS;
        mCommentService = CommentService.THIS;
        mTranslateService = TranslateService.THIS;
        mSchoolService = SchoolService.THIS;
        mUserView = userView;
    }

    /**
     * Requests a further page using the caller's position value, where the refresh paths always
     * pass an empty string, and delivers it through loadMoreComplete rather than refreshComplete.
     */
    public void loadMoreFeeds(Integer classId, String maxPossition) {
        mFeedService
                .getFeed(classId, maxPossition)
                .subscribe(new DataCallback<Feed>() {

                    @Override
                    public void successful(Feed feeds, Response response) {
                        // stopLoad runs in both callbacks so the pull or load-more indicator ends
                        // whether or not the page arrived.
                        mFeedView.stopLoad();
                        mFeedView.loadMoreComplete(feeds);
                    }

                    @Override
                    public void failed(String message, Call<Feed> call) {
                        mFeedView.stopLoad();
                        mFeedView.showToast(message);
                    }
                });
    }

    /**
     * Reloads only the lesson pager, using the same computation that the refresh chains run before
     * loading the feed.
     */
    public void refreshLessons() {
        LessonService.INSTANCE.getTodayLessons().subscribe(new DataCallback<Pair<Response<LessonTodayDataResponse>, List<LessonPagerItem>>>() {
            @Override
            public void successful(Pair<Response<LessonTodayDataResponse>, List<LessonPagerItem>> responseListPair, Response response) {
                Response<LessonTodayDataResponse> data = responseListPair.first;
                // The response's Date header, the server's time of reply, is used as the reference
                // time, so the current lesson is chosen by the server clock rather than the device
                // clock.
                Date courseDate = data.headers().getDate("Date");
                // The position is computed over the body's results list, while the items actually
                // shown come from the pair's second element; the view receives both together.
                int locationPosition = Lesson.Companion.getCurrentLessonPosition(responseListPair.first.body().getResults(), courseDate);
                mFeedView.notifyLessons(responseListPair.second, locationPosition);
            }

            @Override
            public void failed(String message, Call<Pair<Response<LessonTodayDataResponse>, List<LessonPagerItem>>> call) {

            }
        });
    }

    /**
     * classId is final because the anonymous callbacks below capture it; isShowLessonPager is
     * captured too and is never reassigned.
     */
    public void refreshFeed(final Integer classId, boolean isShowLessonPager) {
        // With no current school the feed is not requested at all; the outcome is one of two
        // empty-school views.
        if (UserCache.THIS.isCurrentSchoolEmpty()) {
            mSchoolService.getMyClassInvitations().subscribe(new DataCallback<List<ClassInvitaion>>() {
                @Override
                public void successful(List<ClassInvitaion> data, Response response) {
                    mFeedView.stopLoad();
                    // A non-empty invitation list means the teacher is waiting on approval and
                    // gets the approval hint; null, empty, or a failed request all fall back to
                    // the plain empty-school view.
                    if (data != null && !data.isEmpty()) {
                        mFeedView.showEmptySchoolWithApprovalHint();
                    } else {
                        mFeedView.showEmptySchool();
                    }
                }

                @Override
                public void failed(String message, Call<List<ClassInvitaion>> call) {
                    mFeedView.stopLoad();
                    mFeedView.showEmptySchool();
                }
            });
        } else {
            // The school config decides which notification label is counted: the teacher label
            // with school notifications when that module is on, the label without them otherwise.
            final School.SchoolConfig schoolConfig = LetuUtils.getSchoolConfig();
            // Because the feed request is made inside flatMap, it starts only after the count has
            // been emitted and posted; the count and the feed reach the app by different routes,
            // EventBus and the view respectively.
            NotificationService.THIS
                    .getNotificationCount(schoolConfig.school_notification_module ? NotificationService.THIS.TARGET_LABEL_TEACHER_COUNT : NotificationService.THIS.TARGET_LABEL_TEACHER_COUNT_WITHOUT_SCHOOL, UserCache.THIS.getCurrentSchool())
                    .doOnNext(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer count) throws Exception {
                            // Published under the key notification.add.teacher with the raw count,
                            // for any EventBus subscriber; the view callbacks never see this
                            // value.
                            EventBus.getDefault().post(new EventMessage<Integer>("notification.add.teacher", count));
                        }
                    })
                    .flatMap(new Function<Integer, ObservableSource<Feed>>() {
                        @Override
                        public ObservableSource<Feed> apply(Integer count) throws Exception {
                            // Without the lesson pager the lesson request is skipped and the first
                            // feed page is requested directly.
                            if (!isShowLessonPager) {
                                return mFeedService.getFeed(classId, "");
                            }
                            // Lessons load before the feed: the stream moves to the main thread so
                            // notifyLessons touches the view there, then back to the io scheduler
                            // before the feed request is made.
                            return LessonService.INSTANCE.getTodayLessons()
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnNext(new Consumer<Pair<Response<LessonTodayDataResponse>, List<LessonPagerItem>>>() {
                                        @Override
                                        public void accept(Pair<Response<LessonTodayDataResponse>, List<LessonPagerItem>> data) throws Exception {
                                            Response<LessonTodayDataResponse> dataResponse = data.first;
                                            Date courseDate = dataResponse.headers().getDate("Date");
                                            int locationPosition = Lesson.Companion.getCurrentLessonPosition(data.first.body().getResults(), courseDate);
                                            mFeedView.notifyLessons(data.second, locationPosition);
                                        }
                                    })
                                    .observeOn(Schedulers.io())
                                    .flatMap(new Function<Pair<Response<LessonTodayDataResponse>, List<LessonPagerItem>>, ObservableSource<Feed>>() {
                                        @Override
                                        public ObservableSource<Feed> apply(Pair<Response<LessonTodayDataResponse>, List<LessonPagerItem>> pager)
                                                throws Exception {
                                            // The lesson pair is ignored here; it only orders the
                                            // calls, and the feed is again requested with an empty
                                            // position, the same as the no-pager branch.
                                            return mFeedService.getFeed(classId, "");
                                        }
                                    });
                        }
                    })
                    .subscribe(new DataCallback<Feed>() {

                        @Override
                        public void successful(Feed data, Response response) {
                            // Success hands the first page to refreshComplete, in contrast to
                            // loadMoreComplete used for later pages.
                            mFeedView.stopLoad();
                            mFeedView.refreshComplete(data);
                        }

                        @Override
                        public void failed(String message, Call<Feed> call) {
                            mFeedView.stopLoad();
                            mFeedView.showToast(message);
                        }
                    });
        }
    }


    /**
     * Follows refreshFeed step for step, with two differences: the count comes from a call that
     * ignores the school config and is posted as a red point, and results are moved to the main
     * thread before the callbacks run.
     */
    public void refreshFeedAndLetterRedPoint(final Integer classId, boolean isShowLessonPager) {
        if (UserCache.THIS.isCurrentSchoolEmpty()) {
            mSchoolService.getMyClassInvitations().subscribe(new DataCallback<List<ClassInvitaion>>() {
                @Override
                public void successful(List<ClassInvitaion> data, Response response) {
                    mFeedView.stopLoad();
                    if (data != null && !data.isEmpty()) {
                        mFeedView.showEmptySchoolWithApprovalHint();
                    } else {
                        mFeedView.showEmptySchool();
                    }
                }

                @Override
                public void failed(String message, Call<List<ClassInvitaion>> call) {
                    mFeedView.stopLoad();
                    mFeedView.showEmptySchool();
                }
            });
        } else {
            // This count takes no label or school argument, unlike the count in refreshFeed.
            NotificationService.THIS
                    .getNewNotificationAllCountWithTeacher()
                    .doOnNext(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer count) throws Exception {
                            // Wrapped as a RedPoint keyed teacher_all_notification and posted
                            // under red_point, so subscribers receive the key and count together.
                            RedPoint redPoint = new RedPoint("teacher_all_notification", count);
                            EventBus.getDefault().post(new EventMessage<RedPoint>("red_point", redPoint));
                        }
                    })
                    .flatMap(new Function<Integer, ObservableSource<Feed>>() {
                        @Override
                        public ObservableSource<Feed> apply(Integer count) throws Exception {
                            if (!isShowLessonPager) {
                                return mFeedService.getFeed(classId, "");
                            }
                            return LessonService.INSTANCE.getTodayLessons()
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnNext(new Consumer<Pair<Response<LessonTodayDataResponse>, List<LessonPagerItem>>>() {
                                        @Override
                                        public void accept(Pair<Response<LessonTodayDataResponse>, List<LessonPagerItem>> data) throws Exception {
                                            Response<LessonTodayDataResponse> dataResponse = data.first;
                                            Date courseDate = dataResponse.headers().getDate("Date");
                                            int locationPosition = Lesson.Companion.getCurrentLessonPosition(data.first.body().getResults(), courseDate);
                                            mFeedView.notifyLessons(data.second, locationPosition);
                                        }
                                    })
                                    .observeOn(Schedulers.io())
                                    .flatMap(new Function<Pair<Response<LessonTodayDataResponse>, List<LessonPagerItem>>, ObservableSource<Feed>>() {
                                        @Override
                                        public ObservableSource<Feed> apply(Pair<Response<LessonTodayDataResponse>, List<LessonPagerItem>> pager)
                                                throws Exception {
                                            return mFeedService.getFeed(classId, "");
                                        }
                                    });
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DataCallback<Feed>() {
                        @Override
                        public void successful(Feed data, Response response) {
                            mFeedView.stopLoad();
                            mFeedView.refreshComplete(data);
                        }

                        @Override
                        public void failed(String message, Call<Feed> call) {
                            mFeedView.stopLoad();
                            mFeedView.showToast(message);
                        }
                    });
        }
    }

    /**
     * Builds a thumb-up rating for one feed record: liking record 42 sends rate 1, type thumbup,
     * obj_id "42" and obj_label record; unliking sends the same with rate 0.
     */
    public void ratingSubmit(boolean isLike, final FeedRecord feedRecord, final int elePos) {
        RatingSubmit star = new RatingSubmit();
        star.rate = isLike ? 1 : 0;
        star.type = "thumbup";
        star.obj_id = String.valueOf(feedRecord.id);
        star.obj_label = "record";
        mRatingService.feedSubmitRating(feedRecord.id, star, new DataCallback<Rating>() {
            @Override
            public void successful(Rating data, Response response) {
                // isLike is passed back with the server's Rating so the view knows which direction
                // was applied, and elePos identifies the list item to update.
                mFeedView.notifyRating(feedRecord.id, elePos, data, isLike);
            }

            @Override
            public void failed(String message, Call<Rating> call) {
                mFeedView.showToast(message);
            }
        });
    }

    /**
     * A replyCommentId of 0 marks a top-level comment and leaves reply_comment_id unset; any other
     * value, such as 17, turns the comment into a reply to comment 17.
     */
    public void commentSubmit(final int feedRecordId, final int feedRecordPosition, String content, int replyCommentId) {
        CommentSubmit commentSubmit = new CommentSubmit();
        commentSubmit.content = content;
        commentSubmit.type = "text";
        if (replyCommentId != 0) {
            commentSubmit.reply_comment_id = replyCommentId;
        }
        mCommentService.feedSubmitComment(feedRecordId, commentSubmit, new DataCallback<Comment>() {
            @Override
            public void successful(Comment data, Response response) {
                // The view gets the Comment returned by the server, not the submitted text,
                // together with the record id and list position.
                mFeedView.notifyComment(feedRecordId, feedRecordPosition, data);
            }

            @Override
            public void failed(String message, Call<Comment> call) {
                mFeedView.showToast(message);
            }
        });
    }

    /**
     * A blocking loading dialog is shown before the request and dismissed on both outcomes.
     */
    public void deleteNote(final int noteId, final int position) {
        mFeedView.showLoadingDialog();
        FeedService.THIS
                .deleteFeed(String.valueOf(noteId), new DataCallback<Feed>() {
                    public void successful(Feed data, Response response) {
                        mFeedView.dismissDialog();
                        mFeedView.showToast(MainApplication.getInstance().getResources().getString(R.string.hint_delete_success));
                        // The view removes the item at the caller's position, then the deleted
                        // note's id is posted under feed.deleted for other EventBus subscribers.
                        mFeedView.notifyDeleteFeed(position);
                        EventBus.getDefault().post(new EventMessage<>("feed.deleted", noteId));
                    }

                    public void failed(String message, Call<Feed> call) {
                        mFeedView.dismissDialog();
                        mFeedView.showToast(message);
                    }
                });
    }

    /**
     * commentId identifies the comment to the server; the two positions are only passed back so
     * the view can find the comment inside its record's item.
     */
    public void deleteComment(final int feedRecordPosition, final int commentPosition, final int commentId) {
        mFeedView.showLoadingDialog();
        // On success the view is told which comment to drop only after the server confirms; on
        // failure the list is left untouched and only the message is shown.
        mCommentService.deleteComment(commentId, new DataCallback<String>() {
            @Override
            public void successful(String data, Response response) {
                mFeedView.dismissDialog();
                mFeedView.showToast(MainApplication.getInstance().getResources().getString(R.string.hint_delete_success));
                mFeedView.notifyDeleteComment(feedRecordPosition, commentPosition);
            }

            @Override
            public void failed(String message, Call<String> call) {
                mFeedView.dismissDialog();
                mFeedView.showToast(message);

            }
        });
    }

    /**
     * The target language is the device's default Locale language code, for example en or fr, so
     * text is translated into the user's own language.
     */
    public void translateText(String content, final int feedRecordPosition) {
        mFeedView.showLoadingDialog();
        String language = Locale.getDefault().getLanguage();
        mTranslateService.translateText(content, language).subscribe(new DataCallback<TranslateTextReaponse>() {
            @Override
            public void successful(TranslateTextReaponse translateTextReaponse, Response response) {
                mFeedView.dismissDialog();
                // The translated text is returned with the record position so the view can attach
                // it to the right item.
                mFeedView.notifyTextTranslate(translateTextReaponse.content, feedRecordPosition);
            }

            @Override
            public void failed(String message, Call<TranslateTextReaponse> call) {
                mFeedView.dismissDialog();
                mFeedView.showToast(message);
            }
        });
    }

    /**
     * Fetches one record and rebuilds it as a single-record Feed, so the view displays it through
     * the same refreshComplete path as a normal refresh.
     */
    public void getFeedRecordById(Context context, int feedRecordId) {
        // This path uses the full-screen loading state rather than the dialog; failure switches to
        // an error screen with the message instead of a toast.
        mFeedView.showUILoading();
        FeedService.THIS.getFeedById(feedRecordId, new DataCallback<FeedRecordWrapper>() {
            @Override
            public void successful(FeedRecordWrapper note, Response response) {
                mFeedView.dismissUIShow();
                Feed feed = new Feed();
                // The wrapper's lookup maps are copied into the new Feed so the record is
                // delivered with the same companion data a feed page carries.
                feed.types.putAll(note.types);
                feed.tag_nodes.putAll(note.tag_nodes);
                feed.tags.putAll(note.tags);
                // The wrapper holds a single geo object, so it is stored in the map under its own
                // id.
                feed.geos.put(note.geo.id, note.geo);
                feed.records.add(note.record);
                feed.medias.putAll(note.medias);
                // A lesson_id of 0 means the record has no lesson, and nothing is added to the
                // lessons map in that case.
                if (note.record.lesson_id != 0) {
                    feed.lessons.put(note.record.lesson_id, note.lesson);
                }
                // Records are sorted the same way as for any Feed before delivery, though here the
                // list holds a single record.
                feed.sortRecords();
                // stopLoad runs before refreshComplete so any pull-to-refresh indicator ends when
                // the record appears.
                mFeedView.stopLoad();
                mFeedView.refreshComplete(feed);
            }

            @Override
            public void failed(String message, Call<FeedRecordWrapper> call) {
                mFeedView.showErrorUIShow(message);
            }
        });
    }

    /**
     * Used from the empty-school state: loads the school list behind a loading dialog and passes
     * the paged response to the view unchanged.
     */
    public void emptySchoolRefresh() {
        mFeedView.showLoadingDialog();
        mSchoolService.getSchoolList().subscribe(new DataCallback<PagingResponse<School>>() {
            @Override
            public void successful(PagingResponse<School> data, Response response) {
                mFeedView.dismissDialog();
                mFeedView.emptySchoolRefreshComplete(data);
            }

            @Override
            public void failed(String message, Call<PagingResponse<School>> call) {
                mFeedView.dismissDialog();
                mFeedView.showToast(message);
            }
        });
    }
}
