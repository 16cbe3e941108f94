/*
 * Binds one "new record" timeline item (NewRecordItemUI) onto the child views of a BaseViewHolder.
 * The constructor looks up every view once by id. handleItem then runs a fixed sequence of private
 * handlers, and each one takes one sub-model of the item and fills, shows or hides one header,
 * overlay, list or text block. Some handlers write back into the model (children names, the "more"
 * text, the collapse state), and several share state through TimelineAdapterHolder: relation ids,
 * a recycled view pool, a grid decoration and the last active SelectableTextHelper. Taps either go
 * to TimelineActionListener or start activities directly with the constructor's context.
 */
package com.altavio.modules.view.common.timeline.adapter

import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.text.style.TextAppearanceSpan
import android.util.SparseBooleanArray
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.MainApplication
import com.altavio.R
import com.altavio.base.ui.StringUI
import com.altavio.modules.cache.MediaCache
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.pojo.Gallery
import com.altavio.modules.pojo.Tag
import com.altavio.modules.pojo.attachment.AttachmentFile
import com.altavio.modules.pojo.media.Media
import com.altavio.modules.pojo.media.MediaExtra
import com.altavio.modules.pojo.org.User
import com.altavio.modules.view.common.gallery.activity.GalleryShowActivity
import com.altavio.modules.view.common.gallery.fragment.GalleryDetailFragment
import com.altavio.modules.view.common.index.activity.ParentMainActivity
import com.altavio.modules.view.common.index.activity.TeacherMainActivity
import com.altavio.modules.view.common.lesson.activity.LessonInfoActivity
import com.altavio.modules.view.common.timeline.activity.TimelineDetailActivity
import com.altavio.modules.view.common.timeline.listener.TimelineActionListener
import com.altavio.modules.view.common.timeline.ui.NewRecordItemUI
import com.altavio.modules.view.common.timeline.ui.TimelineUI
import com.altavio.modules.view.teacher.ability.activity.AbilityShowListActivity
import com.altavio.modules.view.teacher.ability.activity.RecordAbilityshowActivity
import com.altavio.utils.DensityUtil
import com.altavio.utils.GlideHelper
import com.altavio.utils.LetuUtils
import com.altavio.utils.SelectableTextHelper
import com.altavio.utils.StringUtils
import com.altavio.utils.UrlUtils
import com.altavio.utils.statistic.statisticCountEvent
import com.altavio.views.ExpandableTextView
import com.altavio.views.TimelineChildrenOverlayView
import com.altavio.views.TimelineParentClassOverlayView
import com.altavio.views.TimelineStudentAvatarOverlayView
import com.altavio.views.TimelineTeacherAvatarOverlayView
import com.altavio.views.TimelineTeacherClassAvatarOverlayView
import com.altavio.views.tagview.TagContainerLayout
import com.altavio.views.tagview.TagView

import java.util.ArrayList
import java.util.HashMap

import kotlin.Pair

/**
 * The layout wrapped by holder must contain every id looked up in init, because each field is
 * declared non-null and is assigned once there; the handlers only reuse these references.
 */
class TimelineNewRecordViewHolder(private val context: Context, private val holder: BaseViewHolder) {
    /**
     * Record template header: type icon, record name, and the option button used outside parent
     * builds; topTimelineView is the top mark that only non-parent builds may show.
     */
    var recordTemplateView: RelativeLayout
    var recordTypeImageView: ImageView
    var recordNameTextView: TextView
    var recordOptionBtnView: ImageView
    var topTimelineView: TextView

    /**
     * Creator header with avatar, name and permission text, filled by handleTeacherAvatarInfo.
     */
    var teacherAvatarInfoView: RelativeLayout
    var teacherCreateUserAvatarView: ImageView
    var teacherCreateUserNameTextView: TextView
    var teacherPermissionInfoTextView: TextView

    /**
     * Parent-build children header; its option icon receives the option button whenever the model
     * marks this header visible (see handleOption).
     */
    var parentChildrenAvatarContainer: RelativeLayout
    var parentChildrenAvatarView: TimelineChildrenOverlayView
    var parentChildrenOptionView: ImageView
    var parentChildrenUserNameTextView: TextView
    var parentChildrenUserMoreTextView: TextView
    var parentChildrenPermissionInfoTextView: TextView

    /**
     * Teacher-side children header; it has no option icon and no "more" line, unlike the parent
     * header above.
     */
    var teacherChildrenAvatarContainer: RelativeLayout
    var teacherChildrenAvatarView: TimelineChildrenOverlayView
    var teacherChildrenUserNameTextView: TextView

    /**
     * Class header for parent builds; its option icon is where the option button goes when the
     * children header is not marked visible.
     */
    var parentClassAvatarContainer: RelativeLayout
    var parentClassOverlay: TimelineParentClassOverlayView
    var parentClassOverlayNames: TextView
    var parentClassOptionView: ImageView
    var parentClassPermissionInfoTextView: TextView

    /**
     * Body views: knowledge link text, expandable content text, media grid and attachment list,
     * each bound by its own handler.
     */
    var knowledgeTreeInfoTextView: TextView
    var contentTextView: ExpandableTextView
    var recordMediaRecyclerview: RecyclerView
    var recordAttachmentRecyclerView: RecyclerView

    /**
     * Lesson block; the container is also the tap target that opens lesson info in teacher builds.
     */
    var lessonContainer: LinearLayout
    var lessonNameTextView: TextView
    var lessonTimeInfoTextView: TextView
    var lessonDateInfoTextView: TextView

    /**
     * Each of the three overlay groups below pairs a single-avatar ImageView, used when the list
     * has exactly one entry, with a multi-avatar overlay view used for two or more; names and link
     * texts sit next to them.
     */
    var studentOverlayContainer: RelativeLayout
    var studentOverlaySingleAvatar: ImageView
    var studentOverlayView: TimelineStudentAvatarOverlayView
    var studentOverlayNamesTextView: TextView
    var studentOverlayLinkTextView: TextView

