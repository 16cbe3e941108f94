/*
 * Binds the shared parts of a story card from a Note and the lookup maps returned by getSource():
 * text and translation, rating, comments, action menu, school badge, privacy mark, avatars, tags,
 * attachments and navigation. The overridden handleCommonNoteView calls the private handle*
 * helpers in a fixed order, and some of them overwrite or append to views that earlier steps set.
 * User actions go to an optional OnStoryActionListener, are skipped when LetuUtils.isFastClick
 * reports a rapid repeat, and are logged through UmengUtils. Relation ids and users come from
 * OrgCache in the constructor and are reloaded in initCache.
 */
package com.altavio.modules.view.parent.story.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cunoraz.tagview.Tag;
import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.base.BaseMediaAdapter;
import com.altavio.base.BaseMediaViewHolder;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.Attachment;
import com.altavio.modules.pojo.Note;
import com.altavio.modules.pojo.Story;
import com.altavio.modules.pojo.book.Book;
import com.altavio.modules.pojo.lesson.response.Lesson;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.pojo.media.MediaExtra;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.slientupload.uploadhandler.AddStoryScheduleHandler;
import com.altavio.modules.view.parent.book.activity.BookStoryDetailActivity;
import com.altavio.modules.view.parent.story.activity.StoryDetailActivity;
import com.altavio.modules.view.parent.story.listener.OnStoryActionListener;
import com.altavio.modules.view.parent.story.listener.StoryMediaPreviewClickListener;
import com.altavio.modules.view.parent.user.activity.ChildInfoActivity;
import com.altavio.modules.view.teacher.feed.adapter.AttachmentAdapter;
import com.altavio.utils.AttachmentHelper;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.GlideHelper;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.SelectableTextHelper;
import com.altavio.utils.StringUtils;
import com.altavio.utils.ToastUtils;
import com.altavio.utils.UmengUtils;
import com.altavio.views.hyperlink.UrlLinkTextView;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoryAdapter extends BaseMediaAdapter<Note, Story> implements UrlLinkTextView.OnEvent {

    /**
     * Ids of users related to the current account. handleAvatarAndName checks membership here to
     * choose which avatars go into the overlay's relation list.
     */
    private List<Integer> mRelationIds = new ArrayList<>();
    /**
     * Relation users whose names getBehaviorChildString prefers when it builds the multi-child
     * label. Like mRelationIds, this is replaced from OrgCache in both the constructor and
     * initCache.
     */
    private List<User> mRelationUsers = new ArrayList<>();

    /**
     * Optional receiver for rating, comment, translate, view-original and menu actions. Each click
     * handler checks it for null before calling it, so leaving it unset makes those taps do
     * nothing.
     */
    private OnStoryActionListener mOnStoryActionListener;
    /**
     * Opens attachment files for handleAttachment's click handler. It is built once in the
     * constructor and reused by every row.
     */
    private AttachmentHelper      mAttachmentHelper;

    /**
     * Resolves the note's book_ids against the source books map and skips ids that have no entry.
     * A null id list gives an empty list, for example ids [3, 8] with only 3 in the map give one
     * book.
     */
    @Override
    public List<Book> getItemBooks(Note item) {
        List<Book> books = new ArrayList<>();
        if (item.book_ids == null) {
            return books;
        }
        for (Integer bookId : item.book_ids) {
            if (getSource().books.containsKey(bookId)) {
                books.add(getSource().books.get(bookId));
            }
        }
        return books;
    }

    @Override
    public List<Media> getItemMedias(Note item) {
        return item.medias;
    }
    /**
     * The context is cast to Activity for AttachmentHelper, so passing a non-Activity context
     * throws ClassCastException here.
     */
    public StoryAdapter(Context context, List<Note> results) {
        super(context, results);
        mAttachmentHelper = new AttachmentHelper((Activity) context);
        mRelationIds = OrgCache.THIS.getUserRelationIds();
        mRelationUsers = OrgCache.THIS.getUserRelationUsers();
    }

    private OnStoryActionListener getOnActionListener() {
        return mOnStoryActionListener;
    }

    public void setOnActionListener(OnStoryActionListener onStoryActionListener) {
        this.mOnStoryActionListener = onStoryActionListener;
    }

    /**
     * Order matters here. The time text must be set before handleSpecialSchoolRecord appends the
     * author name to it, and the school step can then hide the rating and comment views that the
     * earlier steps made visible.
     */
    @Override
    @DebugLog
    public void handleCommonNoteView(final Note item, final int position, BaseMediaViewHolder holder) {
        handleTextAndTranslate(item, position, holder);
        // geo
        handleGeo(holder.noteLocation, getSource().geos, item.geo_id);

        // rating
        handleRatingText(holder.noteRatingText, item.ratings);
        // The rating state is captured when the row is bound, so the click below sends its
        // inverse: a note already rated by the user requests an un-rate. After a toggle, the row
        // must be rebound for the next click to send the right value.
        final boolean isMeRating = handleRatingImageButton(holder.actionSupport, item.ratings);

        holder.actionSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOnActionListener() != null && !LetuUtils.isFastClick()) {

                    UmengUtils.umengPoint(getContext(), "parMainRating");
                    getOnActionListener().onRating(item, position, !isMeRating);
                }
            }
        });

        // comment
        boolean isShowCommentList = handleCommentList(holder.noteComment, holder.supportLine, item.comments);

        // The item listener is attached only when a comment list is shown. Its index i addresses
        // item.comments.results directly, so the list view's rows must map one-to-one onto that
        // results list.
        if (isShowCommentList) {
            holder.noteComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    if (getOnActionListener() != null && !LetuUtils.isFastClick()) {

                        UmengUtils.umengPoint(getContext(), "parMainReplyComment");
                        getOnActionListener().onCommentActions(item, position, item.comments.results.get(i), i);
                    }
                }
            });
        }
        // The comment button is always set up here, but handleSpecialSchoolRecord may hide it
        // later for schools whose config disallows parent comments.
        handleCommentImageButton(holder.actionComment, true);
        holder.actionComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnStoryActionListener != null && !LetuUtils.isFastClick()) {

                    UmengUtils.umengPoint(getContext(), "parMainComment");
                    mOnStoryActionListener.onComment(item, position);
                }
            }
        });

        handleActionImageButton(item, position, holder);

        // created time
        handleCreateTime(holder.noteDatetime, item.happened_at);

        //特定学校无需点赞
        handleSpecialSchoolRecord(item, holder);

        //获取私有信息
        handlePrivatePermission(item, holder);

        //处理头像和名字
        handleAvatarAndName(item, holder);

        // 没有type
        holder.typeView.setVisibility(View.GONE);

        // 标签
        handleTag(item, holder);

        // 附件
        handleAttachment(item, holder);

        //点击事件
        handleItemClick(item, holder);

        // url link
        handleUrlTextView(item, holder);
    }

    /**
     * Makes this adapter the text view's OnEvent receiver, so link events from any row reach
     * onUmengEvent.
     */
    private void handleUrlTextView(Note item, BaseMediaViewHolder holder) {
        holder.noteText.getTextView().setOnEvent(this);
    }

    /**
     * The original text and the translation are never shown together. A visible translation hides
     * the original, and the translation is shown only outside detail mode, when the translation
     * flag is set and translate_text is non-empty.
     */
    @DebugLog
    private void handleTextAndTranslate(final Note item, final int position, BaseMediaViewHolder holder) {
        // text
        if (item.isTranslateTextVisible || StringUtils.isEmpty(item.text)) {
            holder.noteText.setVisibility(View.GONE);
        } else {
            holder.noteText.setVisibility(View.VISIBLE);
            holder.noteText.setText(item.text, new SparseBooleanArray(), position);
            // Outside detail mode, the text gets a selection popup offering copy and translate. In
            // detail mode, plain system selection is turned off instead.
            if (!isDetailModel()) {
                final SelectableTextHelper selectableTextHelper = new SelectableTextHelper.Builder(holder.noteText.getTextView())
                        .setSelectedColor(getContext().getResources().getColor(R.color.selectabletextview_bg_text_seleced))
                        .setCursorHandleSizeInDp(20)
                        .showCopy(true).showTranslate(true).showSelectAll(false).isSelectAllOnShow(true).isViewOrginal(false)
                        .setCursorHandleColor(getContext().getResources().getColor(R.color.baseColor))
                        .build();
                // Each popup reports to the shared mLastSelectableTextHelper and
                // mCurrentShownCopyPosition fields. When a popup opens on a different row, the
                // previous row's helper is destroyed, so at most one copy popup stays active
                // across the list.
                selectableTextHelper.setSelectListener(new SelectableTextHelper.OnSelectListener() {
                    @Override
                    public void onTextSelected(CharSequence content) {
                        UmengUtils.umengPoint(getContext(), "parCopy");
                    }

                    @Override
                    public void onTextTranslate(CharSequence content) {
                        UmengUtils.umengPoint(getContext(), "parTranslate");
                        if (getOnActionListener() != null) {
                            getOnActionListener().onTranslate(item, position);
                        }
                    }

                    @Override
                    public void onTextViewOriginal() {
                    }

                    @Override
                    public void onSelectViewShow() {
                        //保证一次只可以选中一个copy
                        if (mLastSelectableTextHelper != null && mCurrentShownCopyPosition != position) {
                            // This is skipped when the popup reopens on the same position, so
                            // rebinding the same row does not destroy its own helper.
                            mLastSelectableTextHelper.destroy();
                        }
                        mCurrentShownCopyPosition = position;
                        mLastSelectableTextHelper = selectableTextHelper;
                    }
                });

            } else {
                // In detail mode, no helper is built, so the text cannot be selected there.
                holder.noteText.getTextView().setTextIsSelectable(false);
            }
        }

        // translate text
        if (isDetailModel() || !item.isTranslateTextVisible || StringUtils.isEmpty(item.translate_text)) {
            // The translation block uses its own helper with translate hidden and "view original"
            // enabled. That option reports back through onViewOriginal so the listener can switch
            // the row back to the original text.
            holder.noteTranslateText.setVisibility(View.GONE);
        } else {
            holder.noteTranslateText.setVisibility(View.VISIBLE);
            holder.noteTranslateText.setText(item.translate_text, new SparseBooleanArray(), position);
            // This helper joins the same single-popup bookkeeping as the original-text helper, so
            // a popup on a translation also closes one open on another row.
            final SelectableTextHelper selectableTextHelper = new SelectableTextHelper.Builder(holder.noteTranslateText.getTextView())
                    .setSelectedColor(getContext().getResources().getColor(R.color.selectabletextview_bg_text_seleced))
                    .setCursorHandleSizeInDp(20)
                    .showCopy(true).showTranslate(false).showSelectAll(false).isSelectAllOnShow(true).isViewOrginal(true)
                    .setCursorHandleColor(getContext().getResources().getColor(R.color.baseColor))
                    .build();
            selectableTextHelper.setSelectListener(new SelectableTextHelper.OnSelectListener() {
                @Override
                public void onTextSelected(CharSequence content) {
                    UmengUtils.umengPoint(getContext(), "parCopy");
                }

                @Override
                public void onTextTranslate(CharSequence content) {
                }

                @Override
                public void onTextViewOriginal() {
                    UmengUtils.umengPoint(getContext(), "parTextOriginal");
                    if (getOnActionListener() != null) {
                        getOnActionListener().onViewOriginal(item, position);
                    }
                }

                @Override
                public void onSelectViewShow() {
                    //保证一次只可以选中一个copy
                    if (mLastSelectableTextHelper != null && mCurrentShownCopyPosition != position) {
                        mLastSelectableTextHelper.destroy();
                    }
                    mCurrentShownCopyPosition = position;
                    mLastSelectableTextHelper = selectableTextHelper;
                }
            });
        }
    }

    /**
     * In detail mode, the menu is blocked while the note is still in the pending upload schedule.
     * A toast is shown and onActions is not called.
     */
    @DebugLog
    private void handleActionImageButton(final Note item, final int position, BaseMediaViewHolder holder) {
        holder.actionActions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnStoryActionListener != null && !LetuUtils.isFastClick()) {
                    //如果是详情界面并且动态未上传成功
                    if (isDetailModel()){
                        // This builds a new handler on each click and scans every unfinished
                        // scheduled note for a matching id. The return exits only the click
                        // handler, so the listener is never reached for that note.
                        List<Note> nonSuccessSchedule = new AddStoryScheduleHandler().getNonSuccessSchedule();
                        for (Note note : nonSuccessSchedule) {
                            if (item.id == note.id){
                                ToastUtils.showToast(MainApplication.getInstance().getApplicationContext(),MainApplication.getInstance().getString(R.string.hint_story_uploading));
                                return;
                            }
                        }
                    }
                    mOnStoryActionListener.onActions(item, position);
                }
            }
        });

    }

    /**
     * Only an access value of exactly "private" shows the marker. A null value or any other value
     * hides it.
     */
    @DebugLog
    private void handlePrivatePermission(Note item, BaseMediaViewHolder holder) {
        if (item.access != null && item.access.equals("private")) {
            holder.notePrivate.setVisibility(View.VISIBLE);
        } else {
            holder.notePrivate.setVisibility(View.GONE);
        }
    }

    /**
     * Appends " · name" of the note's creator to the time text set earlier, then forces that text
     * onto a single line. For a known school it also shows the school logo and hides rating and
     * comment controls unless the school config enables them.
     */
    @DebugLog
    private void handleSpecialSchoolRecord(Note item, BaseMediaViewHolder holder) {
        // The schools map is keyed by the school id as a string, so the int school_id is converted
        // before the lookup.
        School school = getSource().schools.get(String.valueOf(item.school_id));
        User userCreated = getUserById(item.created_by);
        if (school != null) {
            holder.schoolLogo.setVisibility(View.VISIBLE);
            GlideHelper.displayWithRoundCornerShape(getContext(), school.logo, 20, holder.schoolLogo);
            if (userCreated != null) {
                holder.noteDatetime.append(String.format(" · %s", userCreated.getName()));
            }
            holder.noteDatetime.setSingleLine(true);
            // A missing config counts as disabled, so a school without config hides both the
            // rating button and its count text.
            if (school.config == null || !school.config.parent_rate_record) {
                holder.actionSupport.setVisibility(View.GONE);
                holder.noteRatingText.setVisibility(View.GONE);
            }
            if (school.config == null || !school.config.parent_comment_record) {
                holder.actionComment.setVisibility(View.GONE);
                holder.noteComment.setVisibility(View.GONE);
            }
        } else {
            if (userCreated != null) {
                holder.noteDatetime.append(String.format(" · %s", userCreated.getName()));
            }
            holder.noteDatetime.setSingleLine(true);
            holder.schoolLogo.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses between class avatars and child avatars. It sets the visibility of the three avatar
     * views itself, because a recycled row may still show the layout from its previous note.
     */
    @DebugLog
    private void handleAvatarAndName(final Note item, BaseMediaViewHolder holder) {

        // A note linked to a lesson shows classes only when the lesson is found, has type "normal"
        // and the note has class ids. A note without a lesson (lesson_id 0) shows classes whenever
        // it has any class ids.
        boolean showClass = false;
        //普通课程或带班级的动态，显示班级的头像
        if (item.lesson_id != 0) {
            Lesson lesson = getSource().lessons.get(item.lesson_id);
            if (lesson != null && "normal".equals(lesson.getType())
                    && item.class_ids != null && !item.class_ids.isEmpty()) {
                showClass = true;
            } else {
                showClass = false;
            }
        } else {
            if (item.class_ids != null && !item.class_ids.isEmpty()) {
                showClass = true;
            }
        }

        // Classes that cannot be resolved are dropped. The overlay draws at most two images, while
        // the name line lists every resolved class joined by "、".
        if (showClass) {
            holder.userOverlayAvatar.setVisibility(View.GONE);
            holder.userAvatar.setVisibility(View.GONE);
            holder.classOverlayAvatar.setVisibility(View.VISIBLE);

            ArrayList<OrgClass> classes = new ArrayList<>();
            for (Integer classId : item.class_ids) {
                OrgClass orgClass = getClassById(classId);
                if (orgClass != null) {
                    classes.add(orgClass);
                }
            }
            // Sizes are given in dp and converted to pixels: 44dp per image and 16dp of overlap
            // between images.
            holder.classOverlayAvatar.setImageWidth(DensityUtil.dip2px(getContext(), 44));
            holder.classOverlayAvatar.setMaxImageCount(2);
            holder.classOverlayAvatar.setOverlayWidth(DensityUtil.dip2px(getContext(), 16));
            holder.classOverlayAvatar.setClassList(classes);
            holder.classOverlayAvatar.invalidate();
            holder.userName.setMaxLines(2);
            holder.userName.setText(OrgClass.classesToString(classes, "、"));
        } else {
            // With several children, all resolved users feed the overlay, and those whose ids are
            // in mRelationIds are also passed as the relation list. The label comes from
            // getBehaviorChildString, which counts from the raw id list, including ids that did
            // not resolve.
            if (item.users != null && item.users.size() > 1) {
                List<User> users = new ArrayList<>();
                List<String> childNames = new ArrayList<>();
                List<User> relationUsers = new ArrayList<>();
                for (Integer userId : item.users) {
                    User user = getUserById(userId);
                    // Relation membership is checked by raw id before the null check, but a user
                    // is only added when it resolves.
                    boolean isRelation = mRelationIds.contains(userId);
                    if (user != null) {
                        users.add(user);
                        childNames.add(user.getName());
                        if (isRelation) {
                            relationUsers.add(user);
                        }
                    }
                }
                holder.userOverlayAvatar.setImageWidth(DensityUtil.dip2px(getContext(), 44));
                holder.userOverlayAvatar.setMaxImageCount(2);
                holder.userOverlayAvatar.setOverlayWidth(DensityUtil.dip2px(getContext(), 16));
                holder.userOverlayAvatar.setRelationUserList(relationUsers);
                holder.userOverlayAvatar.setUserList(users);
                holder.userOverlayAvatar.invalidate();
                holder.userAvatar.setVisibility(View.GONE);
                holder.classOverlayAvatar.setVisibility(View.GONE);
                holder.userOverlayAvatar.setVisibility(View.VISIBLE);
                holder.userName.setMaxLines(1);
                // The cast assumes item.users is an ArrayList at runtime. Any other List
                // implementation would throw ClassCastException here.
                holder.userName.setText(getBehaviorChildString((ArrayList<Integer>) item.users));

            } else if (item.users != null && item.users.size() == 1) {
                // With a single child, the plain avatar is shown. Tapping it opens that child's
                // info screen. If the id does not resolve, this branch leaves the views unchanged.
                final User user = getUserById(item.users.get(0));
                if (user != null) {
                    holder.userAvatar.setVisibility(View.VISIBLE);
                    holder.userOverlayAvatar.setVisibility(View.GONE);
                    holder.classOverlayAvatar.setVisibility(View.GONE);
                    user.displayUserAvatar(holder.userAvatar);
                    holder.userName.setMaxLines(1);
                    holder.userName.setText(user.getName());

                    holder.userAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChildInfoActivity.openChildInfoActivity(getContext(), user.id);
                        }
                    });
                }
            }
            // The overlay click opens the avatar dialog with the note's full user id list. It is
            // attached in every non-class case, even when the overlay itself is hidden.
            holder.userOverlayAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengUtils.umengPoint(getContext(), "parMainChildAvatar");
                    showAvatarsDialog(item.users);
                }
            });
        }
    }

    /**
     * Lists up to three names of the account's relation users found in the note, in the note's
     * order, then appends a formatted string with the count of the remaining ids. For example,
     * users [5, 7, 9, 11] with relations 5 "A" and 9 "B" give "A、B" followed by the string for 2.
     */
    @SuppressLint("DefaultLocale")
    @DebugLog
    public String getBehaviorChildString(ArrayList<Integer> users) {
        // Caps how many names are listed before the remainder is shown only as a count.
        int MAX_NAMEC_OUNT = 3;

        List<String> myRelationNoteUsers = new ArrayList<>();

        // Builds an id-to-user map on each call so that each membership check in the loop below is
        // a map lookup.
        Map<Integer, User> myRelationUserMap = new HashMap<>();
        for (User user : mRelationUsers) {
            myRelationUserMap.put(user.id, user);
        }

        // The loop stops as soon as three names are collected. Relation users with empty names are
        // skipped and therefore counted in the remainder.
        for (int i = 0; i < users.size() && myRelationNoteUsers.size() < MAX_NAMEC_OUNT; i++) {
            int userId = users.get(i);
            if (myRelationUserMap.containsKey(userId)) {
                String userName = myRelationUserMap.get(userId).getName();
                if (StringUtils.isNotEmpty(userName)) {
                    myRelationNoteUsers.add(userName);
                }
            }
        }

        StringBuilder personNames = new StringBuilder();
        personNames.append(StringUtils.join(myRelationNoteUsers.toArray(), "、"));

        // The remainder is the total number of ids minus the names listed. When every id produced
        // a name, no count string is appended.
        int lastChildCount = users.size() - myRelationNoteUsers.size();
        if (lastChildCount != 0) {
            personNames.append(MainApplication.getInstance().getString(R.string.notification_parent_child_name, String.valueOf(lastChildCount)));
        }

        return personNames.toString();
    }

    /**
     * Tags are shown only in detail mode. Each tag id is resolved through the source tags map,
     * unknown ids are dropped, and the tag view is cleared first so a rebind does not duplicate
     * chips.
     */
    @DebugLog
    private void handleTag(Note item, BaseMediaViewHolder holder) {
        if (isDetailModel()) {
            if (item.tags == null || item.tags.isEmpty()) {
                holder.tagView.setVisibility(View.GONE);
            } else {
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.removeAll();
                List<Tag> tagList = new ArrayList<>();
                for (Integer tagId : item.tags) {
                    com.altavio.modules.pojo.Tag tv = getSource().tags.get(tagId);
                    if (tv != null) {
                        String text = tv.getName();
                        // Names longer than 10 characters are cut to their first 10 and followed
                        // by "...". For example, a 14-character name shows 10 characters plus the
                        // ellipsis, while a 10-character name is kept whole.
                        if (text.length() > 10) {
                            text = String.format("%s...", tv.getName().substring(0, 10));
                        } else {
                            text = tv.getName();
                        }
                        Tag tag = new Tag(text);
                        tag.layoutColor = Color.parseColor("#ddf6c4");
                        tag.tagTextColor = Color.parseColor("#53a833");
                        tag.tagTextSize = 14;
                        tagList.add(tag);
                    }
                }
                holder.tagView.addTags(tagList);
            }
        } else {
            holder.tagView.setVisibility(View.GONE);
        }
    }

    /**
     * Each bind with attachments installs a new AttachmentAdapter over the note's attachments and
     * the source media map. Tapping entry i opens that attachment with its media extra, looked up
     * by file_id.
     */
    @DebugLog
    private void handleAttachment(final Note item, BaseMediaViewHolder holder) {
        if (item.attachments == null || item.attachments.isEmpty()) {
            holder.attatchmentLayout.setVisibility(View.GONE);
        } else {
            AttachmentAdapter attachmentAdapter = new AttachmentAdapter(item.attachments, getSource().medias);
            holder.attatchmentLayout.setAdapter(attachmentAdapter);
            holder.attatchmentLayout.setVisibility(View.VISIBLE);
            attachmentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                    //处理点击事件
                    if (!LetuUtils.isFastClick()) {
                        UmengUtils.umengPoint(getContext(), "teaMainFileAccess");
                        // The index from the click is used directly on item.attachments, which
                        // matches the list given to the adapter above.
                        Attachment attachment = item.attachments.get(i);
                        MediaExtra mediaExtra = getSource().medias.get(attachment.file_id);
                        mAttachmentHelper.openFile(attachment, mediaExtra);
                    }
                }
            });
        }
    }

    /**
     * Outside detail mode, tapping the card opens a detail screen and passes the note id as
     * "note_id". Notes with read records open the book story detail, and all others open the story
     * detail.
     */
    @DebugLog
    private void handleItemClick(final Note item, BaseMediaViewHolder holder) {
        if (!isDetailModel()) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LetuUtils.isFastClick()) {
                        Class<? extends Activity> openAct;
                        if (item.hasReadRecords()) {
                            openAct = BookStoryDetailActivity.class;
                        } else {
                            openAct = StoryDetailActivity.class;
                        }
                        Intent intent = new Intent(v.getContext(), openAct);
                        intent.putExtra("note_id", item.id);
                        v.getContext().startActivity(intent);
                    }
                }
            });
        } else {
            // The listener is cleared in detail mode so a recycled row cannot keep a list-mode
            // navigation handler.
            holder.itemView.setOnClickListener(null);
        }
    }

    /**
     * Reloads the relation lists after the base cache refresh, so later avatar and label binding
     * uses the current account's relations.
     */
    @Override
    public void initCache() {
        super.initCache();
        mRelationIds = OrgCache.THIS.getUserRelationIds();
        mRelationUsers = OrgCache.THIS.getUserRelationUsers();
    }

    /**
     * Builds a separate preview listener for each media tile, using both the tile's index and the
     * row's index plus the shared source.
     */
    @Override
    public View.OnClickListener getMediaItemClick(int mediaPosition, int itemPosition) {
        return new StoryMediaPreviewClickListener(mediaPosition, itemPosition, getSource());
    }

    /**
     * Called through the OnEvent hook registered in handleUrlTextView. It only records an
     * analytics point for a link in a story.
     */
    @Override
    public void onUmengEvent() {
        UmengUtils.umengPoint(getContext(), "parent_url_link_with_story");
    }
}
