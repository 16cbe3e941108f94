/*
 * Builds and shows the list menu for one feed note and dispatches the chosen row.
 * NoteActionBuilder collects the context, note, story, presenter, geo, tags and list position.
 * show() asks getItems() for the rows, which also caches whether sharing is allowed, and the
 * selection callback re-checks ownership to pick the same branch. The note's creator sees edit,
 * share and delete; others see share when the note involves one of their children, otherwise
 * report. The builder is read only when actions run, so its values must stay valid until the
 * dialog is done.
 */
package com.altavio.modules.view.parent.story.ui;

import android.app.Activity;
import android.content.Context;
import androidx.fragment.app.FragmentActivity;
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
import com.altavio.modules.pojo.Note;
import com.altavio.modules.pojo.Story;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.book.Book;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.shared.BottomSheetFragment;
import com.altavio.modules.view.common.shared.ShareData;
import com.altavio.modules.view.parent.story.activity.StoryAddActivity;
import com.altavio.modules.view.parent.story.presenter.StoryPresenter;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;
import com.altavio.utils.ToastUtils;
import com.altavio.utils.UmengUtils;
import com.altavio.utils.UrlUtils;
import com.altavio.utils.dialog.EtuDialog;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 此类用于 长按/操作 note 时 出现的 popup  dialog
 */

public class NoteActionDialog {

    /**
     * Holds every input for the actions; the dialog keeps this reference rather than copying the
     * values out.
     */
    private NoteActionBuilder mBuilder;
    /**
     * Assigned by show() each time it runs, so a repeated show() replaces the reference with a new
     * dialog.
     */
    private MaterialDialog mMaterialDialog;
    /**
     * Cached by getItems() so the click callback uses the same answer that decided which rows were
     * listed.
     */
    private boolean canShare;

    public NoteActionDialog(NoteActionBuilder mBuilder) {
        this.mBuilder = mBuilder;
    }


