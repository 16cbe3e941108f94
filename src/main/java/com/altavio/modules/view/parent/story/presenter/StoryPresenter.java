/*
 * Drives the story feed screen by turning view requests into service calls and reporting each
 * result back through the story view. Refresh methods ask for the first page with an empty paging
 * marker; load-more methods pass the marker from the last page. Both stop the loading indicator
 * before handing over data or an error toast. Rating, commenting, deleting and translating each
 * send one request and then tell the view which note or comment position changed. The view's list
 * must therefore still hold those positions when the reply arrives.
 */
package com.altavio.modules.view.parent.story.presenter;

import android.content.Context;

import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.SchoolCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.network.param.CommentSubmit;
import com.altavio.modules.network.param.RatingSubmit;
import com.altavio.modules.network.response.NoteWrapper;
import com.altavio.modules.network.response.TranslateTextReaponse;
import com.altavio.modules.pojo.Comment;
import com.altavio.modules.pojo.Note;
import com.altavio.modules.pojo.Rating;
import com.altavio.modules.pojo.Story;
import com.altavio.modules.pojo.org.ClassInvitaion;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.pojo.org.SchoolData;
import com.altavio.modules.service.CommentService;
import com.altavio.modules.service.RatingService;
import com.altavio.modules.service.SchoolService;
import com.altavio.modules.service.StoryService;
import com.altavio.modules.service.TranslateService;
import com.altavio.modules.view.parent.story.ui.IStoryView;
import com.altavio.modules.view.parent.user.ui.IUserView;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class StoryPresenter {
    private IStoryView mStoryView;
    private IUserView mUserView;
    private StoryService mStoryService;
    private RatingService mRatingService;
    private CommentService mCommentService;
    private TranslateService mTranslateService;
    private SchoolService mSchoolService;


    /**
     * Services come from their shared singleton instances, so every presenter talks to the same
     * service objects.
     */
    public StoryPresenter(IStoryView storyView, IUserView userView) {
        this.mStoryView = storyView;
        this.mStoryService = StoryService.THIS;
        this.mRatingService = RatingService.THIS;
        this.mCommentService = CommentService.THIS;
        this.mTranslateService = TranslateService.THIS;
        this.mSchoolService = SchoolService.THIS;
        this.mUserView = userView;
    }

    /**
     * 家长端加载更多
     *
     * @param context
     * @param maxPosition
     * @param classIds
     * @param selectChild
     * @param selectNoteTypes
     */
    public void loadMoreParentStories(Context context, String maxPosition, List<Integer> classIds, String selectChild, String selectNoteTypes) {
        // maxPosition is the paging marker from the last loaded page; refreshParentStories passes
        // an empty string in its place to get the first page. On success the page is handed to
        // loadMoreComplete to be appended, not to refreshComplete.
        mStoryService.getParentStory(context, 0, maxPosition, classIds, selectChild, selectNoteTypes, new DataCallback<Story>() {
            @Override
            public void successful(Story data, Response response) {
                mStoryView.stopLoad();
                mStoryView.loadMoreComplete(data);
            }

            @Override
            public void failed(String error, Call<Story> call) {
                mStoryView.stopLoad();
                mStoryView.showToast(error);
            }
        });
    }

    /**
     * 教师端加载更多
     *
     * @param context
     * @param schoolId
     * @param maxPosition
     * @param notTypes
     * @param source
     * @param geoId
     */
    public void loadMoreStudentStories(Context context, List<Integer> schoolId, String maxPosition, int source, Integer notTypes, Integer geoId) {
        // This service returns an observable that is subscribed directly with the callback. The
        // arguments are reordered for the call: source comes before the marker and the school ids
        // after it.
        this.mStoryService.getStudentStory(context, source, maxPosition, schoolId, notTypes, geoId).subscribe(new DataCallback<Story>() {
            @Override
            public void successful(Story data, Response response) {
                mStoryView.stopLoad();
                mStoryView.loadMoreComplete(data);
            }

            @Override
            public void failed(String error, Call<Story> call) {
                mStoryView.stopLoad();
                mStoryView.showToast(error);
            }
        });
    }

    /**
     * 加载家长阅读记录
     *
     * @param context
     * @param maxPosition
     * @param classIds
     */
    public void loadMoreParentReadRecord(Context context, String maxPosition, List<Integer> classIds) {
        // An empty class list falls back to the user's relation ids from the org cache. A null
        // list is not handled and would throw here.
        if (classIds.isEmpty()) {
            classIds = OrgCache.THIS.getUserRelationIds();
        }
        mStoryService.getParentReadRecord(context, 0, maxPosition, classIds, new DataCallback<Story>() {
            @Override
            public void successful(Story data, Response response) {
                mStoryView.stopLoad();
                mStoryView.loadMoreComplete(data);
            }

            @Override
            public void failed(String error, Call<Story> call) {
                mStoryView.stopLoad();
                mStoryView.showToast(error);
            }
        });
    }

    public void getBehaviorByNoteId(Context context, int noteId) {
        // Uses the full-screen loading state rather than the dialog, and on failure shows an error
        // state instead of a toast.
        mStoryView.showUILoading();
        StoryService.THIS.getNoteById(noteId, new DataCallback<NoteWrapper>() {
            @Override
            public void successful(NoteWrapper data, Response response) {
                mStoryView.dismissUIShow();
                // Wraps the single returned note in a one-note Story, so the view renders it
                // through the same refreshComplete path as a feed page.
                Story story = new Story();
                story.behaviors.add(data.behavior);
                // data.geo is read without a null check, so the response must include a geo for
                // this call to succeed.
                story.geos.put(data.geo.id, data.geo);
                story.tags.putAll(data.tags);
                story.medias = data.medias;
                story.books.putAll(data.books);

                // A lesson_id of 0 adds no lesson. A school is likewise skipped when it is null or
                // its id is 0.
                if (data.behavior.lesson_id != 0) {
                    story.lessons.put(data.behavior.lesson_id, data.lesson);
                }
                if (data.school != null && data.school.id != 0) {
                    // Schools are keyed by their id converted to a string, while lessons and geos
                    // use the id as is.
                    story.schools.put(String.valueOf(data.school.id), data.school);
                }
                // Sorting runs after every map is filled and before the view receives the story.
                story.sortBehaviors();
                mStoryView.refreshComplete(story);
            }

            @Override
            public void failed(String error, Call<NoteWrapper> call) {
                mStoryView.showErrorUIShow(error);
            }
        });
    }

    /**
     * 教师端刷新动态
     */
    public void refreshStudentStories(Context context, List<Integer> classIds, int source, Integer notTypes, Integer geoId) {
        // Without a current school no feed can load, so pending class invitations pick which empty
        // state to show. A non-empty list shows the awaiting-approval hint; an empty list, a null
        // list or a failed request shows the plain empty-school state.
        if (UserCache.THIS.isCurrentSchoolEmpty()) {
            mSchoolService.getMyClassInvitations().subscribe(new DataCallback<List<ClassInvitaion>>() {
                @Override
                public void successful(List<ClassInvitaion> data, Response response) {
                    mStoryView.stopLoad();
                    if (data != null && !data.isEmpty()) {
                        mStoryView.showEmptySchoolWithApprovalHint();
                    } else {
                        mStoryView.showEmptySchool();
                    }
                }

                @Override
                public void failed(String error, Call<List<ClassInvitaion>> call) {
                    mStoryView.stopLoad();
                    mStoryView.showEmptySchool();
                }
            });
            return;
        }

        // One callback serves both request paths below. A count of 0 shows the empty-story state,
        // and any other count replaces the list through refreshComplete.
        DataCallback<Story> callback = new DataCallback<Story>() {
            @Override
            public void successful(Story data, Response response) {
                if (data.count == 0) {
                    mStoryView.stopLoad();
                    mStoryView.showEmptyStory();
                } else {
                    mStoryView.stopLoad();
                    mStoryView.refreshComplete(data);
                }
            }

            @Override
            public void failed(String error, Call<Story> call) {
                mStoryView.stopLoad();
                mStoryView.showToast(error);
            }
        };

        // When the school cache has no classes, school members are fetched first. flatMap ignores
        // the returned SchoolData and only chains the story request after that call completes.
        if (!SchoolCache.INSTANCE.hasClasses()) {
            SchoolService.THIS.getSchoolMembers()
                    .flatMap(new Function<SchoolData, ObservableSource<Story>>() {
                        @Override
                        public ObservableSource<Story> apply(SchoolData schoolData) throws Exception {
                            return mStoryService.getStudentStory(context, source, "", classIds, notTypes, geoId);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callback);
        } else {
            // When classes are already cached, the member request is skipped and the stories are
            // fetched directly, again with an empty marker for the first page.
            mStoryService.getStudentStory(context, source, "", classIds, notTypes, geoId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callback);
        }
    }

    /**
     * 刷新家长端家庭动态
     *
     * @param context
     * @param classIds
     * @param selectChild
     * @param selectNoteTypes
     */
    public void refreshParentStories(Context context, List<Integer> classIds, String selectChild, String selectNoteTypes) {
        // An empty marker asks for the first page, and the result replaces the list instead of
        // being appended.
        mStoryService.getParentStory(context, 0, "", classIds, selectChild, selectNoteTypes, new DataCallback<Story>() {
            @Override
            public void successful(Story data, Response response) {
                mStoryView.stopLoad();
                mStoryView.refreshComplete(data);
            }

            @Override
            public void failed(String error, Call<Story> call) {
                mStoryView.stopLoad();
                mStoryView.showToast(error);
            }
        });
    }

    public void refreshParentReadRecord(Context context, List<Integer> classIds) {
        // Unlike loadMoreParentReadRecord, this passes classIds through as given, even when the
        // list is empty.
        mStoryService.getParentReadRecord(context, 0, "", classIds, new DataCallback<Story>() {
            @Override
            public void successful(Story data, Response response) {
                mStoryView.stopLoad();
                mStoryView.refreshComplete(data);
            }

            @Override
            public void failed(String error, Call<Story> call) {
                mStoryView.stopLoad();
                mStoryView.showToast(error);
            }
        });
    }

    public void ratingSubmit(boolean isRating, Note note, final int notePosition) {
        RatingSubmit rate = new RatingSubmit();
        // The flag is sent as 1 for rating and 0 for removing a rating. The same flag is passed
        // back to the view together with the rating the server returns.
        rate.rate = isRating ? 1 : 0;
        mRatingService.storySubmitRating(note.id, rate, new DataCallback<Rating>() {
            @Override
            public void successful(Rating rating, Response response) {
                // The view gets both the note id and its list position, so it can update the right
                // row.
                mStoryView.notifyRating(note.id, notePosition, rating, isRating);
            }

            @Override
            public void failed(String error, Call<Rating> call) {
                mStoryView.showToast(error);
            }
        });
    }

    /**
     * 提交评论
     *
     * @param notePosition
     * @param commentContent
     * @param parentId
     */
    public void commentSubmit(final int noteId, final int notePosition, String commentContent, int parentId) {
        final CommentSubmit comment = new CommentSubmit();
        comment.content = commentContent;
        comment.type = "text";
        // A parentId of 0 means a top-level comment, so reply_comment_id stays unset; any other
        // value marks the comment as a reply to that id.
        if (parentId != 0) {
            comment.reply_comment_id = parentId;
        }

        mCommentService.storySubmitComment(noteId, comment, new DataCallback<com.altavio.modules.pojo.Comment>() {
            @Override
            public void successful(com.altavio.modules.pojo.Comment data, Response response) {
                // The comment object returned by the server, not the submitted content, is handed
                // to the view for the note at notePosition.
                mStoryView.notifyComment(noteId, notePosition, data);
            }

            @Override
            public void failed(String error, Call<com.altavio.modules.pojo.Comment> call) {
                mStoryView.showToast(error);
            }
        });
    }

    public void deleteNote(final int noteId, final int position) {
        mStoryView.showLoadingDialog();
        // This service takes the note id as a string.
        StoryService.THIS.deleteNote(String.valueOf(noteId), new DataCallback<Note>() {
            @Override
            public void successful(Note data, Response response) {
                mStoryView.dismissDialog();
                String message = MainApplication.getInstance().getString(R.string.hint_delete_success);
                mStoryView.showToast(message);
                // The row is removed by position first. Then a bus event keyed
                // "story.delete.story" with the note id goes out to any subscribers.
                mStoryView.notifyDeleteNote(position);
                EventBus.getDefault().post(new EventMessage<>("story.delete.story", noteId));
            }

            @Override
            public void failed(String error, Call<Note> call) {
                mStoryView.dismissDialog();
                mStoryView.showToast(error);
            }
        });
    }

    public void deleteComment(final int notePosition, final int commentPosition, int commentId) {
        mStoryView.showLoadingDialog();
        // Only commentId goes to the server; the view is updated using the two positions alone.
        mCommentService.deleteComment(commentId, new DataCallback<String>() {
            @Override
            public void successful(String data, Response response) {
                mStoryView.dismissDialog();
                String message = MainApplication.getInstance().getString(R.string.hint_delete_success);
                mStoryView.showToast(message);
                mStoryView.notifyDeleteComment(notePosition, commentPosition);
            }

            @Override
            public void failed(String error, Call<String> call) {
                mStoryView.dismissDialog();
                mStoryView.showToast(error);
            }
        });
    }

    public void translateText(String original, final int feedRecordPosition) {
        mStoryView.showLoadingDialog();
        // The target language is the device locale's language code, for example "en" for an
        // English locale.
        mTranslateService.translateText(original, Locale.getDefault().getLanguage()).subscribe(new DataCallback<TranslateTextReaponse>() {
            @Override
            public void successful(TranslateTextReaponse data, Response response) {
                mStoryView.dismissDialog();
                // The translated text goes back with the position of the record that asked, so the
                // view can place it on the right row.
                mStoryView.notifyTextTranslate(data.content, feedRecordPosition);
            }

            @Override
            public void failed(String error, Call<TranslateTextReaponse> call) {
                mStoryView.dismissDialog();
                mStoryView.showToast(error);
            }
        });
    }

    public void emptySchoolRefresh() {
        mStoryView.showLoadingDialog();
        // Fetches the school list for the empty-school screen, behind the loading dialog. The
        // paged response goes to the view unchanged.
        mSchoolService.getSchoolList().subscribe(new DataCallback<PagingResponse<School>>() {
            @Override
            public void successful(PagingResponse<School> data, Response response) {
                mStoryView.dismissDialog();
                mStoryView.emptySchoolRefreshComplete(data);
            }

            @Override
            public void failed(String error, Call<PagingResponse<School>> call) {
                mStoryView.dismissDialog();
                mStoryView.showToast(error);
            }
        });
    }
}