    var teacherOverlayContainer: RelativeLayout
    var teacherOverlaySingleAvatar: ImageView
    var teacherOverlayView: TimelineTeacherAvatarOverlayView
    var teacherOverlayNamesTextView: TextView
    var teacherOverlayLinkTextView: TextView

    var teacherClassOverlayContainer: RelativeLayout
    var teacherClassOverlaySingleAvatar: ImageView
    var teacherTeacherClassOverlayView: TimelineTeacherClassAvatarOverlayView
    var teacherClassOverlayNamesTextView: TextView
    var teacherClassOverlayLinkTextView: TextView

    /**
     * Top and bottom location lines are bound independently, so either one, both or neither may be
     * filled for a record.
     */
    var recordLocationTextViewTop: TextView
    var recordLocationTextViewBottom: TextView
    var tagLayout: TagContainerLayout
    var likeCommentContainer: LinearLayout

    /**
     * Footer views for the created-time text and the school logo, bound last by handleCreatedTime.
     */
    val infoTextView: TextView
    val schoolLogoImageView: ImageView

    /**
     * Each lookup happens once per instance; none of the handlers call getView again.
     */
    init {
        this.recordTemplateView = holder.getView(R.id.recordTemplateLayout)
        this.recordTypeImageView = holder.getView(R.id.recordTypeIcon)
        this.recordNameTextView = holder.getView(R.id.recordNameText)
        this.recordOptionBtnView = holder.getView(R.id.optionIcon)
        this.topTimelineView = holder.getView(R.id.topMark)

        this.teacherAvatarInfoView = holder.getView(R.id.teacherAvatarOverlayLayout)
        this.teacherCreateUserAvatarView = holder.getView(R.id.teacherCreateUserAvatar)
        this.teacherCreateUserNameTextView = holder.getView(R.id.teacherCreateUserName)
        this.teacherPermissionInfoTextView = holder.getView(R.id.teacherPermissionInfoText)

        this.parentChildrenAvatarContainer = holder.getView(R.id.childAvatarOverlayLayout)
        this.parentChildrenAvatarView = holder.getView(R.id.childAvatarOverlay)
        this.parentChildrenOptionView = holder.getView(R.id.childrenOptionIcon)
        this.parentChildrenUserNameTextView = holder.getView(R.id.childOverlayNameText)
        this.parentChildrenUserMoreTextView = holder.getView(R.id.childOverlayMoreText)
        this.parentChildrenPermissionInfoTextView = holder.getView(R.id.childOverlayPermissionText)

        this.teacherChildrenAvatarContainer = holder.getView(R.id.teacherChildrenAvatarOverlayLayout)
        this.teacherChildrenAvatarView = holder.getView(R.id.teacherChildrenAvatarOverlay)
        this.teacherChildrenUserNameTextView = holder.getView(R.id.teacherChildrenOverlayNameText)

        this.parentClassAvatarContainer = holder.getView(R.id.parentClassAvatarOverlayContainer)
        this.parentClassOverlay = holder.getView(R.id.parentClassAvatarOverlay)
        this.parentClassOverlayNames = holder.getView(R.id.parentClassOverlayNamesTextView)
        this.parentClassOptionView = holder.getView(R.id.parentClassOptionIcon)
        this.parentClassPermissionInfoTextView = holder.getView(R.id.parentClassPermissionText)

        this.knowledgeTreeInfoTextView = holder.getView(R.id.knowledgeTreeInfo)
        this.contentTextView = holder.getView(R.id.contentTextItemContent)
        this.recordMediaRecyclerview = holder.getView(R.id.newRecordMediasList)
        this.recordAttachmentRecyclerView = holder.getView(R.id.newRecordAttachmentList)

        this.lessonContainer = holder.getView(R.id.lessonContainer)
        this.lessonNameTextView = holder.getView(R.id.lessonNameText)
        this.lessonTimeInfoTextView = holder.getView(R.id.lessonTimeInfoText)
        this.lessonDateInfoTextView = holder.getView(R.id.lessonDateInfoText)

        this.studentOverlayContainer = holder.getView(R.id.studentOverlayContainer)
        this.studentOverlaySingleAvatar = holder.getView(R.id.studentOverlaySingleAvatar)
        this.studentOverlayView = holder.getView(R.id.studentOverlayView)
        this.studentOverlayNamesTextView = holder.getView(R.id.studentOverlayNamesText)
        this.studentOverlayLinkTextView = holder.getView(R.id.studentOverlayAvatarLinkText)

        this.teacherOverlayContainer = holder.getView(R.id.teacherOverlayContainer)
        this.teacherOverlaySingleAvatar = holder.getView(R.id.teacherOverlaySingleAvatar)
        this.teacherOverlayView = holder.getView(R.id.teacherOverlayView)
        this.teacherOverlayNamesTextView = holder.getView(R.id.teacherOverlayAvatarNamesText)
        this.teacherOverlayLinkTextView = holder.getView(R.id.teacherOverlayAvatarLinkText)

        this.teacherClassOverlayContainer = holder.getView(R.id.teacherClassOverlayContainer)
        this.teacherClassOverlaySingleAvatar = holder.getView(R.id.teacherClassOverlaySingleAvatar)
        this.teacherTeacherClassOverlayView = holder.getView(R.id.teacherClassesAvatarView)
        this.teacherClassOverlayNamesTextView = holder.getView(R.id.teacherClassOverlayAvatarNamesText)
        this.teacherClassOverlayLinkTextView = holder.getView(R.id.teacherClassOverlayAvatarLinkText)

        this.recordLocationTextViewTop = holder.getView(R.id.newRecordLocationTextTop)
        this.recordLocationTextViewBottom = holder.getView(R.id.newRecordLocationTextBottom)
        this.tagLayout = holder.getView(R.id.newRecordTagLayout)
        this.likeCommentContainer = holder.getView(R.id.likeCommentContainer)
        this.infoTextView = holder.getView(R.id.timelineInfoText)
        this.schoolLogoImageView = holder.getView(R.id.timelineSchoolLogo)
    }

