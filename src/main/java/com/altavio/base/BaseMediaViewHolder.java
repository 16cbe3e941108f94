/*
 * Gathers the widgets of a note row into named fields so BaseMediaAdapter and its subclasses can
 * bind them without repeating id lookups. The constructor takes a BaseViewHolder and fetches each
 * view by its id once. BaseMediaAdapter.convertView builds a new instance on every bind and passes
 * it to handleCommonNoteView, handleMedias and handleBooks. Row layouts for different view types
 * contain different subsets of these ids, so callers should check a field for null before using a
 * view that a layout may lack.
 */
package com.altavio.base;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cunoraz.tagview.TagView;
import com.altavio.R;
import com.altavio.views.AvatarGroupLayout;
import com.altavio.views.ChildImageOverlayView;
import com.altavio.views.ClassImageOverlayView;
import com.altavio.views.ExpandableTextView;
import com.altavio.views.ScrollerListView;
import com.altavio.views.book.BookItemView;

/**
 * 对应BaseMediaAdapter
 * <p>
 * 公用ViewHolder
 */
public class BaseMediaViewHolder {
    public TextView notePrivate;           //悄悄
    /**
     * Root view of the row. handleBooks gives it a click listener in detail mode.
     */
    public View itemView;                  //item整体
    public ImageView userAvatar;           //用户头像
    public TextView userName;              //用户名字
    public ChildImageOverlayView userOverlayAvatar;     //家长头像-屏蔽老师
    public ClassImageOverlayView classOverlayAvatar;    //班级头像-屏蔽老师
    public TextView noteLocation;          //行为点评进行的地点
    public ExpandableTextView noteText;              //具体介绍和给学生的评语
    public ExpandableTextView noteTranslateText;     //翻译内容
    public ImageView actionSupport;        //点赞
    public ImageView actionComment;        //评论
    public AppCompatImageView actionActions;        //操作
    public ImageView schoolLogo;           //学校logo
    public TextView noteDatetime;          //行为点评时间
    public TextView noteCreatedBy;         //创造该评论的老师
    public TextView noteRatingText;        //点赞内容 'a b c点赞'
    public ScrollerListView noteComment;             //评论列表listview
    public View supportLine;                //点赞下划线
    public TagView tagView;                //角色和学科显示的tags
    public TagContainerLayout newtagView;  //角色和学科显示的tags 新tag
    public LinearLayout newHierarchyTagView;//课内外标签存在于新tag

    public TextView typeView;       //日常观察
    public TextView accessWhiteList; //白名单
    public TextView mUsersText;                     //学生名字
    public AvatarGroupLayout avatarGroupLayout;      //所有学生的头像
    public TextView mClassNames;                    //观念点评显示的所有班级

    public RecyclerView mediasLayout;                  //图片或者视频列表
    /**
     * Book strip that handleBooks fills for the books view type. It also exposes the more-books
     * click.
     */
    public BookItemView bookItems;

    public ImageView abilityImage;                  //能力图标


    public LinearLayout lessonLayout;       //课程框, 没有课程为GONE
    public TextView lessonDate;            //7月13号 3:45下午
    public TextView lessonName;            //课程名称
    public TextView lessonParticipantsName;//上课学生

    /**
     * Attachment list. Only some row layouts contain it.
     */
    public RecyclerView attatchmentLayout;

    /**
     * Reads each field from the holder's views by id. Nothing is inflated or bound here apart from
     * the attachment list's layout manager.
     */
    public BaseMediaViewHolder(BaseViewHolder helper) {
        notePrivate = helper.getView(R.id.story_tv_private);
        // itemView is taken from the holder itself rather than looked up by id, so it always
        // refers to the row root.
        itemView = helper.itemView;
        userAvatar = helper.getView(R.id.story_iv_avatar);
        userName = helper.getView(R.id.story_tv_name);

        userOverlayAvatar = helper.getView(R.id.story_iov_avatars);
        classOverlayAvatar = helper.getView(R.id.story_iov_classes);
        noteLocation = helper.getView(R.id.story_tv_location);
        noteText = helper.getView(R.id.story_tv_text);

        noteTranslateText = helper.getView(R.id.story_tv_text_tranalate);
        actionSupport = helper.getView(R.id.story_iv_support);
        actionComment = helper.getView(R.id.story_iv_comment);
        actionActions = helper.getView(R.id.story_iv_actions);
        schoolLogo = helper.getView(R.id.story_school_logo);
        noteDatetime = helper.getView(R.id.story_tv_datetime);
        noteCreatedBy = helper.getView(R.id.story_tv_created_by);

        noteRatingText = helper.getView(R.id.story_tv_rating_text);
        noteComment = helper.getView(R.id.story_lv_comment);
        supportLine = helper.getView(R.id.story_support_line);

        tagView = helper.getView(R.id.tag_group);

        newtagView = helper.getView(R.id.tag_group_new);
        newHierarchyTagView = helper.getView(R.id.hierarchy_tag_group_new);

        typeView = helper.getView(R.id.type_group);

        accessWhiteList = helper.getView(R.id.access_role);
        mUsersText = helper.getView(R.id.story_tv_users);
        avatarGroupLayout = helper.getView(R.id.story_agl_avatars);
        mClassNames = helper.getView(R.id.story_tv_class_names);

        // The image grid. handleMedias sets its layout manager, decoration and adapter on every
        // bind.
        mediasLayout = helper.getView(R.id.grid_images);

        bookItems = helper.getView(R.id.story_item_books);

        abilityImage = helper.getView(R.id.story_iv_ability);

        lessonLayout = helper.getView(R.id.ll_lesson);
        lessonDate = helper.getView(R.id.tv_lesson_date);
        lessonName = helper.getView(R.id.tv_lesson_name);
        lessonParticipantsName = helper.getView(R.id.tv_lesson_participants_name);

        attatchmentLayout = helper.getView(R.id.story_rv_attachment);
        // Only layouts that contain the attachment list get a vertical layout manager, so the
        // field is never used here when a layout lacks that view.
        if (attatchmentLayout != null) {
            LinearLayoutManager llm = new LinearLayoutManager(attatchmentLayout.getContext(), LinearLayoutManager.VERTICAL, false);
            attatchmentLayout.setLayoutManager(llm);
        }
    }
}
