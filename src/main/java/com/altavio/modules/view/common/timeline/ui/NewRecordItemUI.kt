/*
 * Holds the data for one new-record entry in a timeline as mutable properties, nearly all nullable
 * and null until a caller sets them. Related pieces are grouped into nested BaseUI subclasses: the
 * lesson, the student, teacher and class overlays, the avatar info, the template and the created
 * time. The item refers to each group through one property. As a TimelineDataUI, it shares a
 * supertype with other timeline entries such as ReadLogItemUI.
 */
package com.altavio.modules.view.common.timeline.ui

import com.altavio.base.ui.BaseUI
import com.altavio.base.ui.StringUI
import com.altavio.modules.pojo.Tag
import com.altavio.modules.pojo.attachment.AttachmentFile
import com.altavio.modules.pojo.media.Media
import com.altavio.modules.pojo.newrecord.NewRecord
import com.altavio.modules.pojo.org.OrgClass
import com.altavio.modules.pojo.org.School
import com.altavio.modules.pojo.org.User

import java.io.Serializable

/**
 * Marked Serializable directly as well as through TimelineDataUI, while the nested group classes
 * extend BaseUI instead.
 */
class NewRecordItemUI : TimelineDataUI(), Serializable{
    var id: String? = null
    var allowTop: Boolean? = null
    var lessonUI: LessonUI? = null
    var studentOverlayUI: StudentOverlayUI? = null
    var parentClassUI: ParentClassOverlayUI? = null
    var teacherOverlayUI: TeacherOverlayUI? = null
    var teacherClassOverlayUI: TeacherClassOverlayUI? = null
    var teacherAvatarInfoUI: TeacherAvatarInfoUI? = null
    var teacherChildrenAvatarInfoUI: TeacherChildrenAvatarInfoUI? = null
    var parentChildrenAvatarInfoUI: ParentChildrenAvatarInfoUI? = null
    var templateUI: NewRecordTemplateUI? = null
    var clientRole: String? = null
    var attachments: List<AttachmentFile>? = null
    var medias: List<Media>? = null
    var knowledgeLinkText: StringUI? = null
    var templateId: String? = null
    var locationTop: StringUI? = null
    var locationBottom: StringUI? = null
    var createdById: Int? = null
    var school: School? = null
    var createdTimeUI: CreatedTimeUI? = null

    /**
     * Starts as an empty list, not null, so it can be read without a null check; each entry pairs
     * two StringUI values.
     */
    var contentTextList: List<Pair<StringUI,StringUI>> = arrayListOf()
    /**
     * Kept as a mutable ArrayList of NewRecordContentField entries, separate from the StringUI
     * pairs in contentTextList.
     */
    var contentTextListOriginal:ArrayList<NewRecord.NewRecordContentField> = arrayListOf()
    var tags: List<Tag>? = null
    /**
     * Defaults to true, so a newly built item starts with its content text marked collapsed.
     */
    var currentContentTextCollapsed: Boolean = true

    class NewRecordTemplateUI : BaseUI() {
        var newRecordAvatarId: StringUI? = null
        /**
         * The only non-null property among the nested groups, starting as an empty string instead
         * of null.
         */
        var newRecordId: String = ""
        var newRecordName: StringUI? = null
    }

    class TeacherAvatarInfoUI : BaseUI() {
        var createdBy: User? = null
        var createdByName: StringUI? = null
        var permissionInfo: StringUI? = null
    }

    class ParentChildrenAvatarInfoUI : BaseUI() {
        var children: List<User>? = null
        var childrenNames: StringUI? = null
        var childrenMoreText: StringUI? = null
        var permissionInfo: StringUI? = null
    }

    class TeacherChildrenAvatarInfoUI : BaseUI() {
        var children: List<User>? = null
        var childrenNames: StringUI? = null
    }

    class ParentClassOverlayUI : BaseUI() {
        var classes: List<OrgClass>? = null
        var classNames: StringUI? = null
        var permissionInfo: StringUI? = null
    }

    class LessonUI : BaseUI() {
        var lessonDateText: StringUI? = null
        var lessonId: Int? = null
        var lessonName: StringUI? = null
        var lessonTimeRangeText: StringUI? = null
    }

    class StudentOverlayUI : BaseUI() {
        var studentLinkText: StringUI? = null
        var studentNames: StringUI? = null
        var students: List<User>? = null
    }

    class TeacherOverlayUI : BaseUI() {
        var teacherLinkText: StringUI? = null
        var teacherNames: StringUI? = null
        var teachers: List<User>? = null
    }

    class TeacherClassOverlayUI : BaseUI() {
        var classLinkText: StringUI? = null
        var classNames: StringUI? = null
        var classes: List<OrgClass>? = null
    }

    class CreatedTimeUI : BaseUI() {
        var createdTime: StringUI? = null
        var schoolLogo: StringUI? = null
    }


}