    /**
     * A null item returns before any view is touched, so the views keep whatever a previous bind
     * left. Otherwise every handler runs once in this order. handleOption reads
     * parentChildrenAvatarInfoUI.visible from the model before handleParentChildrenAvatarInfo
     * binds that header, so the option target comes from the model and not from current view
     * state. A null adapterHolder or listener only disables shared-state tracking and click
     * routing inside the handlers.
     */
    fun handleItem(adapterHolder: TimelineAdapter.TimelineAdapterHolder?, timelineUI: TimelineUI?, newRecordItem: NewRecordItemUI?, itemPosition: Int,
                   timelineActionListener: TimelineActionListener?) {
        if (newRecordItem == null) {
            return
        }
        handleTemplate(newRecordItem.templateUI)
        handleOption(newRecordItem, timelineUI, timelineActionListener, itemPosition)
        handleTeacherAvatarInfo(newRecordItem.teacherAvatarInfoUI)
        handleParentChildrenAvatarInfo(newRecordItem.parentChildrenAvatarInfoUI, adapterHolder)
        handleTeacherChildrenAvatarInfo(newRecordItem.teacherChildrenAvatarInfoUI, adapterHolder)
        handleParentClassAvatarAndNames(newRecordItem.parentClassUI)
        handleKnowledge(newRecordItem.knowledgeLinkText, newRecordItem, timelineUI)
        handleContentText(newRecordItem.contentTextList, itemPosition, adapterHolder, timelineActionListener, newRecordItem)
        handleMedias(adapterHolder, newRecordItem.medias, itemPosition)
        handleAttachment(adapterHolder, newRecordItem.attachments)
        handleLesson(newRecordItem.lessonUI)
        handleStudentOverlay(adapterHolder, newRecordItem.studentOverlayUI)
        handleTeacherOverlay(newRecordItem.teacherOverlayUI)
        handleTeacherClassAvatarAndNames(newRecordItem.teacherClassOverlayUI)
        handleLocation(newRecordItem.locationTop, newRecordItem.locationBottom)
        handleTag(newRecordItem.tags, timelineActionListener)
        handleCreatedTime(newRecordItem.createdTimeUI)
    }

    /**
     * The type icon is requested even when uiTemplate is null (the URL is then built from a null
     * id); the name and container calls are skipped in that case and those views keep their
     * previous state.
     */
    private fun handleTemplate(uiTemplate: NewRecordItemUI.NewRecordTemplateUI?) {
        GlideHelper.displayAvatar(context, UrlUtils.getUrl(uiTemplate?.newRecordAvatarId?.textStr), recordTypeImageView, true)
        uiTemplate?.newRecordName?.targetView(recordNameTextView)?.setTextAndGone()
        uiTemplate?.targetView(recordTemplateView)?.setUIGone()
    }

    /**
     * Parent builds put the button in the children header if the model marks it visible, else in
     * the class header, and always hide the top mark. Other builds use recordOptionBtnView and
     * show the top mark only when option exists with both showTop and isTop set; for example
     * showTop=true, isTop=false hides it. A tap calls onActions with the whole TimelineUI and the
     * item position.
     */
    private fun handleOption(newRecordItem: NewRecordItemUI?, timelineUI: TimelineUI?, timelineActionListener: TimelineActionListener?, itemPosition: Int) {
        val roleBuild = LetuUtils.isCurrentBuildRoleParent()
        val option = timelineUI?.option

        if (roleBuild) {
            // Parents get the option button in the children header when it is shown, otherwise in the class header
            var targetOptionView: ImageView = parentClassOptionView
            val parentChildrenAvatarInfoUI = newRecordItem?.parentChildrenAvatarInfoUI

            if (newRecordItem != null && (parentChildrenAvatarInfoUI != null && parentChildrenAvatarInfoUI.visible)) {
                targetOptionView = parentChildrenOptionView
            }

            // With a null option nothing is bound here, so the chosen icon keeps its earlier
            // listener and state; in parent builds recordOptionBtnView is not touched at all.
            option?.targetView(targetOptionView)?.setUIGone()?.onClick(View.OnClickListener {
                timelineActionListener?.onActions(timelineUI, itemPosition)
            })

            setVisible(topTimelineView, false)
        } else {
            option?.targetView(recordOptionBtnView)?.setUIGone()?.onClick(View.OnClickListener {
                timelineActionListener?.onActions(timelineUI, itemPosition)
            })
            setVisible(topTimelineView, option != null && option.showTop && option.isTop)
        }
    }

    /**
     * Each part is bound only if its own model is non-null; a missing part leaves that view as it
     * was.
     */
    private fun handleTeacherAvatarInfo(teacherAvatarInfoUI: NewRecordItemUI.TeacherAvatarInfoUI?) {
        teacherAvatarInfoUI?.createdBy?.displayUserAvatar(teacherCreateUserAvatarView)
        teacherAvatarInfoUI?.createdByName?.targetView(teacherCreateUserNameTextView)?.setTextAndGone()
        teacherAvatarInfoUI?.permissionInfo?.targetView(teacherPermissionInfoTextView)?.setTextAndGone()
        teacherAvatarInfoUI?.targetView(teacherAvatarInfoView)?.setUIGone()
    }

