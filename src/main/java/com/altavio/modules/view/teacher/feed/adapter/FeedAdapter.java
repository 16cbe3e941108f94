/*
 * Binds each teacher feed record into a BaseMediaViewHolder and wires the row's taps, either to
 * the optional OnFeedActionListener or straight to other activities. handleCommonNoteView is the
 * one per-row entry point, and it calls the handle* methods in a fixed order. Tag, type, geo,
 * lesson and media details come from the maps on getSource(); people and class names come from
 * OrgCache, ClassCache and UserCache. Most detail views appear only when isDetailModel() is true,
 * and handlers hide views first because a recycled holder still shows the previous row. Both text
 * selection helpers share mLastSelectableTextHelper and mCurrentShownCopyPosition, so only one
 * row's selection popup stays live.
 */
package com.altavio.modules.view.teacher.feed.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.base.BaseMediaAdapter;
import com.altavio.base.BaseMediaViewHolder;
import com.altavio.modules.cache.ClassCache;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.pojo.Attachment;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.TagNode;
import com.altavio.modules.pojo.Type;
import com.altavio.modules.pojo.book.Book;
import com.altavio.modules.pojo.feed.Feed;
import com.altavio.modules.pojo.feed.FeedRecord;
import com.altavio.modules.pojo.lesson.response.Lesson;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.pojo.media.MediaExtra;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.slientupload.uploadhandler.AddFeedScheduleHandler;
import com.altavio.modules.view.teacher.ability.activity.AbilityShowListActivity;
import com.altavio.modules.view.teacher.feed.activity.FeedRecordDetailActivity;
import com.altavio.modules.view.teacher.feed.listener.FeedMediaPreviewClickListener;
import com.altavio.modules.view.teacher.feed.listener.OnFeedActionListener;
import com.altavio.modules.view.teacher.user.activity.TeacherDetailActivity;
import com.altavio.utils.AttachmentHelper;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.SelectableTextHelper;
import com.altavio.utils.StringUtils;
import com.altavio.utils.ToastUtils;
import com.altavio.utils.UmengUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Feed list adapter whose rows are FeedRecord items, with Feed as the source whose lookup maps
 * (tags, tag_nodes, types, geos, lessons, medias) resolve the ids each record carries.
 */
public class FeedAdapter extends BaseMediaAdapter<FeedRecord, Feed> {

    /**
     * Read once when the adapter is built; its record_tagnode_module flag picks between the two
     * tag layouts in handleTag, so a config change later is not seen by an existing adapter.
     */
    private School.SchoolConfig mSchoolConfig = LetuUtils.getSchoolConfig();
    /**
     * Optional; every use checks for null, so with no listener set the rating, comment, translate
     * and actions taps do nothing.
     */
    private OnFeedActionListener mOnActionListener;
    /**
     * Built in the constructor from the adapter's context and used only to open attachment files
     * when an attachment row is tapped.
     */
    private AttachmentHelper mAttachmentHelper;
    private OnFeedActionListener getOnActionListener() {
        return mOnActionListener;
    }

    public void setOnActionListener(OnFeedActionListener actionListener) {
        mOnActionListener = actionListener;
    }

    /**
     * The context is cast to Activity for AttachmentHelper, so callers must pass an Activity or
     * construction fails with ClassCastException.
     */
    public FeedAdapter(Context context, List<FeedRecord> data) {
        super(context, data);
        this.mAttachmentHelper = new AttachmentHelper((Activity) context);
    }

    @Override
    public List<Media> getItemMedias(FeedRecord item) {
        // Media for the row comes from the record's data block, so item.data must be non-null for
        // any record bound here.
        return item.data.medias;
    }

    @Override
    public List<Book> getItemBooks(FeedRecord item) {
        // Feed records carry no books, so the book part of the base row gets null.
        return null;
    }

