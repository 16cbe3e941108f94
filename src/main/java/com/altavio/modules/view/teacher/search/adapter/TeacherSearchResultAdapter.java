/*
 * Binds teacher search results to list rows and routes taps to the record detail screen or to a
 * search by tag. Each bind first strips from the record every file whose type is neither picture
 * nor video, then fills avatar, name, relative time, highlighted text, tags and a grid of up to
 * five thumbnails. Author and tag details are looked up in the TeacherSearch set through
 * setSourceData, so that must be set before rows are bound; a missing author falls back to the
 * organisation cache and then to a default avatar.
 */
package com.altavio.modules.view.teacher.search.adapter;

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
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.pojo.search.teacher.TeacherSearch;
import com.altavio.modules.pojo.search.teacher.TeacherSearchResult;
import com.altavio.modules.pojo.search.teacher.TeacherSearchResultData;
import com.altavio.modules.view.common.timeline.activity.TimelineDetailActivity;
import com.altavio.modules.view.teacher.search.activity.TeacherSearchByTagActivity;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.GlideHelper;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;
import com.altavio.utils.statistic.StatisticHelper;
import com.altavio.views.SquareFrameLayout;
import com.altavio.views.hyperlink.UrlLinkTextView;
import com.altavio.views.tagview.TagView;
import com.orhanobut.logger.Logger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TeacherSearchResultAdapter extends BaseMultiItemQuickAdapter<TeacherSearchResult, BaseViewHolder> {

    /**
     * View type id registered against the record row layout; convert binds only rows of this type.
     */
    public static final int TYPE_RECORD = 1;

    private Context mContext;

    /**
     * Supplies the users and tags maps read while binding; it must be set, non-null, before any
     * row is bound.
     */
    private TeacherSearch mSourceData;

    public TeacherSearch getSourceData() {
        return mSourceData;
    }

    public void setSourceData(TeacherSearch data) {
        mSourceData = data;
    }

    public TeacherSearchResultAdapter(Context context, List<TeacherSearchResult> data) {
        super(data);
        mContext = context;
        initItemType();
    }

    /**
     * Registers the record layout for TYPE_RECORD; without it the multi-item adapter has no layout
     * for that type.
     */
    void initItemType() {
        this.addItemType(TYPE_RECORD, R.layout.search_item_record);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final TeacherSearchResult item) {
        // Any other view type falls through with nothing bound.
        switch (helper.getItemViewType()) {
            case TYPE_RECORD: {
                // A new holder is built on every bind, so view lookups are repeated for recycled
                // rows.
                SearchRecordTypeHolder recordTypeHolder = new SearchRecordTypeHolder(helper);
                handleRecordItem(recordTypeHolder, item);

                // The listener is replaced on each bind so a recycled row opens the record it now
                // shows, not an earlier one.
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpToFeedDetail(item.data);
                    }
                });
                break;
            }
        }
    }

    private void jumpToFeedDetail(TeacherSearchResultData resultData) {
        // The shared fast-click guard drops repeated taps, so one tap cannot start the detail
        // screen twice; the statistics event is counted only for taps that pass.
        if (LetuUtils.isFastClick()) {
            return;
        }
        StatisticHelper.Companion.getInstance().statisticCountEvent(mContext, "storySearchChooseStory_click");
        Intent intent = TimelineDetailActivity.Companion.getIntent(mContext, resultData.getId());
        mContext.startActivity(intent);
    }

    private void handleRecordItem(final SearchRecordTypeHolder holder, TeacherSearchResult item) {

        // Filtering runs before anything reads the files, so mediaCount and every thumbnail below
        // count only pictures and videos.
        item = filterAudioMedia(item);

        final TeacherSearchResult data = item;
        final int recordId = data.id;

        // 头像
        User user = getSourceData().users.get(data.data.getCreated_by());
        // The author is looked up first in this result set's users map by created_by, then in the
        // organisation cache; if both miss, the default avatar and an empty name are shown.
        if (user == null) {
            user = OrgCache.THIS.getUserCacheById(data.data.getCreated_by());
        }

        if (user == null) {
            GlideHelper.displayWithRoundShape(mContext, LetuUtils.getDefaultUserAvatar(null),
                    holder.mAvatar);
        } else {
            user.displayUserAvatar(holder.mAvatar);
        }

        // 姓名
        holder.mUserName.setText(user == null ? "" : user.name);

        // 时间
        try {
            // If parsing fails, the text is cleared so a reused row does not show the
            // previous item's time.
            holder.mCreateTime.setText(DateTimeUtils.getDateDuration(data.data.getCreated_at(), 7));
        } catch (ParseException e) {
            holder.mCreateTime.setText("");
            Logger.e(e.getMessage());
        }

        // 故事内容
        if (StringUtils.isEmpty(data.highlight)) {
            holder.mContent.setVisibility(View.GONE);
        } else {
            // The highlight is parsed as HTML before display; taps on non-link text open the same
            // detail screen as a tap on the row.
            holder.mContent.setVisibility(View.VISIBLE);
            holder.mContent.setOpenRegionUrl(false);
            holder.mContent.setUrlText(Html.fromHtml(data.highlight.trim()));
            holder.mContent.setNotUrlOnClickListener(new UrlLinkTextView.NotUrlClickListener() {
                @Override
                public void onClick() {
                    jumpToFeedDetail(data.data);
                }
            });
        }

        // 标签
        holder.mTags.setVisibility(View.GONE);

        // The older tag view is always hidden; the container shows names only for tag ids present
        // in the source tags map, so it can be visible with no tags if none are found.
        if (!data.data.getTag_ids().isEmpty()) {
            holder.mNewTagViewGroup.setVisibility(View.VISIBLE);
            holder.mNewTagViewGroup.removeAllViews();
            final List<String> tags = new ArrayList<>();
            final List<Integer> tagIds = new ArrayList<>();
            if (!data.data.getTag_ids().isEmpty()) {
                for (Integer tagId : data.data.getTag_ids()) {
                    Tag tag = getSourceData().tags.get(tagId);
                    if (tag != null) {
                        tags.add(tag.getName());
                        // tagIds is kept in step with tags, entry for entry, so the position
                        // passed to onTagClick indexes the id of the tapped name.
                        tagIds.add(tag.getId());
                    }
                }
            }
            holder.mNewTagViewGroup.setTags(tags);
            holder.mNewTagViewGroup.setOnTagClickListener(new TagView.OnTagClickListener() {
                @Override
                public void onTagClick(int position, String text) {
                    if (LetuUtils.isFastClick()) return;
                    StatisticHelper.Companion.getInstance().statisticCountEvent(mContext, "storySearchChooseTag_click");
                    // Opens a search by the tapped tag's name and id; long clicks and cross clicks
                    // are ignored.
                    TeacherSearchByTagActivity.openTeacherSearchByTagActivity(mContext, text, tagIds.get(position));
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

        // 媒体文件
        int mediaCount = data.data.getFiles().size();
        List<NewRecordSubmit.NewRecordFile> files = data.data.getFiles();
        // With no files left after filtering, the whole thumbnail area is hidden.
        if (mediaCount == 0) {
            holder.mMediaThumbLayout.setVisibility(View.GONE);
        } else {
            holder.mMediaThumbLayout.setVisibility(View.VISIBLE);
            // Five or more files fill slots one to four; for example, exactly five also shows the
            // fifth slot, while seven hides it and shows the count layout with the text formatted
            // from 7.
            if (mediaCount >= 5) {
                NewRecordSubmit.NewRecordFile file5 = null;
                if (mediaCount == 5) {
                    file5 = data.data.getFiles().get(4);
                    holder.mMediaCountLayout.setVisibility(View.GONE);
                    ((View) holder.mMediaThumb5.getParent()).setVisibility(View.VISIBLE);
                    holder.mMediaThumb5.setVisibility(View.VISIBLE);
                    holder.mMediaThumb5.setMedia(file5.getFile_id(), file5.getType());
                    holder.mMediaThumb5.setRatio(1);

                } else {
                    holder.mMediaCountLayout.setVisibility(View.VISIBLE);
                    ((View) holder.mMediaThumb5.getParent()).setVisibility(View.GONE);

                    ((SquareFrameLayout) holder.mMediaCountText.getParent()).setRatio(1);
                    // The format argument is the total file count, for example "7", not the number
                    // of files left unshown.
                    holder.mMediaCountText.setText(String.format(mContext.getString(R.string.hint_search_media_count), String.valueOf(data.data.getFiles().size())));
                }

                holder.mMediaThumb1.setVisibility(View.VISIBLE);
                holder.mMediaThumb2.setVisibility(View.VISIBLE);
                holder.mMediaThumb3.setVisibility(View.VISIBLE);
                holder.mMediaThumb4.setVisibility(View.VISIBLE);

                holder.mMediaThumb1.setMedia(data.data.getFiles().get(0).getFile_id(), data.data.getFiles().get(0).getType());
                holder.mMediaThumb2.setMedia(data.data.getFiles().get(1).getFile_id(), data.data.getFiles().get(1).getType());
                holder.mMediaThumb3.setMedia(data.data.getFiles().get(2).getFile_id(), data.data.getFiles().get(2).getType());
                holder.mMediaThumb4.setMedia(data.data.getFiles().get(3).getFile_id(), data.data.getFiles().get(3).getType());

                holder.mMediaThumb1.setRatio(1);
                holder.mMediaThumb2.setRatio(1);
                holder.mMediaThumb3.setRatio(1);
                holder.mMediaThumb4.setRatio(1);

            } else {

                // Under five files the fifth slot's parent stays visible but the slot itself is
                // hidden, and each of slots two to four is shown only if a file exists for it; for
                // example, three files show slots one to three.
                holder.mMediaCountLayout.setVisibility(View.GONE);
                ((View) holder.mMediaThumb5.getParent()).setVisibility(View.VISIBLE);
                holder.mMediaThumb5.setVisibility(View.GONE);

                if (mediaCount >= 4) {
                    holder.mMediaThumb4.setVisibility(View.VISIBLE);
                    holder.mMediaThumb4.setMedia(files.get(3).getFile_id(), files.get(3).getType());
                    holder.mMediaThumb4.setRatio(1);
                } else {
                    holder.mMediaThumb4.setVisibility(View.GONE);
                }

                if (mediaCount >= 3) {
                    holder.mMediaThumb3.setVisibility(View.VISIBLE);
                    holder.mMediaThumb3.setMedia(files.get(2).getFile_id(), files.get(2).getType());
                    holder.mMediaThumb3.setRatio(1);
                } else {
                    holder.mMediaThumb3.setVisibility(View.GONE);
                }

                if (mediaCount >= 2) {
                    holder.mMediaThumb2.setVisibility(View.VISIBLE);
                    holder.mMediaThumb2.setMedia(files.get(1).getFile_id(), files.get(1).getType());
                    holder.mMediaThumb2.setRatio(1);
                } else {
                    holder.mMediaThumb2.setVisibility(View.GONE);
                }

                // Slot one is always filled here, since mediaCount is at least one on this branch.
                holder.mMediaThumb1.setVisibility(View.VISIBLE);
                holder.mMediaThumb1.setMedia(files.get(0).getFile_id(), files.get(0).getType());
                holder.mMediaThumb1.setRatio(1);

            }

        }
    }

    /**
     * Removes, through the list's own iterator, every file whose type is not exactly "picture" or
     * "video", including a null type; the item itself is returned, changed in place, and null
     * items or items without data are returned untouched.
     */
    private TeacherSearchResult filterAudioMedia(TeacherSearchResult item) {

        if (item == null) {
            return item;
        }
        if (item.data == null) {
            return item;
        }
        Iterator<NewRecordSubmit.NewRecordFile> iterator = item.data.getFiles().iterator();
        while (iterator.hasNext()) {
            NewRecordSubmit.NewRecordFile file = iterator.next();
            String type = file.getType();
            if (!"picture".equals(type) && !"video".equals(type)) {
                iterator.remove();
            }
        }
        return item;
    }
}
