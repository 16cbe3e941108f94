/*
 * Shows a single story entry in detail and keeps it current as it changes. onCreateView registers
 * with EventBus, creates a StoryPresenter, reads the note_id and is_read_record extras and asks
 * the presenter for that entry. The presenter answers through refreshComplete, which stores the
 * Story, builds a StoryAdapter in detail mode, inflates the layout for the first behavior's view
 * type and binds it through one BaseViewHolder. Later changes such as ratings, comments,
 * deletions, translations, socket updates and cache refreshes edit mStory.behaviors in place,
 * re-sort them and call notifyView, which re-renders only the first behavior into that same
 * holder. mStory stays null until refreshComplete; noteUpdate and onCacheRefresh return early
 * while it is null.
 */
package com.altavio.modules.view.parent.story.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.common.EventMessage;
import com.altavio.constant.C;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.network.response.NoteWrapper;
import com.altavio.modules.pojo.Comment;
import com.altavio.modules.pojo.Note;
import com.altavio.modules.pojo.Rating;
import com.altavio.modules.pojo.Story;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.comment.activity.CommentActivity;
import com.altavio.modules.view.common.slientupload.UploadScheduleEvent;
import com.altavio.modules.view.parent.story.adapter.StoryAdapter;
import com.altavio.modules.view.parent.story.listener.OnStoryActionListener;
import com.altavio.modules.view.parent.story.presenter.StoryPresenter;
import com.altavio.modules.view.parent.story.ui.IStoryView;
import com.altavio.modules.view.parent.story.ui.NoteActionDialog;
import com.altavio.utils.GsonHelper;
import com.altavio.utils.StringUtils;
import com.altavio.utils.ToastUtils;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StoryDetailActivity extends BaseHeadActivity implements IStoryView, OnStoryActionListener {

    /**
     * Container that receives the inflated content view; refreshComplete swaps its child.
     */
    @BindView(R.id.story_detail_rl_content)
    RelativeLayout mContentLayout;

    StoryPresenter mStoryPresenter;

    Story mStory;
    /**
     * The same list object is handed to the adapter, and notifyView refills it in place so the
     * adapter always sees the current behaviors.
     */
    List<Note> mNotes = new ArrayList<>();

    StoryAdapter mStoryAdapter;
    /**
     * Replaced on each refreshComplete together with mContentView.
     */
    BaseViewHolder mViewHolder;

    View mContentView;

    /**
     * Taken from the note_id extra, 0 when absent, and compared with upload events to decide
     * whether they concern this screen.
     */
    int mStoryId;
    int mViewType;
    private boolean mIsReadRecord;

    /**
     * Sets no extras; the caller must add note_id and may add is_read_record.
     */
    public static Intent getOpenIntent(Context context) {
        return new Intent(context, StoryDetailActivity.class);
    }

    @Override
    public void showEmptyStory() {

    }

    @Override
    public void hideEmptyStory() {

    }

    @Override
    public void showEmptySchool() {

    }

    @Override
    public void showEmptySchoolWithApprovalHint() {

    }

    @Override
    public void emptySchoolRefreshComplete(PagingResponse<School> schoolPagingResponse) {

    }

    @Override
    public void hideEmptySchool() {

    }

    @Override
    public void showEmptyChildren() {

    }

    @Override
    public void stopLoad() {

    }

    /**
     * Acts only on "websocket.note.update"; the note is replaced at the position found by its id,
     * and a negative position means it is not part of this story, so it is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void noteUpdate(EventMessage<Note> eventMessage) {

        if ("websocket.note.update".equals(eventMessage.action)) {
            Note note = eventMessage.data;
            if (null == mStory) {
                return;
            }
            int position = mStory.getNotePositionById(note.id);
            if (position < 0) {
                return;
            }

            mStory.behaviors.set(position, note);
            mStory.sortBehaviors();
            hideEmptyStory();

            notifyView();
        }

    }

    /**
     * Closes the screen when an upload starts for the note being shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadStart(UploadScheduleEvent<Note> eventMessage) {
        if ("story.upload.start".equals(eventMessage.action)) {
            Note note = eventMessage.data;

            if (mStoryId == note.id)
                finish();
        }
    }

    /**
     * After a successful upload of this note the entry is fetched again, and the answer comes back
     * through refreshComplete, which rebuilds the content view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadSuccess(UploadScheduleEvent<NoteWrapper> eventMessage) {

        if ("story.upload.success".equals(eventMessage.action)) {
            NoteWrapper wrapper = eventMessage.data;
            if (mStoryId == wrapper.behavior.id)
                mStoryPresenter.getBehaviorByNoteId(this, mStoryId);
        }

    }

    /**
     * Class or user cache refreshes make the adapter reload its cached data before re-rendering.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheRefresh(EventMessage eventMessage) {

        if ("cache.class.refresh".equals(eventMessage.action) ||
                "cache.user.refresh".equals(eventMessage.action)) {
            if (null != mStory) {
                mStoryAdapter.initCache();
                notifyView();
            }
        }
    }

    @Override
    public int getHeadTitle() {
        return R.string.story_detail;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolBar) {

        // EventBus throws if a subscriber registers twice, so any earlier registration is dropped
        // first.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        EventBus.getDefault().register(this);
        mStoryPresenter = new StoryPresenter(this, null);

        initUIShow((ViewGroup) mContentLayout.getParent());
        mStoryId = getIntent().getIntExtra("note_id", 0);
        mIsReadRecord = getIntent().getBooleanExtra("is_read_record", false);
        handleToolBar(toolBar);
        mStoryPresenter.getBehaviorByNoteId(this, mStoryId);
    }

    private void handleToolBar(Toolbar toolBar) {
        // Called again from refreshComplete once the loaded entry reports whether it has read
        // records.
        toolBar.setTitle(mIsReadRecord ? R.string.title_read_record : R.string.story_detail);
    }

    @Override
    public int getLayout() {
        return R.layout.story_detail_layout;
    }

    @Override
    public void onRating(Note note, int notePosition, boolean isRating) {
        mStoryPresenter.ratingSubmit(isRating, note, notePosition);
    }

    @Override
    public void onComment(Note note, int notePosition) {
        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra("note_id", note.id);
        intent.putExtra("note_position", notePosition);
        // Request code COMMENT_TEXT is shared by new comments and replies. onActivityResult submits both.
        startActivityForResult(intent, C.RequestCode.COMMENT_TEXT, null);
    }

    /**
     * The geo is looked up in mStory.geos by the note's geo_id, so mStory must already be loaded.
     */
    @Override
    public void onActions(Note note, int position) {
        NoteActionDialog.NoteActionBuilder builder = new NoteActionDialog.NoteActionBuilder(this);
        builder.setNote(note);
        builder.setPosition(position);
        builder.setStoryPresenter(mStoryPresenter);
        builder.setGeo(mStory.geos.get(note.geo_id));
        builder.setStory(mStory);

        ArrayList<Tag> tags = new ArrayList<>();
        for (Integer id : note.tags) {
            tags.add(mStory.tags.get(id));
        }

        builder.build().show();
    }

    @Override
    public void onCommentActions(Note note, int notePosition, Comment comment, int commentPosition) {

        showCommentAction(note, notePosition, comment, commentPosition);
    }

    /**
     * A translation already stored on the note is reused; otherwise the presenter is asked, and
     * notifyTextTranslate stores and shows the result.
     */
    @Override
    public void onTranslate(Note note, int notePosition) {
        if (StringUtils.isNotEmpty(note.translate_text)) {
            notifyTextTranslate(note.translate_text, notePosition);
        } else {
            mStoryPresenter.translateText(note.text, notePosition);
        }
    }

    @Override
    public void onViewOriginal(Note note, int notePosition) {

        // Only visibility is switched off; translate_text is kept so a later translate call reuses
        // it without asking the presenter again.
        note.isTranslateTextVisible = false;
        notifyItemUpdate(notePosition);
    }

    @Override
    public void refreshComplete(Story story) {

        // The first behavior is the entry shown; if it has been deleted (non-zero deleted_by) a
        // toast is shown and the screen closes.
        if (null != story.behaviors.get(0)) {
            if (0 != story.behaviors.get(0).deleted_by) {
                ToastUtils.showToast(this, getString(R.string.story_has_been_delete));
                finish();
            }
            mIsReadRecord = story.behaviors.get(0).hasReadRecords();
            handleToolBar(getToolbar());
        }

        mStory = story;

        mStoryAdapter = new StoryAdapter(this, mNotes);
        mStoryAdapter.setDetailModel(true);
        mStoryAdapter.setOnActionListener(this);
        mStoryAdapter.setSource(mStory);

        Logger.json(GsonHelper.THIS.getGson().toJson(mStory));

        mViewType = story.behaviors.get(0).getItemType();
        // The previous content view is removed so repeated refreshes do not stack views in the
        // container.
        if (null != mContentView) {
            mContentLayout.removeView(mContentView);
        }
        mContentView = LayoutInflater.from(this).inflate(mStoryAdapter.getLayoutIdByViewType(mViewType), null);
        mViewHolder = new BaseViewHolder(mContentView);

        // Binding happens before addView, so the view is filled in before it is attached.
        notifyView();

        mContentLayout.addView(mContentView);
    }

    @Override
    public void loadMoreComplete(Story story) {

    }

    /**
     * isRating false removes a rating: the count drops (3 becomes 2) and the first result created
     * by the current user is removed; true increments the count and appends the new rating,
     * creating the list if it is null.
     */
    @Override
    public void notifyRating(int noteId, int notePosition, Rating rating, boolean isRating) {

        Note note = mStory.behaviors.get(notePosition);



        if (!isRating) {

            User user = OrgCache.THIS.getMyProfile();

            note.ratings.count--;

            for (Rating r : note.ratings.results) {
                if (r.created_by == user.id) {
                    note.ratings.results.remove(r);
                    break;
                }
            }

        } else {

            note.ratings.count++;
            if (null == note.ratings.results) {
                note.ratings.results = new ArrayList<>();
            }

            note.ratings.results.add(rating);
        }

        mStory.behaviors.set(notePosition, note);
        mStory.sortBehaviors();
        notifyView();
    }

    /**
     * Increments the comment count and appends the comment, creating the results list if it is
     * null, then re-sorts and re-renders.
     */
    @Override
    public void notifyComment(int noteId, int notePosition, Comment comment) {

        Note note = mStory.behaviors.get(notePosition);
        note.comments.count++;

        if (null == note.comments.results) {
            note.comments.results = new ArrayList<>();
        }
        note.comments.results.add(comment);
        mStory.behaviors.set(notePosition, note);
        mStory.sortBehaviors();
        notifyView();
    }

    /**
     * Only index 0 is rendered, with the view type chosen in refreshComplete; mViewHolder and
     * mStory must already be set.
     */
    @Override
    public void notifyView() {
        mStoryAdapter.setSource(mStory);
        mNotes.clear();
        mNotes.addAll(mStory.behaviors);
        mStoryAdapter.convertView(mViewHolder, mStory.behaviors.get(0), 0, mViewType);
    }

    /**
     * The screen shows one item, so the position is ignored and the whole view is rebuilt.
     */
    @Override
    public void notifyItemUpdate(int position) {

        notifyView();
    }

    @Override
    public void notifyItemDeleted(int position) {

        notifyView();
    }

    /**
     * The view is refreshed and then the screen closes, because the entry it showed is gone.
     */
    @Override
    public void notifyDeleteNote(int position) {
        notifyView();
        finish();
    }

    /**
     * commentPosition is an index into results, so the int overload of remove deletes by position.
     */
    @Override
    public void notifyDeleteComment(int notePosition, int commentPosition) {

        Note note = mStory.behaviors.get(notePosition);

        note.comments.count--;
        note.comments.results.remove(commentPosition);

        mStory.behaviors.set(notePosition, note);
        mStory.sortBehaviors();

        notifyView();
    }

    @Override
    public void notifyTextTranslate(String newText, int positon) {

        // The view is refreshed even when no note is found at that position.
        Note note = mStory.behaviors.get(positon);

        if (null != note) {
            note.translate_text = newText;
            note.isTranslateTextVisible = true;
        }

        notifyItemUpdate(positon);
    }

    /**
     * The user's own comments offer Delete; others offer Reply, which opens CommentActivity with
     * reply_comment_id. Each dialog has a single item, so the selected position is not checked.
     */
    @Override
    public void showCommentAction(final Note note, final int notePosition, final Comment comment, final int commentPosition) {

        User me = OrgCache.THIS.getMyProfile();

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);

        if (comment.created_by == me.id) {
            builder.items(new CharSequence[]{getString(R.string.delete)});
            builder.itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                    mStoryPresenter.deleteComment(notePosition, commentPosition, comment.id);
                }
            });
            builder.show();
        } else {
            builder.items(new CharSequence[]{getString(R.string.reply)});
            builder.itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                    Intent intent = new Intent(StoryDetailActivity.this, CommentActivity.class);
                    intent.putExtra("note_id", note.id);
                    intent.putExtra("note_position", notePosition);
                    intent.putExtra("reply_comment_id", comment.id);
                    startActivityForResult(intent, C.RequestCode.COMMENT_TEXT, null);
                }
            });
            builder.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case C.RequestCode.COMMENT_TEXT:
                if (resultCode == RESULT_OK && data != null) {
                    int noteId = data.getIntExtra("note_id", 0);
                    int notePosition = data.getIntExtra("note_position", 0);
                    String text = data.getStringExtra("text");
                    // A missing reply id reads as 0, which is how a new comment is told apart from
                    // a reply.
                    int replyCommentId = data.getIntExtra("reply_comment_id", 0);

                    mStoryPresenter.commentSubmit(noteId, notePosition, text, replyCommentId);
                }
                break;
        }
    }

    /**
     * Unregistering here stops the bus from delivering events to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
