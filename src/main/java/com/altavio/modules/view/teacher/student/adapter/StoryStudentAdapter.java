/*
 * Binds student story notes to list rows. Each row shows the note's text or its translation, its
 * location, its time with the author's name, and either the tagged classes or avatars of tagged
 * students. The base adapter calls the hooks here for the layout type, media, books and
 * handleCommonNoteView, and media taps open a preview built from the adapter's source. Text rows
 * get a selection helper offering copy plus translate or view-original. The helpers share the
 * last-shown helper and position fields, so opening a selection on one row tears down the one on
 * another row. Translate and view-original requests go to the action listener when one is set.
 */
package com.altavio.modules.view.teacher.student.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;

import com.altavio.R;
import com.altavio.base.BaseMediaAdapter;
import com.altavio.base.BaseMediaViewHolder;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.Note;
import com.altavio.modules.pojo.Story;
import com.altavio.modules.pojo.book.Book;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.parent.story.listener.OnStoryActionListener;
import com.altavio.modules.view.parent.story.listener.StoryMediaPreviewClickListener;
import com.altavio.utils.SelectableTextHelper;
import com.altavio.utils.StringUtils;
import com.altavio.utils.UmengUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StoryStudentAdapter extends BaseMediaAdapter<Note, Story> {

    private OnStoryActionListener mOnStoryActionListener;
    /**
     * Filled once in the constructor from the cached class users and not refreshed afterward.
     * Avatar rows only show users found in this set.
     */
    private Set<Integer> mClassStudentSet = new HashSet<>();

    public StoryStudentAdapter(Context context, List<Note> list) {
        super(context, list);
        mClassStudentSet.addAll(OrgCache.THIS.getMyClassUsers());
    }

    private OnStoryActionListener getOnActionListener() {
        return mOnStoryActionListener;
    }

    public void setOnActionListener(OnStoryActionListener onActionListener) {
        mOnStoryActionListener = onActionListener;
    }

    @Override
    public void initItemType(SparseIntArray itemTypeLayoutMap) {
        // Every row uses view type 0 with the note layout.
        itemTypeLayoutMap.put(0, R.layout.story_stu_item_note_layout);
    }


    @Override
    public List<Media> getItemMedias(Note source) {
        return source.medias;
    }

    @Override
    public List<Book> getItemBooks(Note source) {
        // Story notes here carry no books.
        return null;
    }

    @Override
    public void handleCommonNoteView(Note data, int position, BaseMediaViewHolder holder) {
        handleTextAndTranslate(data, position, holder);
        handleGeo(holder.noteLocation, getSource().geos, data.geo_id);
        handleDatetime(data, holder);
        handleAvatarGroup(data, holder);
    }

    private void handleTextAndTranslate(final Note data, final int position, final BaseMediaViewHolder holder) {
        // The original text shows only while the translation is hidden and the text is non-empty.
        // Otherwise the view is hidden.
        if (!data.isTranslateTextVisible && !StringUtils.isEmpty(data.text)) {
            holder.noteText.setVisibility(View.VISIBLE);
            holder.noteText.setText(data.text, new SparseBooleanArray(), position);
            // In detail mode no helper is built and plain selection is turned off, so copy and
            // translate are only offered in the list.
            if (!isDetailModel()) {
                final SelectableTextHelper selectableTextHelper = new SelectableTextHelper.Builder(holder.noteText.getTextView())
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
                    public void onTextSelected(CharSequence content) {
                        UmengUtils.umengPoint(getContext(),"teaStuCopy");
                    }

                    @Override
                    public void onTextTranslate(CharSequence content) {
                        UmengUtils.umengPoint(getContext(),"teaStuTranslate");
                        if (getOnActionListener() != null)
                            getOnActionListener().onTranslate(data, position);
                    }

                    @Override
                    public void onTextViewOriginal() {
                    }

                    @Override
                    public void onSelectViewShow() {
                        // The previous helper is destroyed only when it belongs to another row.
                        // Reopening on the same row keeps it, and the shared fields then point at
                        // this helper.
                        if (mLastSelectableTextHelper != null && mCurrentShownCopyPosition != position) {
                            mLastSelectableTextHelper.destroy();
                        }

                        mCurrentShownCopyPosition = position;
                        mLastSelectableTextHelper = selectableTextHelper;
                    }
                });
            } else {
                holder.noteText.getTextView().setTextIsSelectable(false);
            }
        } else {
            holder.noteText.setVisibility(View.GONE);
        }

        // The translation shows only outside detail mode, with its flag set and non-empty text.
        // Its helper offers copy and view-original instead of translate.
        if (!isDetailModel() && data.isTranslateTextVisible && !StringUtils.isEmpty(data.translate_text)) {
            holder.noteTranslateText.setVisibility(View.VISIBLE);
            holder.noteTranslateText.setText(data.translate_text, new SparseBooleanArray(), position);

            final SelectableTextHelper selectableTextHelper = new SelectableTextHelper.Builder(holder.noteTranslateText.getTextView())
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
                public void onTextSelected(CharSequence content) {
                    UmengUtils.umengPoint(getContext(), "teaStuCopy");
                }

                @Override
                public void onTextTranslate(CharSequence content) {

                }

                @Override
                public void onTextViewOriginal() {
                    UmengUtils.umengPoint(getContext(), "teaStuTextOriginal");
                    if (getOnActionListener() != null)
                        getOnActionListener().onViewOriginal(data, position);
                }

                @Override
                public void onSelectViewShow() {
                    if (mLastSelectableTextHelper != null && mCurrentShownCopyPosition != position) {
                        mLastSelectableTextHelper.destroy();
                    }

                    mCurrentShownCopyPosition = position;
                    mLastSelectableTextHelper = selectableTextHelper;
                }
            });
        } else {
            holder.noteTranslateText.setVisibility(View.GONE);
        }
    }

    private void handleDatetime(Note data, BaseMediaViewHolder holder) {
        handleCreateTime(holder.noteDatetime, data.happened_at);
        // For example, a cached author named Li gives the timestamp followed by " · Li".
        String segment = " · %s";
        User user = OrgCache.THIS.getUserCacheById(data.created_by);
        // If the author is not in the cache, only the timestamp is shown.
        if (user != null)
            holder.noteDatetime.append(String.format(segment, user.getName()));
    }

    private void handleAvatarGroup(Note data, BaseMediaViewHolder holder) {
        // Class ids take precedence: when any are present, class names replace the avatar group.
        if(data.class_ids != null && !data.class_ids.isEmpty()) {
            holder.avatarGroupLayout.setVisibility(View.GONE);
            holder.mClassNames.setVisibility(View.VISIBLE);
            List<OrgClass> classes = new ArrayList<>();
            for (Integer classId : data.class_ids) {
                OrgClass orgClass = OrgCache.THIS.getClassById(classId);
                // Class ids missing from the cache are skipped, so the joined names may list fewer
                // classes than ids.
                if(orgClass != null) {
                    classes.add(orgClass);
                }
            }
            holder.mClassNames.setText(OrgClass.classesToString(classes, "、"));
        } else {
            Map<Integer, User> userCache  = OrgCache.THIS.getUserCacheMap();
            List<User> users = new ArrayList<>();
            // data.users must be non-null on this branch. A user is kept only if they are both in
            // my classes and in the user cache.
            for (Integer userId : data.users) {
                if(mClassStudentSet.contains(userId) && userCache.containsKey(userId)) {
                    users.add(userCache.get(userId));
                }
            }
            holder.avatarGroupLayout.setVisibility(View.VISIBLE);
            holder.mClassNames.setVisibility(View.GONE);
            // With 5 tagged users of whom 3 pass the filter, three avatars are drawn with 2
            // counted as hidden and 5 as the total.
            holder.avatarGroupLayout.setUsers(users, data.users.size() - users.size(), data.users.size());
        }
    }

    @Override
    public View.OnClickListener getMediaItemClick(int mediaPosition, int itemPosition) {
        return new StoryMediaPreviewClickListener(mediaPosition, itemPosition, getSource());
    }

}