    /**
     * Splits the children into all users and the ones whose id is in adapterHolder.relationIds.
     * The overlay gets both lists. The name line joins only the related names with commas, and the
     * "more" line counts the others. Example: 3 children with 1 related gives that child's name
     * and the more-children string formatted with 2; with all 3 related, the more text is the
     * empty string.
     */
    private fun handleParentChildrenAvatarInfo(parentChildrenAvatarInfoUI: NewRecordItemUI.ParentChildrenAvatarInfoUI?, adapterHolder: TimelineAdapter.TimelineAdapterHolder?) {
        if (parentChildrenAvatarInfoUI != null && parentChildrenAvatarInfoUI.children != null) {
            val userList = ArrayList<User>()
            val relationUserList = ArrayList<User>()

            for (user in parentChildrenAvatarInfoUI.children.orEmpty()) {
                userList.add(user)
                // Without adapterHolder or relationIds the comparison is not true, so no child
                // counts as related and the name line is built from an empty list.
                if (adapterHolder?.relationIds?.contains(user.id) == true) {
                    relationUserList.add(user)
                }
            }

            // Geometry is given in dp and converted to pixels: 34dp images, at most 2 of them, and
            // a 24 by 10 dp overlay. It is set before the lists, and invalidate() asks for a
            // redraw with the new values.
            this.parentChildrenAvatarView.setImageWidth(DensityUtil.dip2px(context, 34f))
            this.parentChildrenAvatarView.setMaxImageCount(2)
            this.parentChildrenAvatarView.setOverlayWidth(DensityUtil.dip2px(context, 24f))
            this.parentChildrenAvatarView.setOverlayHeight(DensityUtil.dip2px(context, 10f))
            this.parentChildrenAvatarView.setRelationUserList(relationUserList)
            this.parentChildrenAvatarView.setUserList(userList)
            this.parentChildrenAvatarView.invalidate()

            // childrenNames and childrenMoreText in the model are overwritten on every bind, so
            // values set on them earlier are replaced here.
            parentChildrenAvatarInfoUI.childrenNames = StringUI(StringUtils.join(relationUserList.map({ it.name }).toTypedArray(), ","))
            val sMore = if (userList.size > relationUserList.size)
                String.format(MainApplication.getInstance().getString(R.string.timeline_item_newrecord_more_children),
                        userList.size - relationUserList.size)
            else
                ""
            parentChildrenAvatarInfoUI.childrenMoreText = StringUI(sMore)

            parentChildrenAvatarInfoUI.childrenNames?.targetView(parentChildrenUserNameTextView)?.setTextAndGone()
            parentChildrenAvatarInfoUI.childrenMoreText?.targetView(parentChildrenUserMoreTextView)?.setTextAndGone()
            parentChildrenAvatarInfoUI.permissionInfo?.targetView(parentChildrenPermissionInfoTextView)?.setTextAndGone()
        }

        // The avatar overlay is hidden when children is null or empty, independently of the
        // container call that follows.
        setVisible(parentChildrenAvatarView, parentChildrenAvatarInfoUI?.children?.isNotEmpty() == true)
        parentChildrenAvatarInfoUI?.targetView(parentChildrenAvatarContainer)?.setUIGone()
    }

    /**
     * Same layout as the parent header, but every child is passed as both the user list and the
     * relation list, so all count as related and all names are joined into the name line. No
     * "more" text is built.
     */
    private fun handleTeacherChildrenAvatarInfo(teacherChildrenAvatarInfoUI: NewRecordItemUI.TeacherChildrenAvatarInfoUI?, adapterHolder: TimelineAdapter.TimelineAdapterHolder?) {
        if (teacherChildrenAvatarInfoUI != null && teacherChildrenAvatarInfoUI.children != null) {
            val userList = ArrayList<User>()

            for (user in teacherChildrenAvatarInfoUI.children.orEmpty()) {
                userList.add(user)
            }

            this.teacherChildrenAvatarView.setImageWidth(DensityUtil.dip2px(context, 34f))
            this.teacherChildrenAvatarView.setMaxImageCount(2)
            this.teacherChildrenAvatarView.setOverlayWidth(DensityUtil.dip2px(context, 24f))
            this.teacherChildrenAvatarView.setOverlayHeight(DensityUtil.dip2px(context, 10f))
            this.teacherChildrenAvatarView.setRelationUserList(userList)
            this.teacherChildrenAvatarView.setUserList(userList)
            this.teacherChildrenAvatarView.invalidate()

            teacherChildrenAvatarInfoUI.childrenNames = StringUI(StringUtils.join(userList.map({ it.name }).toTypedArray(), ","))
            teacherChildrenAvatarInfoUI.childrenNames?.targetView(teacherChildrenUserNameTextView)?.setTextAndGone()
        }

        setVisible(teacherChildrenAvatarView, teacherChildrenAvatarInfoUI?.children?.isNotEmpty() == true)
        teacherChildrenAvatarInfoUI?.targetView(teacherChildrenAvatarContainer)?.setUIGone()
    }