    @Override
    public void handleCommonNoteView(final FeedRecord feedRecord, final int pos, final BaseMediaViewHolder baseMediaViewHolder) {
        handleTextAndTranslate(feedRecord, pos, baseMediaViewHolder);
        handleGeo(baseMediaViewHolder.noteLocation, getSource().geos, feedRecord.data.geo_id);
        handleRatingText(baseMediaViewHolder.noteRatingText, feedRecord.ratings);
        // The rating state is captured at bind time and the click sends its negation. If the
        // current user has already rated, isMeRating is true and onRating receives false, which
        // asks to remove the rating.
        final boolean isMeRating = handleRatingImageButton(baseMediaViewHolder.actionSupport, feedRecord.ratings);
        baseMediaViewHolder.actionSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick debounces repeated taps so one gesture does not send two rating
                // requests.
                if (getOnActionListener() != null && !LetuUtils.isFastClick()) {
                    getOnActionListener().onRating(feedRecord, pos, !isMeRating);
                }
            }
        });

        // Returns whether the comment list is shown; the item listener is attached only in that
        // case.
        final boolean isShowCommentList = handleCommentList(baseMediaViewHolder.noteComment,baseMediaViewHolder.supportLine, feedRecord.comments);

        if (isShowCommentList) {
            baseMediaViewHolder.noteComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int commentPosition, long id) {

                    if (getOnActionListener() != null && !LetuUtils.isFastClick()) {
                        UmengUtils.umengPoint(getContext(), "teaMainReplyComment");
                        // commentPosition is used as a direct index into comments.results, so the
                        // list's rows must be in the same order as that results list.
                        getOnActionListener().onCommentActions(feedRecord,pos, feedRecord.comments.results.get(commentPosition),commentPosition);
                    }
                }
            });
        }

        handleCommentImageButton(baseMediaViewHolder.actionComment, true);
        baseMediaViewHolder.actionComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOnActionListener() != null && !LetuUtils.isFastClick()) {
                    UmengUtils.umengPoint(getContext(),"teaMainComment");
                    getOnActionListener().onComment(feedRecord, pos);
                }
            }
        });
        handleActionImageButton(feedRecord, pos, baseMediaViewHolder);
        handleCreateTime(baseMediaViewHolder.noteDatetime, feedRecord.created_at);
        handleCreatorAvatarAndName(feedRecord, baseMediaViewHolder);

        handleTag(feedRecord, baseMediaViewHolder);
        handleUsersText(feedRecord, baseMediaViewHolder);
        handleType(feedRecord, baseMediaViewHolder);
        handlePrivatePermission(feedRecord, baseMediaViewHolder);
        handleWhiteList(feedRecord, baseMediaViewHolder);
        handleItemClick(feedRecord, baseMediaViewHolder);

        // Six dp of vertical padding is converted to pixels for the current screen density before
        // it is set on the creator line.
        baseMediaViewHolder.noteCreatedBy.setPadding(0, DensityUtil.dip2px(getContext(), 6), 0, DensityUtil.dip2px(getContext(), 6));
        handleAttachment(feedRecord, baseMediaViewHolder);

        handleAbility(feedRecord, baseMediaViewHolder);

        handleLesson(feedRecord, baseMediaViewHolder);
    }


    /**
     * The ability entry shows only on behavior records. Its checked icon appears only when the
     * current user created the record and the record's knowledge_evaluated is true; every other
     * visible case shows the unchecked icon.
     */
    private void handleAbility(final FeedRecord feedRecord, BaseMediaViewHolder baseMediaViewHolder) {
        int setupIcon = R.mipmap.icon_setup_entrance_unchecked;

        // Hidden first so a recycled holder does not keep the icon from a non-behavior row.
        baseMediaViewHolder.abilityImage.setVisibility(View.GONE);

        if(feedRecord.is_behavior){
            baseMediaViewHolder.abilityImage.setVisibility(View.VISIBLE);
            if(feedRecord.created_by == OrgCache.THIS.getMyProfile().id){
                baseMediaViewHolder.abilityImage.setImageResource(feedRecord.data.knowledge_evaluated ? R.mipmap.icon_setup_entrance_checked : setupIcon);
            }else {
                baseMediaViewHolder.abilityImage.setImageResource(R.mipmap.icon_setup_entrance_unchecked);
            }
        }else {
            baseMediaViewHolder.abilityImage.setVisibility(View.GONE);
        }

        // The listener is set whatever the visibility. Only the record's creator can open
        // AbilityShowListActivity with the behavior id, record id and evaluation state; anyone
        // else gets a toast instead.
        baseMediaViewHolder.abilityImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UmengUtils.umengPoint(getContext(), "teacher_bind_ability");

                if(feedRecord.created_by == OrgCache.THIS.getMyProfile().id){
                    AbilityShowListActivity.start(getContext(), feedRecord.behavior_id, feedRecord.id, feedRecord.data.knowledge_evaluated);
                }else {
                    ToastUtils.showToast(v.getContext(), getContext().getString(R.string.hint_not_can_ability_mark));
                }
            }
        });
    }

    /**
     * The original text is hidden when the translation is being shown or when the text is empty.
     * In list mode a SelectableTextHelper is attached, offering copy and translate; in detail mode
     * long press is turned off on both the wrapper and its inner TextView.
     */
    private void handleTextAndTranslate(final FeedRecord feedRecord, final int pos, BaseMediaViewHolder baseMediaViewHolder) {
        if (feedRecord.data.isTranslateTextVisible || StringUtils.isEmpty(feedRecord.data.text)) {
            baseMediaViewHolder.noteText.setVisibility(View.GONE);
        }else {
            baseMediaViewHolder.noteText.setVisibility(View.VISIBLE);
            // A new SparseBooleanArray is passed on each bind along with the row position.
            baseMediaViewHolder.noteText.setText(feedRecord.data.text, new SparseBooleanArray(), pos);
            if (!isDetailModel()) {

                // A new helper is built on every bind, with a 20 dp cursor handle and the whole
                // text selected when the popup opens.
                final SelectableTextHelper selectableTextHelper = new SelectableTextHelper.Builder(baseMediaViewHolder.noteText.getTextView())
                        .setSelectedColor(getContext().getResources().getColor(R.color.selectabletextview_bg_text_seleced))
                        .setCursorHandleSizeInDp(20)
                        .showCopy(true)
                        .showTranslate(true)
                        .showSelectAll(false)
                        .isSelectAllOnShow(true)
                        .isViewOrginal(false)
                        .setCursorHandleColor(getContext().getResources().getColor(R.color.baseColor))
                        .build();

                selectableTextHelper.setSelectListener(new SelectableTextHelper.OnSelectListener() {


                    @Override
                    public void onSelectViewShow() {

                        // Only one row's selection popup is kept. If row 3 opened a popup and row
                        // 5 then opens one, row 3's helper is destroyed and row 5 becomes current.
                        // A second popup on the same row leaves the earlier helper alone.
                        if (mLastSelectableTextHelper != null && mCurrentShownCopyPosition != pos) {
                            mLastSelectableTextHelper.destroy();
                        }
                        mCurrentShownCopyPosition = pos;
                        mLastSelectableTextHelper = selectableTextHelper;
                    }

                    @Override
                    public void onTextSelected(CharSequence content) {
                        UmengUtils.umengPoint(getContext(), "teaCopy");
                    }

                    @Override
                    public void onTextTranslate(CharSequence content) {
                        UmengUtils.umengPoint(getContext(), "teaTranslate");
                        if (getOnActionListener() != null) {
                            // Only the listener is told about the translate request. This method
                            // renders translate_text only when the record's isTranslateTextVisible
                            // flag is set.
                            getOnActionListener().onTranslate(feedRecord, pos);
                        }
                    }

                    @Override
                    public void onTextViewOriginal() {

                    }
                });
            } else {
                baseMediaViewHolder.noteText.setLongClickable(false);
                baseMediaViewHolder.noteText.getTextView().setLongClickable(false);
            }
        }
        // Translation shows only in list mode, with the flag set and non-empty translate_text. If
        // the flag is set but translate_text is empty, both text views end up hidden, because 176
        // already hid the original.
        if (!isDetailModel() && feedRecord.data.isTranslateTextVisible && !StringUtils.isEmpty(feedRecord.data.translate_text)) {
            baseMediaViewHolder.noteTranslateText.setVisibility(View.VISIBLE);
            baseMediaViewHolder.noteTranslateText.setText(feedRecord.data.translate_text, new SparseBooleanArray(), pos);

            // The helper for the translated text offers copy and view original instead of
            // translate, and it uses the same shared popup tracking as the original text.
            final SelectableTextHelper selectableTextHelper = new SelectableTextHelper.Builder(baseMediaViewHolder.noteTranslateText.getTextView())
                    .setSelectedColor(getContext().getResources().getColor(R.color.selectabletextview_bg_text_seleced))
                    .setCursorHandleSizeInDp(20)
                    .showCopy(true)
                    .showTranslate(false)
                    .showSelectAll(false)
                    .isSelectAllOnShow(true)
                    .isViewOrginal(true)
                    .setCursorHandleColor(getContext().getResources().getColor(R.color.baseColor))
                    .build();

            selectableTextHelper.setSelectListener(new SelectableTextHelper.OnSelectListener() {

                @Override
                public void onSelectViewShow() {

                    if (mLastSelectableTextHelper != null && mCurrentShownCopyPosition != pos) {
                        mLastSelectableTextHelper.destroy();
                    }
                    mCurrentShownCopyPosition = pos;
                    mLastSelectableTextHelper = selectableTextHelper;
                }

                @Override
                public void onTextSelected(CharSequence content) {
                    UmengUtils.umengPoint(getContext(), "teaCopy");
                }

                @Override
                public void onTextTranslate(CharSequence content) {

                }

                @Override
                public void onTextViewOriginal() {
                    UmengUtils.umengPoint(getContext(), "teaTextOriginal");
                    if (getOnActionListener() != null) {
                        // Lets the listener switch the row back to the original text.
                        getOnActionListener().onViewOriginal(feedRecord, pos);
                    }
                }
            });
        }else {
            baseMediaViewHolder.noteTranslateText.setVisibility(View.GONE);
        }
    }

    /**
     * Only the record's creator sees the actions button; for anyone else it is hidden, so
     * onActions is never called for other people's records.
     */
    private void handleActionImageButton(final FeedRecord feedRecord, final int pos, BaseMediaViewHolder baseMediaViewHolder) {
        if (feedRecord.created_by == getMyProfile().id) {
            baseMediaViewHolder.actionActions.setVisibility(View.VISIBLE);
            baseMediaViewHolder.actionActions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnActionListener != null && !LetuUtils.isFastClick()) {
                        if (isDetailModel()) {
                            // In detail mode, records that are still waiting to upload can't be acted on
                            List<FeedRecord> onceActionList = new AddFeedScheduleHandler().getNonSuccessSchedule();
                            // Ids are compared against the pending upload schedule. A match shows
                            // the uploading toast and returns before both the analytics point and
                            // onActions.
                            for (FeedRecord onceRecord : onceActionList) {
                                if (feedRecord.id == onceRecord.id) {
                                    // The application context is used for the toast, so it does
                                    // not depend on the row's view context.
                                    ToastUtils.showToast(MainApplication.getInstance().getApplicationContext(), MainApplication.getInstance().getString(R.string.hint_feed_uploading));
                                    return;
                                }

                            }

                        }
                        UmengUtils.umengPoint(getContext(), "teaMainRating");
                        mOnActionListener.onActions(feedRecord, pos);
                    }
                }
            });
        } else {
            baseMediaViewHolder.actionActions.setVisibility(View.GONE);
        }
    }

    /**
     * Resolves the creator by id. A known creator gets the avatar, name and avatar tap; an unknown
     * one gets the overlay placeholder.
     */
    private void handleCreatorAvatarAndName(final FeedRecord feedRecord, BaseMediaViewHolder baseMediaViewHolder) {
        final User userCreated = getUserById(feedRecord.created_by);
        if (userCreated != null) {
            baseMediaViewHolder.userAvatar.setVisibility(View.VISIBLE);
            baseMediaViewHolder.userOverlayAvatar.setVisibility(View.GONE);
            baseMediaViewHolder.userAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getOnActionListener() != null && !LetuUtils.isFastClick()) {
                        getOnActionListener().onTeacherDetail(userCreated);
                    }
                }
            });
            // The user object draws its own avatar into the holder's view.
            userCreated.displayUserAvatar(baseMediaViewHolder.userAvatar);
            baseMediaViewHolder.userName.setText(userCreated.getName());
            baseMediaViewHolder.userAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TeacherDetailActivity.openTeacherDetailActivity(getContext(),userCreated.id);
                }
            });
        }else {
            // The name is cleared to an empty string so a recycled holder does not show the
            // previous row's creator.
            baseMediaViewHolder.userAvatar.setVisibility(View.GONE);
            baseMediaViewHolder.userOverlayAvatar.setVisibility(View.VISIBLE);
            baseMediaViewHolder.userName.setText("");
        }
    }


    /**
     * With record_tagnode_module on, plain tags and hierarchy tags become separate chips in
     * newHierarchyTagView. With it off, only plain tags are shown, through newtagView, with long
     * names shortened. The old tagView is hidden in every case.
     */
    private void handleTag(FeedRecord feedRecord, BaseMediaViewHolder baseMediaViewHolder) {
        baseMediaViewHolder.tagView.setVisibility(View.GONE);

        if (mSchoolConfig.record_tagnode_module) {

            // A row with neither plain tags nor tag nodes hides both tag views and stops here.
            if ((feedRecord.tag_nodes == null || feedRecord.tag_nodes.size() <= 0)
                    && (feedRecord.tags == null || feedRecord.tags.size() <= 0)) {
                baseMediaViewHolder.newtagView.setVisibility(View.GONE);
                baseMediaViewHolder.newHierarchyTagView.setVisibility(View.GONE);
                return;
            }

            baseMediaViewHolder.newtagView.setVisibility(View.GONE);
            baseMediaViewHolder.newHierarchyTagView.setVisibility(View.VISIBLE);

            // Chips are added views, so they are cleared first or a recycled holder would keep the
            // chips from earlier rows.
            baseMediaViewHolder.newHierarchyTagView.removeAllViews();

            // Plain tags
            if (feedRecord.tags != null && feedRecord.tags.size() > 0) {

                TextView normalTag;
                for (Integer tag : feedRecord.tags) {

                    // Tag ids are resolved through the source's tag map; ids with no entry are
                    // skipped and produce no chip.
                    Tag normalTagItem = getSource().tags.get(tag);

                    if (normalTagItem == null)
                        continue;

                    normalTag = getTagTextView();

                    normalTag.setText(normalTagItem.getName());

                    baseMediaViewHolder.newHierarchyTagView.addView(normalTag);

                }
            }

            // Hierarchy tags, shown as their full path
            if (feedRecord.tag_nodes != null && feedRecord.tag_nodes.size() > 0) {

                TextView treeTag;
                StringBuilder tagTreeStr = new StringBuilder();
                for (Integer treeTagItem : feedRecord.tag_nodes) {
                    treeTag = getTagTextView();

                    TagNode tagNode = getSource().tag_nodes.get(treeTagItem);

                    // A node id that is missing from the map, or a node with no path, is skipped.
                    if (tagNode == null || tagNode.path == null) {
                        continue;
                    }

                    for (int i = 0; i < tagNode.path.size(); i++) {

                        if (i == tagNode.path.size() - 1) {
                            tagTreeStr.append(tagNode.path.get(i).getName());
                        } else {
                            tagTreeStr.append(tagNode.path.get(i).getName()).append(" \u00b7 ");
                        }
                    }

                    treeTag.setText(tagTreeStr.toString());

                    baseMediaViewHolder.newHierarchyTagView.addView(treeTag);

                    // The builder is reused across nodes, so it is emptied after each chip or the
                    // next chip would start with this path.
                    tagTreeStr.delete(0, tagTreeStr.length());
                }
            }

        } else {

            // In the flat layout only plain tags count, so a record with tag nodes but no plain
            // tags shows no tags.
            if (feedRecord.tags == null || feedRecord.tags.size() <= 0) {
                baseMediaViewHolder.newtagView.setVisibility(View.GONE);
                baseMediaViewHolder.newHierarchyTagView.setVisibility(View.GONE);
                return;
            }

            baseMediaViewHolder.newtagView.setVisibility(View.VISIBLE);
            baseMediaViewHolder.newHierarchyTagView.setVisibility(View.GONE);

            List<String> tagStrings = new ArrayList<>();

            for (Integer tag : feedRecord.tags) {

                Tag normalTag = getSource().tags.get(tag);

                if (normalTag == null)
                    continue;

                String tagStr = normalTag.getName();
                // Names longer than 10 characters are cut to their first 10 and followed by "...".
                // A 12-character name keeps its first 10 characters plus "...", and a name of
                // exactly 10 characters is left whole.
                if (tagStr.length() > 10) {
                    tagStr = String.format("%s...", tagStr.substring(0, 10));
                }
                tagStrings.add(tagStr);
            }
            baseMediaViewHolder.newtagView.setTags(tagStrings);
        }
    }

    private void handleUsersText(final FeedRecord feedRecord, BaseMediaViewHolder baseMediaViewHolder) {
        if (isDetailModel()) {

            if (feedRecord == null || feedRecord.class_ids == null || feedRecord.class_ids.isEmpty()) {
                if (feedRecord.data == null || feedRecord.data.users == null) {
                    baseMediaViewHolder.mUsersText.setVisibility(View.GONE);
                } else {
                    // Students are resolved from the org cache by their id list, and their child
                    // names are used rather than account names.
                    List<User> users = OrgCache.THIS.getUserCacheByIdList(feedRecord.data.users);
                    List<String> strings = new ArrayList<>();
                    for (User u : users) {
                        strings.add(u.getChildName());
                    }
                    baseMediaViewHolder.mUsersText.setText(StringUtils.join(strings.toArray(), "\u3001"));
                    baseMediaViewHolder.mUsersText.setVisibility(View.VISIBLE);
                }
            } else {

                List<OrgClass> list = new ArrayList<>();
                for (Integer classId : feedRecord.class_ids) {
                    // Class ids that the org cache does not know are dropped before the names are
                    // joined.
                    OrgClass orgClass = OrgCache.THIS.getClassById(classId);
                    if (orgClass != null) {
                        list.add(orgClass);
                    }

                }

                baseMediaViewHolder.mUsersText.setText(OrgClass.classesToString(list,"\u3001"));
                baseMediaViewHolder.mUsersText.setVisibility(View.VISIBLE);
            }
        } else {
            baseMediaViewHolder.mUsersText.setVisibility(View.GONE);
        }
    }

    /**
     * Types show only in detail mode. Behavior records start with the space_time string, then each
     * known type name is added with a trailing space. If is_behavior is false and types is null or
     * holds only unknown ids, the text trims to empty and the view is hidden. Types 4 and 9, with
     * 9 unknown, give type 4's name plus one space, formatted into hint_type.
     */
    private void handleType(FeedRecord feedRecord, BaseMediaViewHolder baseMediaViewHolder) {

        if (isDetailModel()) {

            baseMediaViewHolder.typeView.setVisibility(View.VISIBLE);
            StringBuilder typeBuilder = new StringBuilder();

            if (feedRecord.is_behavior) {
                typeBuilder.append(getContext().getString(R.string.space_time));
                typeBuilder.append(" ");
            }

            if (feedRecord.types != null) {
                for (Integer typeId : feedRecord.types) {

                    Type typeCache = getSource().types.get(typeId);

                    if (typeCache == null) {
                        continue;
                    }
                    typeBuilder.append(typeCache.getName()).append(" ");
                }
            }

            if (StringUtils.isEmpty(typeBuilder.toString().trim())) {
                baseMediaViewHolder.typeView.setVisibility(View.GONE);
            }else {
                baseMediaViewHolder.typeView.setVisibility(View.VISIBLE);
                baseMediaViewHolder.typeView.setText(String.format(getContext().getString(R.string.hint_type), typeBuilder.toString()));
            }

        } else {
            baseMediaViewHolder.typeView.setVisibility(View.GONE);
        }
    }

    /**
     * The private badge is a list-mode marker, shown only when access is exactly "private"; a null
     * access hides it.
     */
    private void handlePrivatePermission(FeedRecord feedRecord, BaseMediaViewHolder baseMediaViewHolder) {
        if (isDetailModel()) {
            baseMediaViewHolder.notePrivate.setVisibility(View.GONE);
        } else {
            if (feedRecord.access != null && feedRecord.access.equals("private")) {
                baseMediaViewHolder.notePrivate.setVisibility(View.VISIBLE);
            } else {
                baseMediaViewHolder.notePrivate.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows who can see the record, and only in detail mode. A "private" record gets a fixed label
     * and icon. "role" and "class" records list role or class names in hint_permission_whitelist.
     * Any other access, including null, hides the label.
     */
    private void handleWhiteList(FeedRecord feedRecord, BaseMediaViewHolder baseMediaViewHolder) {

        if (isDetailModel()) {
            if (!"role".equals(feedRecord.access) && !"class".equals(feedRecord.access) && !"private".equals(feedRecord.access)) {
                baseMediaViewHolder.accessWhiteList.setVisibility(View.GONE);
            } else if ("private".equals(feedRecord.access)) {

                baseMediaViewHolder.accessWhiteList.setVisibility(View.VISIBLE);

                baseMediaViewHolder.accessWhiteList.setText(getContext().getString(R.string.hint_permission_private));

                baseMediaViewHolder.accessWhiteList.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.mipmap.icon_feeddetail_private), null, null, null);

            }else if ("role".equals(feedRecord.access)) {
                if (feedRecord.access_roles == null || feedRecord.access_roles.size() == 0) {
                    baseMediaViewHolder.accessWhiteList.setVisibility(View.GONE);
                }else {
                    StringBuffer stringBuffer = new StringBuffer();
                    Map<Integer, String> roles = UserCache.THIS.getSchoolRoleMap();
                    for (int i = 0; i < feedRecord.access_roles.size(); i++) {
                        stringBuffer.append(roles.get(feedRecord.access_roles.get(i)));

                        if (i != feedRecord.access_roles.size() - 1) {
                            stringBuffer.append("\u3001");
                        }
                    }
                    baseMediaViewHolder.accessWhiteList.setVisibility(View.VISIBLE);
                    baseMediaViewHolder.accessWhiteList.setText(String.format(getContext().getString(R.string.hint_permission_whitelist), stringBuffer.toString()));

                    baseMediaViewHolder.accessWhiteList.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.mipmap.icon_feeddetail_whitelist), null, null, null);
                }
            }else {
                // Access is "class" here
                if (feedRecord.visible_class_ids == null || feedRecord.visible_class_ids.size() == 0) {
                    baseMediaViewHolder.accessWhiteList.setVisibility(View.GONE);
                }else {
                    StringBuffer stringBuffer = new StringBuffer();
                    // Class names come only from the classes the current user has joined. Ids 1, 2
                    // and 3, with 2 not joined, give names 1 and 3 with one separator. If none are
                    // found, the label still shows, with an empty list.
                    Map<Integer, String> roles = OrgCache.THIS.getMyJoinedClassedMap();
                    for (int i = 0; i < feedRecord.visible_class_ids.size(); i++) {
                        String className = roles.get(feedRecord.visible_class_ids.get(i));
                        if (className == null) {
                            continue;
                        }
                        // The separator is added only before a second or later found name, so
                        // skipped ids leave no doubled or leading separator.
                        if (stringBuffer.length() > 0) {
                            stringBuffer.append("\u3001");
                        }
                        stringBuffer.append(className);
                    }
                    baseMediaViewHolder.accessWhiteList.setVisibility(View.VISIBLE);
                    baseMediaViewHolder.accessWhiteList.setText(String.format(getContext().getString(R.string.hint_permission_whitelist), stringBuffer.toString()));
                    baseMediaViewHolder.accessWhiteList.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.mipmap.icon_feeddetail_whitelist), null, null, null);
                }
            }

        }else {
            baseMediaViewHolder.accessWhiteList.setVisibility(View.GONE);
        }
    }

    /**
     * In list mode, tapping anywhere on the row opens FeedRecordDetailActivity with the record id
     * under the feed_record_id extra; the debounce guards against opening it twice.
     */
    private void handleItemClick(final FeedRecord feedRecord, BaseMediaViewHolder baseMediaViewHolder) {
        if (!isDetailModel()) {
            baseMediaViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LetuUtils.isFastClick()) {
                        Intent intent = new Intent(getContext(), FeedRecordDetailActivity.class);
                        intent.putExtra("feed_record_id", feedRecord.id);
                        getContext().startActivity(intent);
                    }
                }
            });
        }
    }

    private void handleAttachment(final FeedRecord feedRecord, BaseMediaViewHolder baseMediaViewHolder) {
        if (feedRecord.data.attachments == null || feedRecord.data.attachments.isEmpty()) {
            baseMediaViewHolder.attatchmentLayout.setVisibility(View.GONE);
        } else {
            // A fresh AttachmentAdapter is built on each bind from the record's attachments and
            // the source's media map.
            AttachmentAdapter attachmentAdapter = new AttachmentAdapter(feedRecord.data.attachments, getSource().medias);
            baseMediaViewHolder.attatchmentLayout.setAdapter(attachmentAdapter);
            baseMediaViewHolder.attatchmentLayout.setVisibility(View.VISIBLE);
            attachmentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                    UmengUtils.umengPoint(getContext(), "teaMainFileAccess");
                    // The clicked position indexes the record's attachment list, and the file's
                    // MediaExtra is looked up by file_id before the helper opens it.
                    Attachment attachment = feedRecord.data.attachments.get(position);
                    MediaExtra mediaExtra = getSource().medias.get(attachment.file_id);
                    mAttachmentHelper.openFile(attachment, mediaExtra);
                }
            });
        }
    }


    /**
     * The lesson block shows only in detail mode, for a non-zero lesson_id found in the source's
     * lesson map. When shown, it replaces the participants line with the lesson date, title and
     * participant names.
     */
    private void handleLesson(FeedRecord feedRecord, BaseMediaViewHolder baseMediaViewHolder) {
        if (isDetailModel()) {
            // The lookup runs before the zero check, so lesson_id 0 is also looked up and then
            // treated as having no lesson.
            Lesson lesson = getSource().lessons.get(feedRecord.lesson_id);
            if (feedRecord.lesson_id == 0 || lesson == null) {
                baseMediaViewHolder.lessonLayout.setVisibility(View.GONE);
            } else {
                baseMediaViewHolder.mUsersText.setVisibility(View.GONE);
                baseMediaViewHolder.lessonLayout.setVisibility(View.VISIBLE);
                baseMediaViewHolder.lessonDate.setText(lesson.getDisplayDatetime());
                baseMediaViewHolder.lessonName.setText(lesson.getTitle());
                // Bookable lessons list the students, other lessons prefer the classes
                if ("bookable".equals(lesson.getType())) {
                    // Bookable lessons always list students by name with comma separators, even
                    // when the record carries class ids.
                    if (feedRecord.data.users == null || feedRecord.data.users.isEmpty()) {
                        baseMediaViewHolder.lessonParticipantsName.setText("");
                    } else {
                        List<User> students = OrgCache.THIS.getUserCacheByIdList(feedRecord.data.users);
                        baseMediaViewHolder.lessonParticipantsName.setText(User.usersToString(students, ","));
                    }
                } else {
                    if (feedRecord.class_ids == null || feedRecord.class_ids.isEmpty()) {
                        if (feedRecord.data.users == null || feedRecord.data.users.isEmpty()) {
                            baseMediaViewHolder.lessonParticipantsName.setText("");
                        } else {
                            List<User> students = OrgCache.THIS.getUserCacheByIdList(feedRecord.data.users);
                            baseMediaViewHolder.lessonParticipantsName.setText(User.usersToString(students, ","));
                        }
                    } else {
                        // For other lessons, class ids take priority and resolve through
                        // ClassCache; students are used only when there are no class ids.
                        List<OrgClass> classList = ClassCache.INSTANCE.getClassesByIdList(feedRecord.class_ids);
                        baseMediaViewHolder.lessonParticipantsName.setText(OrgClass.classesToString(classList, ","));
                    }
                }
            }
        } else {
            baseMediaViewHolder.lessonLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Builds a new chip view for each tag. Margins and padding are raw pixel values, not dp.
     * setTextSize(16) is in sp, and the text color is a fixed green.
     */
    @NonNull
    private TextView getTagTextView() {
        TextView treeTag = new TextView(getContext());
        LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tagParams.setMargins(7, 0, 7, 0);
        treeTag.setLayoutParams(tagParams);
        treeTag.setTextSize(16);
        treeTag.setTextColor(Color.parseColor("#53a833"));
        treeTag.setBackgroundResource(R.drawable.bg_hierarchy_tag_corner_12dp);
        treeTag.setPadding(16, 8, 16, 8);
        return treeTag;
    }


    /**
     * Taps on a media item open a preview listener built from the item's index, the data value and
     * the whole source, so the preview can reach the source's media details.
     */
    @Override
    public View.OnClickListener getMediaItemClick(final int index, int data) {
        return new FeedMediaPreviewClickListener(index,data, getSource());
    }
}