    private void dismissDialog() {
        if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
            mMaterialDialog.dismiss();
        }
    }


    public void show() {
        // getItems() runs here, before any click can happen, which is what fills canShare for the
        // callback below.
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(mBuilder.getContext())
                .theme(Theme.LIGHT)
                .items(getItems())
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // This branch must mirror getItems(), because row indexes only mean
                        // edit/share/delete when the owner list was built; changing one side
                        // without the other misroutes clicks. Example: a non-owner who shares a
                        // child sees a single row, and position 0 there means share, not edit.
                        if (canUpdate()) {
                            switch (position) {
                                /*
                                 * 0 编辑
                                 * 1 分享
                                 * 2 删除
                                 */
                                case 0:
                                    UmengUtils.umengPoint(mBuilder.getContext(), "parMainUpdateNote");
                                    updateNote();
                                    break;
                                case 1:
                                    UmengUtils.umengPoint(mBuilder.getContext(), "parMainShare");
                                    share();
                                    break;
                                case 2:
                                    UmengUtils.umengPoint(mBuilder.getContext(), "parMainDeleteNote");
                                    showDeleteNoteDialog();
                                    break;
                            }
                        } else {
                            if (canShare) {
                                switch (position) {
                                    case 0:
                                        share();
                                        /*
                                         * 0 分享
                                         */
                                        break;
                                }
                            } else {
                                switch (position) {
                                    // Reporting here consists only of showing the success toast.
                                    case 0:
                                        /*
                                         * 0 举报
                                         */
                                        ToastUtils.showToast(mBuilder.getContext(), R.string.report_success);
                                        break;
                                }
                            }
                        }
                    }

                });
        mMaterialDialog = builder.build();
        mMaterialDialog.show();
    }

    /**
     * Fills the shared ShareData singleton with url, title, description and thumbnail, then opens
     * the bottom share sheet; the context must be a FragmentActivity or the cast fails.
     */
    private void share() {

        String title;
        String thumbUrl;
        String url;
        String desc;
        String creatorName;
        Note note = mBuilder.getNote();
        Story story = mBuilder.getStory();
        url = LetuUtils.getShareUrl(note.share_id);
        // Reading-record notes build their title from the involved users' nicknames and take the
        // creation date, while their thumbnail comes from the cover of the first book id, so
        // book_ids must hold at least one entry; a book missing from the story leaves the
        // thumbnail null.
        if (note.hasReadRecords()) {
            //读绘本
            creatorName = OrgCache.THIS.getBehaviorNickNameString((ArrayList) note.users);
            title = mBuilder.getContext().getString(R.string.hint_share_books, creatorName);
            desc = DateTimeUtils.formatUTCToyyyyMMddSlash(note.created_at);
            Book book = story.books.get(note.book_ids.get(0));
            thumbUrl = book != null ? UrlUtils.getThumbnailUrl(book.cover_id, 178) : null;
        } else {
            // Without text the title falls back to a nickname-based hint; either way the
            // description uses the happened-at date rather than the creation date.
            if (StringUtils.isEmpty(note.text)) {
                creatorName = OrgCache.THIS.getBehaviorNickNameString((ArrayList) note.users);
                title = mBuilder.getContext().getString(R.string.hint_share_url, creatorName);
                desc = DateTimeUtils.formatUTCToyyyyMMddSlash(note.happened_at);
            } else {
                title = note.text;
                desc = DateTimeUtils.formatUTCToyyyyMMddSlash(note.happened_at);
            }
            // Without media the thumbnail is an empty string, unlike the null used above for a
            // missing book cover.
            thumbUrl = note.medias.isEmpty() ? "" : UrlUtils.getThumbnailUrl(note.medias.get(0).media_id, 178);
        }
        BottomSheetFragment fragment = BottomSheetFragment.getInstance();
        ShareData.getInstance().setUrl(url).setTitle(title).setDesc(desc).setThumbUrl(thumbUrl);
        fragment.show(((FragmentActivity) mBuilder.getContext()).getSupportFragmentManager(), "share");

    }

    /**
     * Notes with attachments are not opened for editing; the hint toast appears only when the
     * context is a BaseActivity, and with any other context the tap has no visible effect.
     */
    private void updateNote() {
        // feed包含有附件的编辑 提示只能通过发布新的说说来实现重复编辑的功能
        List<Attachment> attachments = mBuilder.getNote().attachments;
        if (attachments != null && !attachments.isEmpty()) {
            if (mBuilder.getContext() instanceof BaseActivity) {
                ((BaseActivity) mBuilder.getContext()).showToast(mBuilder.getContext().getString(R.string.hint_feed_with_attachment_delete));
            }
        } else {
            // Editable notes are converted, together with the builder's geo and tags, into a
            // submit object and handed to the edit screen.
            StoryAddActivity.openStoryEditActivity(
                    mBuilder.getContext(),
                    LetuUtils.convertNoteSubmit(mBuilder.getNote(), mBuilder.getGeo(), mBuilder.mTags),
                    false,
                    true);
        }
    }


    /**
     * Asks for confirmation before deleting; the context must be an Activity for the dialog
     * builder cast.
     */
    private void showDeleteNoteDialog() {
        EtuDialog.Builder builder = new EtuDialog.Builder((Activity) mBuilder.getContext());
        builder.title(R.string.tip);
        builder.content(R.string.hint_confirm_delete);
        // Delete sits on the negative button and Cancel on the positive one, which is why the
        // listener below is attached to onNegative; swapping the texts means moving the listener
        // too.
        builder.negativeText(R.string.delete);
        builder.positiveText(R.string.cancel);
        builder.negativeColor(ContextCompat.getColor(mBuilder.getContext(), R.color.baseColor));
        builder.positiveColor(ContextCompat.getColor(mBuilder.getContext(), R.color.etu_dialog_text_color));
        builder.onNegative(new EtuDialog.EtuDialogButtonClickListener() {
            @Override
            public void onClick(@NotNull AlertDialog dialog, @NotNull View button, @NotNull View contentView) {
                // Deletion is delegated to the presenter with the note id and the builder's list
                // position, so that position must still point at this note when the user confirms.
                mBuilder.getStoryPresenter().deleteNote(mBuilder.getNote().id, mBuilder.getPosition());
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Builds the row labels and, as a side effect, refreshes canShare, so it must run before the
     * selection callback reads that flag.
     */
    private List<String> getItems() {
        canShare = canShare();
        List<String> list = new ArrayList<>();
        /*
         * 要区分下两种编辑
         * 第一种是可以 修改 编辑动态， 分享
         * 第二种是不可以编辑动态， 只能 分享动态
         */
        if (canUpdate()) {
            list.add(0, mBuilder.getContext().getString(R.string.edit));
            list.add(1, mBuilder.getContext().getString(R.string.action_share_dialog));
            list.add(2, mBuilder.getContext().getString(R.string.delete));
        } else {
            if (canShare) {
                list.add(0, mBuilder.getContext().getString(R.string.action_share_dialog));
            } else {
                //不可分享， 为举报动作
                list.add(0, mBuilder.getContext().getString(R.string.report));
            }
        }
        return list;
    }

    /**
     * True only when a profile is cached and its id equals the note's creator id; a missing
     * profile makes every note non-editable.
     */
    public boolean canUpdate() {
        User user = OrgCache.THIS.getMyProfile();
        return user != null && mBuilder.getNote().created_by == user.id;
    }

    /**
     * True when any user attached to the note appears in the current account's
     * children-with-guardian id list; a note with no users returns false and so offers report.
     */
    private boolean canShare() {
        List<Integer> myChildrenId = OrgCache.THIS.getMyChildrenWithGuardianIds();
        List<Integer> usersId = mBuilder.getNote().users;
        for (int userId : usersId) {
            if (myChildrenId.contains(userId)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Fluent setters return the same builder so calls chain before build(); nothing is validated,
     * so an unset note or context surfaces only when the menu is shown or acted on.
     */
    public static class NoteActionBuilder {
        private Story mStory;
        private Context mContext;
        private Note mNote;
        private ArrayList<Tag> mTags;
        private StoryPresenter mStoryPresenter;
        private Geo mGeo;
        /**
         * List position of the note, passed unchanged to the presenter on delete.
         */
        private int position;

        public NoteActionBuilder(Context context) {
            this.mContext = context;
        }

        public StoryPresenter getStoryPresenter() {
            return mStoryPresenter;
        }

        public NoteActionBuilder setStoryPresenter(StoryPresenter mStoryPresenter) {
            this.mStoryPresenter = mStoryPresenter;
            return this;
        }

        private Story getStory() {
            return mStory;
        }

        public NoteActionBuilder setStory(Story story) {
            this.mStory = story;
            return this;
        }

        public Context getContext() {
            return mContext;
        }

        public Note getNote() {
            return mNote;
        }

        public NoteActionBuilder setNote(Note note) {
            this.mNote = note;
            return this;
        }

        public int getPosition() {
            return position;
        }

        public NoteActionBuilder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Geo getGeo() {
            return mGeo;
        }

        public NoteActionBuilder setGeo(Geo geo) {
            this.mGeo = geo;
            return this;
        }

        public List<Tag> getTags() {
            return mTags;
        }

        public NoteActionBuilder setTags(ArrayList<Tag> tags) {
            mTags = tags;
            return this;
        }

        /**
         * Wraps this builder rather than copying it, so later setter calls still affect the built
         * dialog.
         */
        public NoteActionDialog build() {
            return new NoteActionDialog(this);
        }

    }


}
