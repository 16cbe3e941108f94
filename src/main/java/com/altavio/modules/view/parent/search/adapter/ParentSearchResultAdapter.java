/*
 * Renders the rows of a parent-side story search into one story layout, with avatar and name, a
 * relative time, the highlighted text, tags and up to five thumbnails. For each row, convert wraps
 * the view holder in a SearchStoryTypeHolder and hands it to handleStoryItem. That method first
 * drops every file that is not a picture or a video, then fills each section in turn. User and tag
 * names are looked up in the ParentSearch given to setSourceData, and class names in OrgCache. Row
 * taps and taps on plain text open the story detail screen; tag taps open a search by that tag.
 */
package com.altavio.modules.view.parent.search.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavio.R;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.network.param.NewRecordSubmit;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.pojo.search.parent.ParentSearch;
import com.altavio.modules.pojo.search.parent.ParentSearchResult;
import com.altavio.modules.view.common.timeline.activity.TimelineDetailActivity;
import com.altavio.modules.view.parent.search.activity.ParentSearchByTagActivity;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;
import com.altavio.utils.statistic.StatisticHelper;
import com.altavio.views.hyperlink.UrlLinkTextView;
import com.altavio.views.tagview.TagView;
import com.orhanobut.logger.Logger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ParentSearchResultAdapter extends BaseMultiItemQuickAdapter<ParentSearchResult, BaseViewHolder> {
    /**
     * This is the only type registered, so convert binds nothing for a row whose view type is
     * anything else.
     */
    public static final int TYPE_BEHAVIOR = 1;

    private Context mContext;
    /**
     * Holds the users and tags maps keyed by id. It must be set before any row that has users or
     * tags is bound, because handleStoryItem dereferences it without a null check.
     */
    private ParentSearch mSourceData;

    public ParentSearchResultAdapter(Context context, List<ParentSearchResult> list) {
        super(list);
        this.mContext = context;
        // The layout is registered in the constructor so the item type is mapped before the first
        // row is created.
        initItemType();
    }

    public ParentSearch getSourceData() {
        return mSourceData;
    }

    public void setSourceData(ParentSearch sourceData) {
        this.mSourceData = sourceData;
    }

    void initItemType() {
        this.addItemType(TYPE_BEHAVIOR, R.layout.search_item_story);
    }

    @Override
    protected void convert(BaseViewHolder helper, final ParentSearchResult item) {
        int itemType = helper.getItemViewType();

        if (itemType == TYPE_BEHAVIOR) {
            // A new wrapper is built on every bind, so each bind looks up the views by id again.
            SearchStoryTypeHolder holder = new SearchStoryTypeHolder(helper);
            handleStoryItem(holder, item);

            // The listener is reset on every bind so that a recycled row opens the story it
            // currently shows.
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    jumpToStoryDetail(item.id);
                }
            });
        }
    }

    void handleStoryItem(SearchStoryTypeHolder holder, ParentSearchResult item) {
        // Only picture and video files are kept; the thumbnail section below counts and indexes
        // the files on the assumption that this filter has run.
        item = filterAudioMedia(item);
        // The id is copied into a final local because item is reassigned above and so can't be
        // captured by the anonymous listener below.
        final int storyId = item.id;

        // 1 - Avatar
        if (!item.data.getClass_ids().isEmpty()) { //班级感知
            // The branches are checked in this order: class ids, then more than one user, then
            // exactly one user, then none. Each branch sets all three avatar views, because a
            // recycled row may still show another row's avatar style.
            holder.mUserAvatarGroup.setVisibility(View.GONE);
            holder.mSingleAvatar.setVisibility(View.GONE);
            holder.mClassAvatarGroup.setVisibility(View.VISIBLE);

            ArrayList<OrgClass> classTags = new ArrayList<>();
            for (Integer classId : item.data.getClass_ids()) {
                OrgClass classTag = OrgCache.THIS.getClassById(classId);
                // Classes missing from OrgCache are skipped, so the joined name can list fewer
                // classes than the ids.
                if (classTag == null) continue;
                classTags.add(classTag);
            }

            // Avatars are drawn 44dp wide, at most two of them, overlapping by 16dp.
            holder.mClassAvatarGroup.setImageWidth(DensityUtil.dip2px(mContext, 44));
            holder.mClassAvatarGroup.setMaxImageCount(2);
            holder.mClassAvatarGroup.setOverlayWidth(DensityUtil.dip2px(mContext, 16));
            holder.mClassAvatarGroup.setClassList(classTags);
            holder.mClassAvatarGroup.invalidate();

            holder.mUserName.setMaxLines(2);
            holder.mUserName.setText(OrgClass.classesToString(classTags, "、"));

        } else if (item.data.getUsers().size() > 1) { //群组感知
            holder.mUserAvatarGroup.setVisibility(View.VISIBLE);
            holder.mSingleAvatar.setVisibility(View.GONE);
            holder.mClassAvatarGroup.setVisibility(View.GONE);

            List<User> users = new ArrayList<>();
            List<String> userNames = new ArrayList<>();
            List<User> relationUsers = new ArrayList<>();
            ArrayList<Integer> behaviorUserIds = new ArrayList<>();
            List<Integer> relationUserIds = OrgCache.THIS.getUserRelationIds();

            for (NewRecordSubmit.NewRecordUser user : (List<NewRecordSubmit.NewRecordUser>)item.data.getUsers()) {
                // Users absent from the source map are left out of the avatars and out of the ids
                // used for the name. For example, three users with one unknown give two avatars
                // and a name built from two ids.
                User p = getSourceData().users.get(user.getUser_id());
                boolean relation = relationUserIds.contains(user.getUser_id());
                if (p != null) {
                    behaviorUserIds.add(user.getUser_id());
                    users.add(p);
                    userNames.add(p.getName());
                    if (relation) relationUsers.add(p);
                }
            }

            holder.mUserAvatarGroup.setImageWidth(DensityUtil.dip2px(mContext, 44));
            holder.mUserAvatarGroup.setMaxImageCount(2);
            holder.mUserAvatarGroup.setOverlayWidth(DensityUtil.dip2px(mContext, 16));
            holder.mUserAvatarGroup.setVisibility(View.VISIBLE);
            // Users whose id is in the cached relation list are also passed on as the relation
            // subset.
            holder.mUserAvatarGroup.setRelationUserList(relationUsers);
            holder.mUserAvatarGroup.setUserList(users);
            holder.mUserAvatarGroup.invalidate();

            holder.mUserName.setMaxLines(1);
            String userNameStr = OrgCache.THIS.getBehaviorChildString(behaviorUserIds);
            holder.mUserName.setText(userNameStr);

        } else if (item.data.getUsers().size() == 1) { //个人感知
            holder.mSingleAvatar.setVisibility(View.VISIBLE);
            holder.mUserAvatarGroup.setVisibility(View.GONE);
            holder.mClassAvatarGroup.setVisibility(View.GONE);

            holder.mUserName.setMaxLines(1);
            // Only the first user is looked up; if that user is unknown, the avatar is hidden and
            // the name is blanked.
            User user = getSourceData().users.get(item.data.getUsers().get(0).getUser_id());
            if (user == null) {
                holder.mSingleAvatar.setVisibility(View.GONE);
                holder.mUserName.setText("");
            } else {
                user.displayUserAvatar(holder.mSingleAvatar);
                holder.mUserName.setText(user.getName());
            }

        } else {
            // With no classes and no users, every avatar view is hidden and the name is cleared.
            holder.mSingleAvatar.setVisibility(View.GONE);
            holder.mUserAvatarGroup.setVisibility(View.GONE);
            holder.mClassAvatarGroup.setVisibility(View.GONE);

            holder.mUserName.setMaxLines(1);
            holder.mUserName.setText("");
        }

        // 2 - CreateTime
        try {
            String timeStr = DateTimeUtils.getDateDuration(item.data.getCreated_at(), 7);
            holder.mCreateTime.setText(timeStr);
        } catch (ParseException e) {
            // On a parse failure the error is only logged, and the time view keeps whatever text
            // it already had.
            Logger.e(e.getMessage());
        }

        // 3 - Content
        if (StringUtils.isEmpty(item.highlight)) {
            holder.mContent.setVisibility(View.GONE);
        } else {
            holder.mContent.setVisibility(View.VISIBLE);
            holder.mContent.setOpenRegionUrl(false);
            // The highlight is trimmed and parsed as HTML before it is shown.
            holder.mContent.setUrlText(Html.fromHtml(item.highlight.trim()));
            holder.mContent.setNotUrlOnClickListener(new UrlLinkTextView.NotUrlClickListener() {
                @Override
                public void onClick() {
                    // Taps on text that is not a link open the same detail screen as a tap on the
                    // row.
                    jumpToStoryDetail(storyId);
                }
            });
        }

        // 4 - Tags
        holder.mTags.setVisibility(View.GONE);
        if (!item.data.getTag_ids().isEmpty()) {
            // 设置 tagGroup 的 TagView
            holder.mNewTagViewGroup.setVisibility(View.VISIBLE);
            // The previous row's tag views are removed before the new tags are set.
            holder.mNewTagViewGroup.removeAllViews();

            List<String> newTags = new ArrayList<>();
            final List<Integer> tagIds = new ArrayList<>();
            for (Integer id : item.data.getTag_ids()) {
                Tag tag = getSourceData().tags.get(id);
                // Unknown tag ids are skipped, and names and ids are appended together so a click
                // position maps to the right id. For example, ids [4, 9, 12] with 9 unknown give
                // two tags, and position 1 maps to 12.
                if (tag == null) continue;

                newTags.add(tag.getName());
                tagIds.add(tag.getId());
            }

            holder.mNewTagViewGroup.setTags(newTags);
            holder.mNewTagViewGroup.setOnTagClickListener(new com.altavio.views.tagview.TagView.OnTagClickListener() {
                @Override
                public void onTagClick(int position, String text) {
                    // Rapid repeat taps are ignored before the event is counted and the tag search
                    // is opened.
                    if (LetuUtils.isFastClick()) return;
                    StatisticHelper.Companion.getInstance().statisticCountEvent(mContext, "storySearchChooseTag_click");

                    ParentSearchByTagActivity.openParentSearchByTagActivity(mContext, text, tagIds.get(position));
                }

                @Override
                public void onTagLongClick(int position, String text) {

                }

                @Override
                public void onTagCrossClick(int position) {

                }
            });

        } else {
            holder.mNewTagViewGroup.setVisibility(View.GONE);
        }

        // 5 - Thumb
        int mediaCount = item.data.getFiles().size();
        if (mediaCount == 0) {
            holder.mMediaThumbLayout.setVisibility(View.GONE);
        } else {
            holder.mMediaThumbLayout.setVisibility(View.VISIBLE);

            // With five or more files, slots 1 to 4 always show files 0 to 3. Exactly five puts
            // file 4 in slot 5; more than five hide slot 5's container and show a count overlay
            // with the total, so eight files give files 0 to 3 plus an overlay formatted with "8".
            if (mediaCount >= 5) {

                if (mediaCount == 5) {
                    NewRecordSubmit.NewRecordFile media = item.data.getFiles().get(4);

                    holder.mMediaCountLayout.setVisibility(View.GONE);
                    ((View)holder.mMediaThumb5.getParent()).setVisibility(View.VISIBLE);
                    holder.mMediaThumb5.setVisibility(View.VISIBLE);

                    holder.mMediaThumb5.setMedia(media.getFile_id(), media.getType());
                    holder.mMediaThumb5.setRatio(1);
                } else {
                    holder.mMediaCountLayout.setVisibility(View.VISIBLE);
                    ((View)holder.mMediaThumb5.getParent()).setVisibility(View.GONE);

                    holder.mMediaCountText.setText(String.format(
                            mContext.getString(R.string.hint_search_media_count), String.valueOf(item.data.getFiles().size())));
                }

                holder.mMediaThumb1.setVisibility(View.VISIBLE);
                holder.mMediaThumb2.setVisibility(View.VISIBLE);
                holder.mMediaThumb3.setVisibility(View.VISIBLE);
                holder.mMediaThumb4.setVisibility(View.VISIBLE);

                holder.mMediaThumb1.setMedia(item.data.getFiles().get(0).getFile_id(), item.data.getFiles().get(0).getType());
                holder.mMediaThumb2.setMedia(item.data.getFiles().get(1).getFile_id(), item.data.getFiles().get(1).getType());
                holder.mMediaThumb3.setMedia(item.data.getFiles().get(2).getFile_id(), item.data.getFiles().get(2).getType());
                holder.mMediaThumb4.setMedia(item.data.getFiles().get(3).getFile_id(), item.data.getFiles().get(3).getType());

                holder.mMediaThumb1.setRatio(1);
                holder.mMediaThumb2.setRatio(1);
                holder.mMediaThumb3.setRatio(1);
                holder.mMediaThumb4.setRatio(1);
            } else {
                // With one to four files, the count overlay is hidden and slot 5's container stays
                // visible while its thumbnail is gone.
                holder.mMediaCountLayout.setVisibility(View.GONE);
                ((View)holder.mMediaThumb5.getParent()).setVisibility(View.VISIBLE);
                holder.mMediaThumb5.setVisibility(View.GONE);

                // Each slot is shown only when its file exists. For example, two files hide slots
                // 3 and 4 and fill slots 1 and 2.
                if (mediaCount >= 4) {
                    holder.mMediaThumb4.setVisibility(View.VISIBLE);
                    holder.mMediaThumb4.setMedia(item.data.getFiles().get(3).getFile_id(), item.data.getFiles().get(3).getType());
                    holder.mMediaThumb4.setRatio(1);
                } else {
                    holder.mMediaThumb4.setVisibility(View.GONE);
                }

                if (mediaCount >= 3) {
                    holder.mMediaThumb3.setVisibility(View.VISIBLE);
                    holder.mMediaThumb3.setMedia(item.data.getFiles().get(2).getFile_id(), item.data.getFiles().get(2).getType());
                    holder.mMediaThumb3.setRatio(1);
                } else {
                    holder.mMediaThumb3.setVisibility(View.GONE);
                }

                if (mediaCount >= 2) {
                    holder.mMediaThumb2.setVisibility(View.VISIBLE);
                    holder.mMediaThumb2.setMedia(item.data.getFiles().get(1).getFile_id(), item.data.getFiles().get(1).getType());
                    holder.mMediaThumb2.setRatio(1);
                } else {
                    holder.mMediaThumb2.setVisibility(View.GONE);
                }

                // Slot 1 needs no check because this branch runs only when the count is at least
                // one.
                holder.mMediaThumb1.setVisibility(View.VISIBLE);
                holder.mMediaThumb1.setMedia(item.data.getFiles().get(0).getFile_id(), item.data.getFiles().get(0).getType());
                holder.mMediaThumb1.setRatio(1);
            }
        }
    }

    //只保留图片和视频
    private ParentSearchResult filterAudioMedia(ParentSearchResult item) {
        // A null item or null data is returned unchanged, with no files removed.
        if (item == null || item.data == null){
            return item;
        }
        Iterator<NewRecordSubmit.NewRecordFile> iterator = item.data.getFiles().iterator();
        while (iterator.hasNext()) {
            NewRecordSubmit.NewRecordFile file = iterator.next();
            // The type match is case-sensitive, and a file with a null type is removed.
            if (!"picture".equals(file.getType()) && !"video".equals(file.getType())) {
                iterator.remove();
            }
        }
        return  item;

    }

    private void jumpToStoryDetail(int storyId) {
        // Both the row listener and the plain-text listener end up here, so a single fast-click
        // guard covers both before the event is counted and the activity is started.
        if (LetuUtils.isFastClick()) return;
        StatisticHelper.Companion.getInstance().statisticCountEvent(mContext, "storySearchChooseStory_click");

        Intent intent = TimelineDetailActivity.Companion.getIntent(mContext, storyId);
        mContext.startActivity(intent);
    }
}