    /**
     * The class overlay gets 34dp images, at most 2, and a 24 by 10 dp overlay. The names text
     * opens the class avatars dialog. The overlay's own listener is set outside the null check, so
     * it is replaced on every bind and reads this bind's classes.
     */
    private fun handleParentClassAvatarAndNames(parentClassOverlayUI: NewRecordItemUI.ParentClassOverlayUI?) {
        if (parentClassOverlayUI != null && parentClassOverlayUI.classes != null) {
            parentClassOverlay.setImageWidth(DensityUtil.dip2px(context, 34f))
            parentClassOverlay.setMaxImageCount(2)
            parentClassOverlay.setOverlayWidth(DensityUtil.dip2px(context, 24f))
            parentClassOverlay.setOverlayHeight(DensityUtil.dip2px(context, 10f))
            parentClassOverlay.setClassList(parentClassOverlayUI.classes)
            parentClassOverlay.invalidate()

            parentClassOverlayUI.classNames?.targetView(this.parentClassOverlayNames)?.onClick(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    TimelineTeacherClassAvatarOverlayView.showAvatarsDialog(context, parentClassOverlayUI.classes)
                }
            })?.setTextAndGone()
        }

        this.parentClassOverlay.setOnClickListener {
            TimelineTeacherClassAvatarOverlayView.showAvatarsDialog(context, parentClassOverlayUI?.classes)
        }

        parentClassOverlayUI?.permissionInfo?.targetView(this.parentClassPermissionInfoTextView)?.setTextAndGone()
        parentClassOverlayUI?.targetView(this.parentClassAvatarContainer)?.setUIGone()
    }

    /**
     * Tapping the link logs a count event. AbilityShowListActivity opens (with true) only when the
     * current profile created the record and the lowercased build role equals the record's
     * clientRole; every other case opens RecordAbilityshowActivity. Example: the same creator but
     * role "Teacher" against clientRole "parent" takes the second path. A null record id is passed
     * as "".
     */
    private fun handleKnowledge(knowledgeLinkText: StringUI?, newRecordItem: NewRecordItemUI, timelineUI: TimelineUI?) {
        knowledgeLinkText?.targetView(this.knowledgeTreeInfoTextView)?.onClick(object : View.OnClickListener {
            override fun onClick(v: View?) {
                statisticCountEvent(context, "standardPage_view", "source", "homepageFeed")

                if (OrgCache.THIS.myProfile.id == newRecordItem.createdById && LetuUtils.getCurrentBuildRole().toLowerCase() == newRecordItem.clientRole) {
                    AbilityShowListActivity.start(context, newRecordItem.id ?: "", true)
                } else {
                    RecordAbilityshowActivity.start(context, newRecordItem.id ?: "")
                }
            }
        })?.setTextAndGone()
    }

    /**
     * Builds one styled text from (title, body) pairs. A non-empty title is bold with the
     * TimelineContentText appearance and is followed by a blank line. A non-empty body gets the
     * appearance and a blank line unless its pair is the last one. Example: [("A","a"), ("","b")]
     * gives "A\n\na\n\nb". If the last pair has a title but an empty body, the text ends with
     * "\n\n".
     */
    private fun handleContentText(contentTextList: List<Pair<StringUI, StringUI>>, itemPosition: Int, adapterHolder: TimelineAdapter.TimelineAdapterHolder?, timelineActionListener: TimelineActionListener?, newRecordUI: NewRecordItemUI?) {
        if (contentTextList.isEmpty()) {
            contentTextView.visibility = View.GONE
        } else {
            contentTextView.visibility = View.VISIBLE

            var contentBuilder = SpannableStringBuilder()

            for (i in contentTextList.indices) {
                val pair: Pair<StringUI, StringUI> = contentTextList[i]
                var text = pair.first.textStr

                if (StringUtils.isNotEmpty(text)) {
                    val titleSpanText = SpannableString(text)
                    titleSpanText.setSpan(StyleSpan(android.graphics.Typeface.BOLD), 0, text?.length ?: 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    titleSpanText.setSpan(TextAppearanceSpan(context, R.style.TimelineContentText), 0, text?.length ?: 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    contentBuilder.append(titleSpanText)
                    contentBuilder.append("\n\n")
                }

                text = pair.second.textStr

                if (StringUtils.isNotEmpty(text)) {
                    val itemSpanText = SpannableStringBuilder(text)
                    itemSpanText.setSpan(TextAppearanceSpan(context, R.style.TimelineContentText), 0, text?.length ?: 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    contentBuilder.append(itemSpanText)

                    if (i != contentTextList.size - 1) {
                        contentBuilder.append("\n\n")
                    }
                }
            }

            // A fresh SparseBooleanArray is passed on each bind, and the collapse flag comes from
            // the model (collapsed when newRecordUI is null). The listener below writes the
            // expansion back into the model, so a later bind of the same item restores it.
            contentTextView.setText(contentBuilder, SparseBooleanArray(), itemPosition, newRecordUI?.currentContentTextCollapsed ?: true)

            // Long click, focus and native selection are turned off on both the wrapper and its
            // inner TextView; selection goes through the SelectableTextHelper attached below.
            contentTextView.setLongClickable(false)
            contentTextView.textView.setLongClickable(false)
            contentTextView.textView.setFocusable(false)
            contentTextView.textView.setTextIsSelectable(false)
            contentTextView.setOnExpandStateChangeListener(ExpandableTextView.OnExpandStateChangeListener { _, isExpanded ->
                newRecordUI?.currentContentTextCollapsed = !isExpanded
            })

            // A new helper is attached to the inner TextView on each bind. Whichever helper last
            // showed its menu is tracked per adapter in onSelectViewShow.
            val helper = SelectableTextHelper.Builder(contentTextView.textView)
                    .setSelectedColor(ContextCompat.getColor(context, R.color.transparent))
                    .setCursorHandleSizeInDp(20f)
                    .showCopy(true)
                    .showTranslate(true)
                    .showSelectAll(false)
                    .isSelectAllOnShow(true)
                    .isViewOrginal(false)
                    .setCursorHandleColor(ContextCompat.getColor(context, R.color.baseColor))
                    .build()

            helper.setSelectListener(object : SelectableTextHelper.OnSelectListener {
                override fun onTextSelected(content: CharSequence?) {
                }

                // Only one item's selection menu is tracked at a time. When a menu shows for a
                // position other than the one recorded, the previous helper is destroyed; then
                // this helper and position are stored. Without adapterHolder nothing is tracked or
                // destroyed.
                override fun onSelectViewShow() {
                    adapterHolder?.let {
                        if (adapterHolder.lastSelectableTextHelper != null && itemPosition != adapterHolder.currentShownCopyPosition) {
                            adapterHolder.lastSelectableTextHelper?.destroy()
                        }

                        adapterHolder.currentShownCopyPosition = itemPosition
                        adapterHolder.lastSelectableTextHelper = helper
                    }
                }

                override fun onTextTranslate(content: CharSequence?) {
                    // Translation is requested for the whole content text, not only the selected
                    // part, together with the item position.
                    timelineActionListener?.onTextTranslate(contentTextView.text.toString(), itemPosition)
                }

                override fun onTextViewOriginal() {
                }
            })
        }
    }

    /**
     * Shows at most 9 media in a vertical grid. The column count uses the full list size, not the
     * trimmed one: 1 gives 1 column, 2 or 4 give 2, and any other size (3, 5 to 9, or more than 9)
     * gives 3. Example: 12 media show the first 9 in 3 columns, and TimelineMediaAdapter receives
     * 12 as the total. A null list hides the grid and returns; an empty list is hidden but still
     * gets an adapter.
     */
    private fun handleMedias(adapterHolder: TimelineAdapter.TimelineAdapterHolder?, medias: List<Media>?, postion: Int) {
        if (medias == null) {
            recordMediaRecyclerview.visibility = View.GONE
            return
        }

        val mediaSize = medias.size

        val maxSize = 9

        val newMedias = if (medias.size > maxSize) {
            medias.subList(0, maxSize)
        } else {
            medias
        }

        recordMediaRecyclerview.visibility = if (newMedias.isNotEmpty()) View.VISIBLE else View.GONE

        val layoutManager: GridLayoutManager = when (mediaSize) {
            1 -> GridLayoutManager(context, 1)
            2 -> GridLayoutManager(context, 2)
            4 -> GridLayoutManager(context, 2)
            else -> {
                GridLayoutManager(context, 3)
            }
        }

        layoutManager.orientation = GridLayoutManager.VERTICAL

        // The shared decoration is removed before it is added, because addItemDecoration appends
        // and would otherwise stack one more divider on each rebind of this RecyclerView; the view
        // pool is shared through adapterHolder.
        adapterHolder?.let {
            recordMediaRecyclerview.setRecycledViewPool(adapterHolder.recycleViewPool)
            recordMediaRecyclerview.removeItemDecoration(adapterHolder.gridDividerItemDecoration)
            recordMediaRecyclerview.addItemDecoration(adapterHolder.gridDividerItemDecoration)
        }

        recordMediaRecyclerview.layoutManager = layoutManager
        recordMediaRecyclerview.isNestedScrollingEnabled = false

        // A new adapter is created and bound on each call and replaces the previous one on this
        // RecyclerView.
        val mediaAdapter = TimelineMediaAdapter(newMedias, mediaSize)
        mediaAdapter.bindToRecyclerView(recordMediaRecyclerview)
        mediaAdapter.setOnImageClickListener(object : TimelineMediaAdapter.OnMediaClick {
            override fun onMediaClick(position: Int) {
                // The gallery gets the full untrimmed list, so it also holds items past the first
                // 9. The tapped grid position lines up with it because the grid shows the list's
                // first entries.
                if (LetuUtils.isFastClick()) return

                // The statistic is tagged by host activity type; any other context logs nothing
                // but still opens the gallery.
                if (context is TeacherMainActivity || context is ParentMainActivity) {
                    statisticCountEvent(context, "uploadFileChooseFile_click", "position", "listPage")
                } else if (context is TimelineDetailActivity) {
                    statisticCountEvent(context, "uploadFileChooseFile_click", "position", "detailPage")
                }

                val extras = GalleryDetailFragment.GalleryDetailExtras()
                extras.showTags = false
                extras.showRating = false
                extras.showShare = false

                val gallery = Gallery()
                gallery.galleries = medias

                // Extras are keyed by media_id; if two media share an id, the later one wins.
                val mediaExtraMap = HashMap<String, MediaExtra>()

                for (m in medias) {
                    mediaExtraMap[m.media_id] = m.extra
                }

                gallery.medias = mediaExtraMap

                val galleryIntent = Intent(context, GalleryShowActivity::class.java)
                galleryIntent.putExtra("position", position)
                // The Gallery object goes through MediaCache; only the position, the indicator
                // flag and the detail extras travel in the intent.
                MediaCache.THIS.saveGallery(gallery)
                galleryIntent.putExtra("show_indicator", true)
                galleryIntent.putExtra("extras", extras)

                context.startActivity(galleryIntent)
            }
        })
    }

    /**
     * Only a non-null empty list hides the list. A null list reaches the else branch, so the list
     * is shown and its adapter is built from null. A tap looks up the tapped position in the same
     * list passed to the adapter; with a null list the callback gets null.
     */
    private fun handleAttachment(adapterHolder: TimelineAdapter.TimelineAdapterHolder?, attachment: List<AttachmentFile>?) {
        if (attachment != null && attachment.isEmpty()) {
            setVisible(this.recordAttachmentRecyclerView, false)
        } else {
            setVisible(this.recordAttachmentRecyclerView, true)

            val attachmentAdapter = TimelineAttachmentFileAdapter(attachment)
            val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

            recordAttachmentRecyclerView.layoutManager = layoutManager
            recordAttachmentRecyclerView.adapter = attachmentAdapter
            recordAttachmentRecyclerView.visibility = View.VISIBLE

            attachmentAdapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { _, _, position ->
                adapterHolder?.onAttachmentClick(attachment?.get(position))
            })
        }
    }

    /**
     * Each text line is bound only when its model is present. Tapping the block opens lesson info
     * only in teacher builds, with lessonId or 0 when it is missing; in other builds the tap does
     * nothing.
     */
    private fun handleLesson(lesson: NewRecordItemUI.LessonUI?) {
        lesson?.lessonName?.targetView(lessonNameTextView)?.setTextAndGone()
        lesson?.lessonTimeRangeText?.targetView(lessonTimeInfoTextView)?.setTextAndGone()
        lesson?.lessonDateText?.targetView(lessonDateInfoTextView)?.setTextAndGone()

        lesson?.targetView(lessonContainer)?.onClick(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (LetuUtils.isCurrentBuildRoleTeacher())
                    LessonInfoActivity.openLessonInfoActivity(context, lesson?.lessonId ?: 0)
            }
        })?.setUIGone()
    }

    /**
     * The branch depends on the student count. Null or 0 hides both avatar views. A count of 1
     * shows the single avatar, and it and the names open that child's detail. 2 or more shows the
     * overlay, where names, link text and the overlay itself open the avatars dialog. The
     * container is handled by the final call in every case.
     */
    private fun handleStudentOverlay(adapterHolder: TimelineAdapter.TimelineAdapterHolder?, studentOverlayUI: NewRecordItemUI.StudentOverlayUI?) {
        val studentSize = studentOverlayUI?.students?.size

        if (studentSize == null) {
            setVisible(studentOverlayView, false)
            setVisible(studentOverlaySingleAvatar, false)
        } else if (studentSize == 0) {
            setVisible(studentOverlayView, false)
            setVisible(studentOverlaySingleAvatar, false)
        } else if (studentSize == 1) {
            setVisible(studentOverlayView, false)
            setVisible(studentOverlaySingleAvatar, true)

            val user = studentOverlayUI?.students?.get(0)
            user?.displayUserAvatar(studentOverlaySingleAvatar)

            studentOverlayUI?.studentNames?.targetView(studentOverlayNamesTextView)?.onClick(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    user?.startChildDetailActivity(context)
                }
            })?.setTextAndGone()
            studentOverlayUI?.studentLinkText?.targetView(studentOverlayLinkTextView)?.setTextAndGone()

            // A tap on the single avatar logs studentsphoto_click before opening the detail; a tap
            // on the names opens the detail without logging.
            studentOverlaySingleAvatar.setOnClickListener {
                statisticCountEvent(context, "studentsphoto_click", "source", "story")
                user?.startChildDetailActivity(context)
            }

            // Clears a listener that an earlier multi-student bind may have left on the now hidden
            // overlay.
            studentOverlayView.setOnClickListener(null)
        } else {
            setVisible(studentOverlayView, true)
            setVisible(studentOverlaySingleAvatar, false)

            if (studentOverlayUI?.students != null) {
                val userList = ArrayList<User>()
                val relationUserList = ArrayList<User>()

                for (user in studentOverlayUI.students.orEmpty()) {
                    userList.add(user)
                    // Related students are collected only in parent builds; teacher builds pass
                    // everyone as related below. Example: in a parent build with 5 students, 1 of
                    // them in relationIds, the overlay gets 5 users and 1 related.
                    if (LetuUtils.isCurrentBuildRoleParent() && adapterHolder?.relationIds?.contains(user.id) == true) {
                        relationUserList.add(user)
                    }
                }

                // Images are 24dp wide with an 8dp overlay width, at most 7 are drawn, and the
                // trailing text is turned off.
                studentOverlayView.setImageWidth(DensityUtil.dip2px(context, 24f))
                studentOverlayView.setMaxImageCount(7)
                studentOverlayView.setShowLastText(false)
                studentOverlayView.setOverlayWidth(DensityUtil.dip2px(context, 8f))

                if (LetuUtils.isCurrentBuildRoleTeacher()) {
                    studentOverlayView.setRelationUserList(userList)
                } else {
                    studentOverlayView.setRelationUserList(relationUserList)
                }

                studentOverlayView.setUserList(userList)
                studentOverlayView.invalidate()

                studentOverlayUI.studentNames?.targetView(studentOverlayNamesTextView)?.onClick(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        TimelineStudentAvatarOverlayView.showAvatarsDialog(context, studentOverlayUI.students)
                    }
                })?.setTextAndGone()

                studentOverlayUI.studentLinkText?.targetView(studentOverlayLinkTextView)?.onClick(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        TimelineStudentAvatarOverlayView.showAvatarsDialog(context, studentOverlayUI.students)
                    }
                })?.setTextAndGone()
            }

            studentOverlayView.setOnClickListener {
                TimelineStudentAvatarOverlayView.showAvatarsDialog(context, studentOverlayUI?.students)
            }
        }

        studentOverlayUI?.targetView(studentOverlayContainer)?.setUIGone()
    }

    /**
     * Same count-based branching as the student overlay, without a relation list. With one
     * teacher, taps on the avatar or the names return at once in parent builds; the avatar tap
     * logs teachersphoto_click only in other builds. With two or more, any build can open the
     * teacher avatars dialog.
     */
    private fun handleTeacherOverlay(teacherOverlayUI: NewRecordItemUI.TeacherOverlayUI?) {
        val teacherSize = teacherOverlayUI?.teachers?.size

        if (teacherSize == null) {
            setVisible(teacherOverlayView, false)
            setVisible(teacherOverlaySingleAvatar, false)
        } else if (teacherSize == 0) {
            setVisible(teacherOverlayView, false)
            setVisible(teacherOverlaySingleAvatar, false)
        } else if (teacherSize == 1) {
            setVisible(teacherOverlayView, false)
            setVisible(teacherOverlaySingleAvatar, true)

            val user = teacherOverlayUI?.teachers?.get(0)
            user?.displayUserAvatar(teacherOverlaySingleAvatar)

            teacherOverlayUI?.teacherNames?.targetView(this.teacherOverlayNamesTextView)?.onClick(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (LetuUtils.isCurrentBuildRoleParent()) return
                    user?.startTeacherDetailActivity(context)
                }
            })?.setTextAndGone()
            teacherOverlayUI?.teacherLinkText?.targetView(this.teacherOverlayLinkTextView)?.setTextAndGone()

            teacherOverlaySingleAvatar.setOnClickListener {
                if (LetuUtils.isCurrentBuildRoleParent()) return@setOnClickListener

                statisticCountEvent(context, "teachersphoto_click", "source", "story")
                user?.startTeacherDetailActivity(context)
            }

            // Clears a listener that a previous multi-teacher bind may have left on the hidden
            // overlay.
            teacherOverlayView.setOnClickListener(null)
        } else {
            setVisible(teacherOverlayView, true)
            setVisible(teacherOverlaySingleAvatar, false)

            // Images are 24dp wide with an 8dp overlay width, at most 7 are drawn, and the
            // trailing text is turned off.
            if (teacherOverlayUI?.teachers != null) {
                this.teacherOverlayView.setImageWidth(DensityUtil.dip2px(context, 24f))
                this.teacherOverlayView.setOverlayWidth(DensityUtil.dip2px(context, 8f))
                this.teacherOverlayView.setMaxImageCount(7)
                this.teacherOverlayView.setShowLastText(false)
                this.teacherOverlayView.setUserList(teacherOverlayUI.teachers)
                this.teacherOverlayView.invalidate()

                teacherOverlayUI.teacherNames?.targetView(teacherOverlayNamesTextView)?.onClick(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        TimelineTeacherAvatarOverlayView.showAvatarsDialog(context, teacherOverlayUI.teachers)
                    }
                })?.setTextAndGone()

                teacherOverlayUI.teacherLinkText?.targetView(teacherOverlayLinkTextView)?.onClick(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        TimelineTeacherAvatarOverlayView.showAvatarsDialog(context, teacherOverlayUI.teachers)
                    }
                })?.setTextAndGone()
            }

            teacherOverlayView.setOnClickListener {
                TimelineTeacherAvatarOverlayView.showAvatarsDialog(context, teacherOverlayUI?.teachers)
            }
        }

        teacherOverlayUI?.targetView(teacherOverlayContainer)?.setUIGone()
    }

    /**
     * The same count-based branching, for classes. A single class shows its logo, and its names
     * text gets no click handler. Two or more show an overlay capped at 2 images, and the names,
     * the link text and the overlay each open the class avatars dialog.
     */
    private fun handleTeacherClassAvatarAndNames(teacherClassOverlayUI: NewRecordItemUI.TeacherClassOverlayUI?) {
        val classSize = teacherClassOverlayUI?.classes?.size

        if (classSize == null) {
            setVisible(teacherTeacherClassOverlayView, false)
            setVisible(teacherClassOverlaySingleAvatar, false)
        } else if (classSize == 0) {
            setVisible(teacherTeacherClassOverlayView, false)
            setVisible(teacherClassOverlaySingleAvatar, false)
        } else if (classSize == 1) {
            setVisible(teacherTeacherClassOverlayView, false)
            setVisible(teacherClassOverlaySingleAvatar, true)

            val orgClass = teacherClassOverlayUI?.classes?.get(0)
            orgClass?.displayLogo(teacherClassOverlaySingleAvatar)

            teacherClassOverlayUI?.classNames?.targetView(teacherClassOverlayNamesTextView)?.setTextAndGone()
            // In the single-class case the link text chain calls visible(false) before
            // setTextAndGone, unlike the multi-class branch.
            teacherClassOverlayUI?.classLinkText?.targetView(teacherClassOverlayLinkTextView)?.visible(false)?.setTextAndGone()

            // Clears a listener that an earlier multi-class bind may have left on the hidden
            // overlay.
            teacherTeacherClassOverlayView.setOnClickListener(null)
        } else {
            setVisible(teacherTeacherClassOverlayView, true)
            setVisible(teacherClassOverlaySingleAvatar, false)

            if (teacherClassOverlayUI?.classes != null) {
                this.teacherTeacherClassOverlayView.setImageWidth(DensityUtil.dip2px(context, 24f))
                this.teacherTeacherClassOverlayView.setMaxImageCount(2)
                this.teacherTeacherClassOverlayView.setOverlayWidth(DensityUtil.dip2px(context, 8f))
                this.teacherTeacherClassOverlayView.setClassList(teacherClassOverlayUI.classes)
                this.teacherTeacherClassOverlayView.invalidate()

                teacherClassOverlayUI.classNames?.targetView(this.teacherClassOverlayNamesTextView)?.onClick(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        TimelineTeacherClassAvatarOverlayView.showAvatarsDialog(context, teacherClassOverlayUI.classes)
                    }
                })?.setTextAndGone()

                teacherClassOverlayUI.classLinkText?.targetView(this.teacherClassOverlayLinkTextView)?.onClick(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        TimelineTeacherClassAvatarOverlayView.showAvatarsDialog(context, teacherClassOverlayUI.classes)
                    }
                })?.setTextAndGone()
            }

            teacherTeacherClassOverlayView.setOnClickListener {
                TimelineTeacherClassAvatarOverlayView.showAvatarsDialog(context, teacherClassOverlayUI?.classes)
            }
        }

        teacherClassOverlayUI?.targetView(teacherClassOverlayContainer)?.setUIGone()
    }

    /**
     * A null StringUI skips its chain and leaves that line's view unchanged.
     */
    private fun handleLocation(locationTop: StringUI?, locationBottom: StringUI?) {
        locationTop?.targetView(recordLocationTextViewTop)?.setTextAndGone()
        locationBottom?.targetView(recordLocationTextViewBottom)?.setTextAndGone()
    }

    /**
     * Names and ids go into parallel lists, so a clicked position maps back to its tag id.
     * Example: tags ("art",5) and ("music",8); a click at position 1 calls onTagSearch with its
     * text and 8. Long clicks and cross clicks are ignored. A null or empty list hides the layout
     * and leaves the earlier tags and listener in place.
     */
    private fun handleTag(tags: List<Tag>?, timelineActionListener: TimelineActionListener?) {
        if (tags == null || tags.isEmpty()) {
            this.tagLayout.visibility = View.GONE
        } else {
            this.tagLayout.visibility = View.VISIBLE

            val tagNameList = ArrayList<String>()
            val tagIdList = ArrayList<Int>()

            for (tag in tags) {
                tagNameList.add(tag.name)
                tagIdList.add(tag.id)
            }

            this.tagLayout.setTags(tagNameList)
            this.tagLayout.setOnTagClickListener(object : TagView.OnTagClickListener {
                override fun onTagClick(position: Int, text: String?) {
                    timelineActionListener?.onTagSearch(text, tagIdList[position])
                }

                override fun onTagLongClick(position: Int, text: String?) {
                }

                override fun onTagCrossClick(position: Int) {
                }
            })
        }
    }

    /**
     * The logo image is loaded even when createdTimeUI is null. A missing or empty URL falls back
     * to the default school avatar. After the load, the schoolLogo model is bound to the same view
     * when it is present.
     */
    private fun handleCreatedTime(createdTimeUI: NewRecordItemUI.CreatedTimeUI?) {
        createdTimeUI?.createdTime?.targetView(infoTextView)?.setTextAndGone()

        val schoolLogoUrl = createdTimeUI?.schoolLogo?.textStr

        if (StringUtils.isEmpty(schoolLogoUrl)) {
            GlideHelper.displayWithRoundShape(context, LetuUtils.getDefaultSchoolAvatar(), schoolLogoImageView)
        } else {
            GlideHelper.displayWithRoundShape(context, schoolLogoUrl, schoolLogoImageView)
        }

        createdTimeUI?.schoolLogo?.targetView(schoolLogoImageView)?.setUIGone()
    }

    /**
     * false maps to GONE, not INVISIBLE, so hidden views take no layout space; a null view is
     * ignored.
     */
    private fun setVisible(view: View?, visible: Boolean) {
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
