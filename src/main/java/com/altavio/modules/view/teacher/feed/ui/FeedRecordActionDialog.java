/*
 * Shows a light-themed list of actions for one feed record, built from a FeedRecordActionBuilder
 * that carries the context, record, presenter, list position, location, tags, tag nodes and
 * lesson. Edit and Delete appear only when the current profile created the record, and each
 * selection checks ownership again. Edit opens the lesson story editor or the plain record editor
 * with a submit object converted from the record, unless the record has attachments, in which case
 * it shows a toast. Delete asks for confirmation and then hands the record id and position to the
 * presenter.
 */
package com.altavio.modules.view.teacher.feed.ui;

import android.app.Activity;
import android.content.Context;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.altavio.R;
import com.altavio.base.BaseActivity;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.Attachment;
import com.altavio.modules.pojo.Geo;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.TagNode;
import com.altavio.modules.pojo.feed.FeedRecord;
import com.altavio.modules.pojo.lesson.response.Lesson;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.teacher.feed.activity.TeacherFeedAddActivity;
import com.altavio.modules.view.teacher.feed.activity.TeacherLessonStoryAddActivity;
import com.altavio.modules.view.teacher.feed.presenter.FeedPresenter;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.dialog.EtuDialog;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FeedRecordActionDialog {

    private MaterialDialog mMaterialDialog;
    private FeedRecordActionBuilder mBuilder;
    /**
     * Read once when the dialog object is created; record_tagnode_module decides whether an edit
     * carries tags or tag nodes.
     */
    private School.SchoolConfig mSchoolConfig = LetuUtils.getSchoolConfig();

    public FeedRecordActionDialog(FeedRecordActionBuilder builder) {
        this.mBuilder = builder;
    }

    private void dismissDialog() {
        if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
            mMaterialDialog.dismiss();
        }
    }

    public void show() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mBuilder.getContext());
        builder.theme(Theme.LIGHT);
        // The items depend on ownership, so a user who did not create the record gets an empty
        // list.
        builder.items(getItems());
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                // Ownership is checked again at selection time against the cached profile.
                if (!canUpdate()) {
                    return;
                }
                // These positions match the order in which getItems adds Edit (0) and Delete (1).
                switch (position) {
                    case 0:
                        updateNote();
                        break;
                    case 1:
                        showDeleteFeedRecordDialog();
                        break;
                }
            }
        });
        mMaterialDialog = builder.build();
        mMaterialDialog.show();
    }

    private void updateNote() {
        List<Attachment> attachments = mBuilder.getFeedRecord().data.attachments;
        ArrayList<Tag> tagList = null;
        ArrayList<TagNode> tagNodeList = null;
        //有附件限制编辑
        if (attachments != null && !attachments.isEmpty()) {
            // The toast appears only when the context is a BaseActivity; otherwise the tap shows
            // nothing.
            if (mBuilder.getContext() instanceof BaseActivity) {
                ((BaseActivity) mBuilder.getContext()).showToast(mBuilder.getContext().getString(R.string.hint_feed_with_attachment_delete));
            }
            //课堂故事回到课堂故事编辑页面
        } else if (mBuilder.getFeedRecord() != null && mBuilder.getFeedRecord().lesson_id != 0) {
            // Exactly one of tags and tag nodes is passed. For example, with record_tagnode_module
            // true the pair is (null, getTagNodes()); with it false the pair is (mTags, null).
            tagList = mSchoolConfig.record_tagnode_module ? null : mBuilder.mTags;
            tagNodeList = mSchoolConfig.record_tagnode_module ? mBuilder.getTagNodes() : null;
            // The builder's lesson goes along so the story editor opens on that lesson.
            TeacherLessonStoryAddActivity.openLessonStoryEditActivity(mBuilder.getContext(),
                    LetuUtils.convertFeedRecordSubmit(mBuilder.getFeedRecord(), mBuilder.getGeo(), tagList, tagNodeList),
                    mBuilder.mLesson);
        } else {
            tagList = mSchoolConfig.record_tagnode_module ? null : mBuilder.mTags;
            tagNodeList = mSchoolConfig.record_tagnode_module ? mBuilder.getTagNodes() : null;
            TeacherFeedAddActivity.openFeedRecordEditActivity(mBuilder.getContext(),
                    LetuUtils.convertFeedRecordSubmit(mBuilder.getFeedRecord(), mBuilder.getGeo(), tagList, tagNodeList));
        }
    }

    private void showDeleteFeedRecordDialog() {
        // The context is cast to Activity, so this path needs an Activity context.
        EtuDialog.Builder builder = new EtuDialog.Builder((Activity) mBuilder.getContext());
        builder.title(R.string.tip);
        builder.content(R.string.hint_confirm_delete);
        // Delete is the negative button and Cancel the positive one. Only the negative handler
        // does work, and it is shown in the base color.
        builder.negativeText(R.string.delete);
        builder.positiveText(R.string.cancel);
        builder.negativeColor(ContextCompat.getColor(mBuilder.getContext(), R.color.baseColor));
        builder.positiveColor(ContextCompat.getColor(mBuilder.getContext(), R.color.etu_dialog_text_color));
        builder.onNegative(new EtuDialog.EtuDialogButtonClickListener() {
            @Override
            public void onClick(@NotNull AlertDialog dialog, @NotNull View button, @NotNull View contentView) {
                // The id selects the record to delete, and the builder's list position is passed
                // along with it.
                mBuilder.getFeedPresenter().deleteNote(mBuilder.getFeedRecord().id, mBuilder.getPosition());
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private List<String> getItems() {
        List<String> items = new ArrayList<>();
        if (canUpdate()) {
            items.add(0, mBuilder.getContext().getString(R.string.edit));
            items.add(1, mBuilder.getContext().getString(R.string.delete));
        }
        return items;
    }

    private boolean canUpdate() {
        User user = OrgCache.THIS.getMyProfile();
        // Compares the record's creator id with the id of the profile held in OrgCache.
        return mBuilder.getFeedRecord().created_by == user.id;
    }

    /**
     * A fluent holder for everything the dialog reads. Each setter returns this except
     * setTagNodes, which returns void and must be called as a separate statement.
     */
    public static class FeedRecordActionBuilder {
        private Context mContext;
        private FeedRecord mFeedRecord;
        private FeedPresenter mFeedRecordPresenter;
        private Geo mGeo;
        /**
         * The record's index in the list, handed to the presenter on delete.
         */
        private int position;
        private ArrayList<Tag> mTags;
        private ArrayList<TagNode> mTagNodes;
        /**
         * Used only when editing a lesson story.
         */
        private Lesson mLesson;

        public FeedRecordActionBuilder(Context context) {
            this.mContext = context;
        }

        public FeedPresenter getFeedPresenter() {
            return mFeedRecordPresenter;
        }

        public FeedRecordActionBuilder setFeedPresenter(FeedPresenter feedPresenter) {
            mFeedRecordPresenter = feedPresenter;
            return this;
        }

        public Context getContext() {
            return mContext;
        }

        public FeedRecord getFeedRecord() {
            return mFeedRecord;
        }

        public FeedRecordActionBuilder setFeedRecord(FeedRecord feedRecord) {
            mFeedRecord = feedRecord;
            return this;
        }

        public int getPosition() {
            return position;
        }

        public FeedRecordActionBuilder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Geo getGeo() {
            return mGeo;
        }

        public FeedRecordActionBuilder setGeo(Geo geo) {
            mGeo = geo;
            return this;
        }

        public FeedRecordActionBuilder setLesson(Lesson lesson) {
            mLesson = lesson;
            return this;
        }

        public List<Tag> getTags() {
            return mTags;
        }

        public FeedRecordActionBuilder setTags(ArrayList<Tag> tags) {
            mTags = tags;
            return this;
        }

        public ArrayList<TagNode> getTagNodes() {
            return mTagNodes;
        }

        public void setTagNodes(ArrayList<TagNode> tagNodes) {
            mTagNodes = tagNodes;
        }

        public FeedRecordActionDialog build() {
            return new FeedRecordActionDialog(this);
        }
    }
}
