/*
 * Shows a single feed record in detail. onCreateView registers with EventBus and asks
 * FeedPresenter for the record named by the "feed_record_id" extra. The presenter answers through
 * refreshComplete, which builds a FeedAdapter, inflates one item view and draws it through
 * notifyView. User actions from the adapter go to the presenter or to CommentActivity. The
 * presenter's callbacks and the EventBus handlers change mFeed.records and then redraw through
 * notifyView, which copies mFeed.records into mFeedRecords, the list the adapter holds, and binds
 * only the first record. Most callbacks depend on refreshComplete having set mFeed, mFeedAdapter
 * and mViewHolder.
 */
package com.altavio.modules.view.teacher.feed.activity;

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
import com.altavio.modules.network.response.FeedRecordWrapper;
import com.altavio.modules.pojo.Comment;
import com.altavio.modules.pojo.Rating;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.TagNode;
import com.altavio.modules.pojo.feed.Feed;
import com.altavio.modules.pojo.feed.FeedRecord;
import com.altavio.modules.pojo.lesson.ui.LessonPagerItem;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.comment.activity.CommentActivity;
import com.altavio.modules.view.common.slientupload.UploadScheduleEvent;
import com.altavio.modules.view.teacher.feed.adapter.FeedAdapter;
import com.altavio.modules.view.teacher.feed.listener.OnFeedActionListener;
import com.altavio.modules.view.teacher.feed.presenter.FeedPresenter;
import com.altavio.modules.view.teacher.feed.ui.FeedRecordActionDialog;
import com.altavio.modules.view.teacher.feed.ui.IFeedView;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedRecordDetailActivity extends BaseHeadActivity implements IFeedView, OnFeedActionListener {

    FeedPresenter mFeedPresenter;

    int mFeedRecordId;
    /**
     * Filled only by notifyView, with the same record objects held in mFeed.records, so changing
     * an element here also changes it in mFeed.
     */
    List<FeedRecord> mFeedRecords = new ArrayList<>();

    School.SchoolConfig mSchoolConfig;

    Feed mFeed;

    @BindView(R.id.story_detail_rl_content)
    RelativeLayout mContentLayout;

    int mViewType;
    FeedAdapter mFeedAdapter;
    View mContentView;
    BaseViewHolder mViewHolder;


    /**
     * The caller must add a "feed_record_id" extra; without it onCreateView reads 0.
     */
    public static Intent getOpenIntent(Context context) {
        return new Intent(context, FeedRecordDetailActivity.class);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void feedRecordUpdate(EventMessage<FeedRecord> eventMessage) {
        // Replaces the record with the pushed version at its position in mFeed, re-sorts the
        // records and redraws; the position is passed on but notifyItemUpdate redraws everything
        // anyway.
        if ("websocket.feedrecord.update".equals(eventMessage.action)) {
            FeedRecord feedRecord = eventMessage.data;
            int positon = mFeed.getFeedRecordPosition(feedRecord.id);
            mFeed.records.set(positon, feedRecord);
            mFeed.sortRecords();
            hideEmptyFeed();
            notifyItemUpdate(positon);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadStart(UploadScheduleEvent<FeedRecord> eventMessage) {
        if ("feed.upload.start".equals(eventMessage.action)) {
            FeedRecord feedRecord = eventMessage.data;
            // Closes the detail screen once this record starts uploading.
            if (mFeedRecordId == feedRecord.id) {
                finish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadSuccess(UploadScheduleEvent<FeedRecordWrapper> eventMessage) {
        if ("feed.upload.success".equals(eventMessage.action) || "ability.update.feed".equals(eventMessage.action)) {
            FeedRecordWrapper feedRecord = eventMessage.data;
            // Fetching again leads to refreshComplete, which rebuilds the adapter and replaces the
            // item view.
            if (mFeedRecordId == feedRecord.record.id) {
                mFeedPresenter.getFeedRecordById(this, mFeedRecordId);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheRefresh(EventMessage eventMessage) {
        if ("cache.class.refresh".equals(eventMessage.action) || "cache.user.refresh".equals(eventMessage.action)) {
            // The adapter exists only after the first refreshComplete, so a cache refresh that
            // arrives earlier is ignored.
            if (mFeedAdapter != null) {
                mFeedAdapter.notifyDataAll();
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
        // EventBus.register throws if the subscriber is already registered, so any earlier
        // registration is removed first.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);

        mFeedPresenter = new FeedPresenter(this, null);
        initUIShow((ViewGroup) mContentLayout.getParent());
        // The presenter must be created before this fetch because the request goes through it.
        mFeedRecordId = getIntent().getIntExtra("feed_record_id", 0);

        mFeedPresenter.getFeedRecordById(this, mFeedRecordId);

        // Read after the fetch is started; onActions uses it to choose between tag nodes and tags.
        mSchoolConfig = LetuUtils.getSchoolConfig();
    }

    @Override
    public int getLayout() {
        return R.layout.feedrecord_detail_layout;
    }


    @Override
    public void onRating(FeedRecord note, int feedRecordPosition, boolean isRating) {
        mFeedPresenter.ratingSubmit(isRating, note, feedRecordPosition);
    }

    @Override
    public void onComment(FeedRecord note, int feedRecordPosition) {
        // The position and id go through CommentActivity and come back in its result, where
        // onActivityResult passes them to commentSubmit.
        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra("feed_record_position", feedRecordPosition);
        intent.putExtra("feed_record_id", note.id);
        startActivityForResult(intent, C.RequestCode.COMMENT_TEXT, null);
    }

    @Override
    public void onActions(FeedRecord note, int feedRecordPosition) {
        // The dialog gets the record's geo, lesson and tags by looking up the ids stored on the
        // record in the maps that mFeed carries.
        FeedRecordActionDialog.FeedRecordActionBuilder builder = new FeedRecordActionDialog.FeedRecordActionBuilder(this);
        builder.setFeedRecord(note);
        builder.setPosition(feedRecordPosition);
        builder.setFeedPresenter(mFeedPresenter);
        builder.setGeo(mFeed.geos.get(note.data.geo_id));
        if (note.lesson_id != 0) {
            builder.setLesson(mFeed.lessons.get(note.data.lesson_id));
        }
        // Schools using the tag node module get tag nodes, others plain tags
        if (mSchoolConfig.record_tagnode_module) {
            ArrayList<TagNode> tagNodes = new ArrayList<>();
            for (Integer id : note.tag_nodes) {
                tagNodes.add(mFeed.tag_nodes.get(id));
            }
            builder.setTagNodes(tagNodes);
        } else {
            ArrayList<Tag> tags = new ArrayList<>();
            for (Integer id : note.tags) {
                tags.add(mFeed.tags.get(id));
            }
            builder.setTags(tags);
        }
        FeedRecordActionDialog feedRecordActionDialog = builder.build();
        feedRecordActionDialog.show();
    }

    @Override
    public void onCommentActions(FeedRecord feedRecord, int feedRecordPosition, Comment comment, int commentPosotion) {
        showCommentAction(feedRecord, feedRecordPosition, comment, commentPosotion);
    }

    @Override
    public void onTeacherDetail(User teacher) {

    }

    @Override
    public void onTranslate(FeedRecord feedRecord, int position) {
        // A translation already stored on the record is shown again without a new request.
        if (StringUtils.isNotEmpty(feedRecord.data.translate_text)) {
            notifyTextTranslate(feedRecord.data.translate_text, position);
        } else {
            mFeedPresenter.translateText(feedRecord.data.text, position);
        }
    }

    @Override
    public void onViewOriginal(FeedRecord feedRecord, int position) {
        // Only hides the translation; translate_text stays on the record, so the next onTranslate
        // reuses it.
        feedRecord.data.isTranslateTextVisible = false;
        notifyItemUpdate(position);
    }

    @Override
    public void refreshComplete(Feed feed) {
        mFeed = feed;
        // A new adapter is built on each refresh, working over the shared mFeedRecords list that
        // notifyView refills.
        mFeedAdapter = new FeedAdapter(this, mFeedRecords);
        mFeedAdapter.setSource(mFeed);
        mFeedAdapter.setDetailModel(true);
        mFeedAdapter.setOnActionListener(this);
        // The view type comes from the first record; an empty records list throws here.
        mViewType = feed.records.get(0).getItemType();

        // Removes the view from an earlier refresh, for example one triggered by onUploadSuccess,
        // so repeated refreshes do not stack item views.
        if (mContentView != null) {
            mContentLayout.removeView(mContentView);
        }
        mContentView = LayoutInflater.from(this).inflate(mFeedAdapter.getLayoutIdByViewType(mViewType), null);
        mViewHolder = new BaseViewHolder(mContentView);

        // Binds the data before the view is added to the layout.
        notifyView();

        mContentLayout.addView(mContentView);
    }

    @Override
    public void loadMoreComplete(Feed story) {

    }

    @Override
    public void showEmptyFeed() {

    }

    @Override
    public void hideEmptyFeed() {

    }

    @Override
    public void showEmptySchool() {

    }

    @Override
    public void hideEmptySchool() {

    }

    @Override
    public void showEmptySchoolWithApprovalHint() {

    }

    @Override
    public void emptySchoolRefreshComplete(PagingResponse<School> schoolPagingResponse) {

    }

    @Override
    public void stopLoad() {

    }

    @Override
    public void notifyRating(int feedRecordId, int feedRecordPosition, Rating rating, boolean isRating) {
        // The record is read from mFeedRecords, but since it is the same object as in
        // mFeed.records, the change also shows up in mFeed when notifyView copies the list again.
        FeedRecord feedRecord = mFeedRecords.get(feedRecordPosition);

        if (isRating) {
            // Rating adds one to the count and appends the new rating, creating the results list
            // if needed.
            feedRecord.ratings.count++;
            if (feedRecord.ratings.results == null) {
                feedRecord.ratings.results = new ArrayList<>();
            }
            feedRecord.ratings.results.add(rating);
        } else {
            User user = OrgCache.THIS.getMyProfile();
            // Removing a rating takes one off the count and deletes only the first rating made by
            // the current user.
            feedRecord.ratings.count--;
            for (Iterator<Rating> iterator = feedRecord.ratings.results.iterator();
                 iterator.hasNext(); ) {
                if (iterator.next().created_by == user.id) {
                    iterator.remove();
                    break;
                }
            }
        }
        mFeedRecords.set(feedRecordPosition, feedRecord);
        notifyItemUpdate(feedRecordPosition);
    }

    @Override
    public void notifyComment(int feedRecordId, int feedRecordPosition, Comment comment) {
        // Adds one to the comment count and appends the new comment, then re-sorts the records
        // before the redraw, as feedRecordUpdate does.
        FeedRecord feedRecord = mFeed.records.get(feedRecordPosition);
        feedRecord.comments.count++;
        if (feedRecord.comments.results == null) {
            feedRecord.comments.results = new ArrayList<>();
        }
        feedRecord.comments.results.add(comment);
        mFeed.records.set(feedRecordPosition, feedRecord);

        mFeed.sortRecords();

        notifyView();
    }

    @Override
    public void notifyView() {
        // Everything is drawn into the single view holder from refreshComplete, and only record 0
        // is bound, so the position arguments of the notify methods are not used.
        mFeedAdapter.setSource(mFeed);
        mFeedRecords.clear();
        mFeedRecords.addAll(mFeed.records);
        mFeedAdapter.convertView(mViewHolder, mFeed.records.get(0), 0, mViewType);
    }

    @Override
    public void notifyItemUpdate(int positon) {
        notifyView();
    }

    @Override
    public void notifyItemDeleted(int positon) {
        notifyView();
    }

    @Override
    public void notifyLessons(List<LessonPagerItem> lessonPagerItems, int currentPosition) {

    }

    @Override
    public void notifyDeleteFeed(int positon) {
        // When the record is deleted, the screen redraws and then closes.
        notifyView();
        finish();
    }

    @Override
    public void notifyDeleteComment(int notePosition, int commentPosition) {
        FeedRecord feedRecord = mFeed.records.get(notePosition);
        // commentPosition must be a valid index into the record's loaded comment results, or
        // remove throws.
        feedRecord.comments.count--;
        feedRecord.comments.results.remove(commentPosition);
        mFeed.records.set(notePosition, feedRecord);

        notifyView();
    }

    @Override
    public void notifyTextTranslate(String translateText, int position) {
        FeedRecord feedRecord = mFeed.records.get(position);
        // Stores the translation on the record and makes it visible; onViewOriginal hides it
        // again.
        if (feedRecord != null) {
            feedRecord.data.translate_text = translateText;
            feedRecord.data.isTranslateTextVisible = true;
        }
        notifyItemUpdate(position);
    }

    @Override
    public void showCommentAction(final FeedRecord feedRecord, final int feedRecordPosition, final Comment comment, final int commentPosition) {
        final User me = OrgCache.THIS.getMyProfile();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);

        // The dialog has one item, so the clicked position is not checked: the user's own comments
        // can only be deleted and other users' comments can only be replied to.
        if (comment.created_by == me.id) {
            builder.items(getString(R.string.delete));
            builder.itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                    mFeedPresenter.deleteComment(feedRecordPosition, commentPosition, comment.id);
                }
            });
            builder.show();
        } else {
            builder.items(getString(R.string.reply));
            builder.itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                    Intent intent = new Intent(FeedRecordDetailActivity.this, CommentActivity.class);
                    intent.putExtra("feed_record_position", feedRecordPosition);
                    intent.putExtra("feed_record_id", feedRecord.id);
                    // Adding reply_comment_id marks the new comment as a reply; it comes back in
                    // the result read by onActivityResult.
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
                    int feedRecordId = data.getIntExtra("feed_record_id", 0);
                    int feedRecordPosition = data.getIntExtra("feed_record_position", 0);
                    String text = data.getStringExtra("text");
                    // When the result has no reply id this defaults to 0, the same value sent for
                    // a plain comment from onComment.
                    int replyCommentId = data.getIntExtra("reply_comment_id", 0);
                    mFeedPresenter.commentSubmit(feedRecordId, feedRecordPosition, text, replyCommentId);

                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreateView so that events stop reaching the destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
