/*
 * Turns a serializable timeline entry into a TimelineUI model for the feed, with layout and
 * options that depend on the current build role. toTimelineUI picks a converter by object_label:
 * "record" casts data to NewRecord and fills a NewRecordItemUI, "dailyreadlog" casts it to ReadLog
 * and fills a ReadLogItemUI, and any other label leaves only id and labels set. The converters
 * read the build role and language from LetuUtils, and the profile, guardian children and school
 * config from OrgCache, so the same entry can render differently for teacher and parent builds.
 * Each converter fills the item, then builds a fresh OptionUI with top, share and report flags,
 * and calls resetData on it once those fields are set.
 */
package com.altavio.modules.pojo.timeline

import com.altavio.MainApplication
import com.altavio.R
import com.altavio.base.ui.StringUI
import com.altavio.constant.C
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.pojo.attachment.AttachmentFile
import com.altavio.modules.pojo.newrecord.NewRecord
import com.altavio.modules.pojo.org.User
import com.altavio.modules.pojo.readlog.ReadLog
import com.altavio.modules.view.common.timeline.ui.NewRecordItemUI
import com.altavio.modules.view.common.timeline.ui.ReadLogItemUI
import com.altavio.modules.view.common.timeline.ui.TimelineUI
import com.altavio.utils.DateTimeUtils
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils
import java.io.Serializable

class Timeline : Serializable {
    var id: String = ""
    var object_label: String = ""
    var object_id: String = ""
    /**
     * Payload for the entry; its runtime class must match object_label, because the converters
     * cast it to a non-null type and a mismatch or null throws.
     */
    var data : TimelineData? = null
    var top : TimelineTop? = null
    /**
     * Used only by the record converter, where the read text floors it at 1.
     */
    var read_count : Int = 0

    /**
     * Passing two empty lists means a teacher build filters out every user of a record and no
     * record is marked as topped.
     */
    fun toTimelineUI(): TimelineUI {
        return toTimelineUI(arrayListOf(), arrayListOf())
    }

    /**
     * schoolMemberIds limits which record users a teacher build shows; topedTimelineIds sets isTop
     * for records by matching object_id, while read logs take isTop from top instead.
     */
    fun toTimelineUI(schoolMemberIds: ArrayList<Int>, topedTimelineIds: ArrayList<String>): TimelineUI {

        val timeline = TimelineUI()
        timeline.id = this.id
        timeline.objectLabel = this.object_label
        timeline.objectId = this.object_id
        // Labels other than the two known ones reach the empty else branch, so the returned
        // TimelineUI keeps null data and option.
        when(this.object_label) {
            "record" ->{
                convertNewRecord(timeline, schoolMemberIds, topedTimelineIds)
            }
            "dailyreadlog" -> {
                convertReadLog(timeline)
            }
            else -> {

            }
        }
        return timeline
    }

    /**
     * Builds every section of the record item and sets its visibility, so hidden sections are
     * still non-null objects for the view to read.
     */
    private fun convertNewRecord(timelineUI: TimelineUI, schoolMemberIds: ArrayList<Int>, topedTimelineIds: ArrayList<String>){
        val newRecord = this.data as NewRecord
        val newRecordData = NewRecordItemUI()

        newRecordData.id = newRecord.id

        // Only teacher builds show the template header; it becomes visible when the record id is
        // non-blank or the icon or localized name text is non-empty.
        if(LetuUtils.isCurrentBuildRoleTeacher()){
            newRecordData.templateUI = NewRecordItemUI.NewRecordTemplateUI()
            newRecordData.templateUI?.newRecordId = newRecord.id
            newRecordData.templateUI?.newRecordAvatarId = StringUI(newRecord.template?.icon_id)
            newRecordData.templateUI?.newRecordName = if (LetuUtils.isCurrentLanguageChina()) StringUI(newRecord.template?.name) else StringUI(newRecord.template?.name_en)
            newRecordData.templateUI?.run {
                visible( !newRecordId.isNullOrBlank() || (newRecordAvatarId?.textStr?.isNotEmpty() ?: false) || (newRecordName?.textStr?.isNotEmpty() ?: false))
            }
        } else {
            // visible returns a type that is not the concrete section class, so its result is cast
            // back; the same pattern repeats for the other sections.
            newRecordData.templateUI = NewRecordItemUI.NewRecordTemplateUI().visible(false) as NewRecordItemUI.NewRecordTemplateUI
        }

        val students = mutableListOf<User>()
        val teachers = mutableListOf<User>()

        var users = newRecord.users
        if (LetuUtils.isCurrentBuildRoleTeacher()) {
            // Only the local list is filtered, so newRecord keeps every user for later conversions.
            users = newRecord.users.filter { schoolMemberIds.contains(it.id) }
        }

        // Users whose role is neither "teacher" nor "student" are dropped; both comparisons are
        // exact and case-sensitive.
        users.forEach {
            when {
                it.role == "teacher" -> {
                    teachers.add(it)
                }
                it.role == "student" -> {
                    students.add(it)
                }
                else -> {
                    //do nothing
                }
            }
        }

        // "teacher".toLowerCase() is just "teacher", so client_role must match exactly; the
        // private-permission hint appears only when limit_of_access is "private".
        if(LetuUtils.isCurrentBuildRoleTeacher() && "teacher".toLowerCase() == newRecord.client_role) {
            newRecordData.teacherAvatarInfoUI = NewRecordItemUI.TeacherAvatarInfoUI()
            newRecordData.teacherAvatarInfoUI?.createdBy = newRecord.created_user
            newRecordData.teacherAvatarInfoUI?.createdByName = StringUI(newRecord.created_user?.name)
            newRecordData.teacherAvatarInfoUI?.permissionInfo = if("private" == newRecord.limit_of_access) {
                StringUI(MainApplication.getInstance().getString(R.string.hint_permission_private))
            } else {
                StringUI("")
            }
            newRecordData.teacherAvatarInfoUI?.visible( newRecord.created_user != null)
        }else {
            newRecordData.teacherAvatarInfoUI = NewRecordItemUI.TeacherAvatarInfoUI().visible(false) as NewRecordItemUI.TeacherAvatarInfoUI
        }

        //knowledge tree
        newRecordData.knowledgeLinkText = StringUI(MainApplication.getInstance().getString(R.string.timeline_item_newrecord_learning_target)).visible(newRecord.has_knowledge_tree_nodes == true)

        //Convert newrecord fields to list
        val fields = mutableListOf<Pair<StringUI, StringUI>>()
        // Fields whose title and content are both empty are skipped, and a null title or content
        // becomes an empty string in the pair.
        newRecord.content_fields.forEach {
            if (StringUtils.isNotEmpty(it.title) || StringUtils.isNotEmpty(it.content)) {
                fields.add(Pair(StringUI(it.title ?: ""), StringUI(it.content ?: "")))
            }
        }

        newRecordData.contentTextList = fields
        // contentTextListOriginal gets every content field, including the empty ones skipped from
        // the display list.
        newRecordData.contentTextListOriginal.clear()
        newRecordData.contentTextListOriginal.addAll(newRecord.content_fields)
        newRecordData.templateId = newRecord.template?.id?.toString()

        //Split attachments from a copy of the files, the rest become media
        val files = ArrayList(newRecord.files)
        // Removing through the iterator avoids ConcurrentModificationException, and because files
        // is a copy, newRecord.files still holds the attachments.
        val iterator = files.iterator()
        val attachments = mutableListOf<AttachmentFile>()
        while(iterator.hasNext()){
            val file = iterator.next()
            if(C.Media.ATTACHMENT_TYPES.contains(file.type)){
                attachments.add(file)
                iterator.remove()
            }
        }

        // Only "picture" and "video" media survive, so any other non-attachment file appears
        // neither as media nor as an attachment.
        newRecordData.medias = files.map { it.toMedia() }.filter { it.media_type == "picture" || it.media_type == "video" }

        newRecordData.attachments = attachments

        // The lesson section is always built; with a null lesson every field gets a null-backed
        // StringUI and the section stays hidden.
        newRecordData.lessonUI = NewRecordItemUI.LessonUI().visible(newRecord.lesson != null) as NewRecordItemUI.LessonUI
        newRecordData.lessonUI?.lessonId = newRecord.lesson?.id
        newRecordData.lessonUI?.lessonName = StringUI(newRecord.lesson?.title)
        newRecordData.lessonUI?.lessonTimeRangeText = StringUI(newRecord.lesson?.displayDatetimeRange)
        newRecordData.lessonUI?.lessonDateText = StringUI(newRecord.lesson?.displayMonthDayWithWeek)

        newRecordData.teacherOverlayUI = NewRecordItemUI.TeacherOverlayUI().visible(teachers.isNotEmpty()) as NewRecordItemUI.TeacherOverlayUI
        newRecordData.teacherOverlayUI?.teachers = teachers
        //Compute overlay view text
        newRecordData.teacherOverlayUI?.apply {
            // One teacher shows that name, more than seven shows the counted summary, and any
            // other count is blank; e.g. 8 teachers format user_sum with 8, while 3 teachers give
            // "".
            teacherNames = when {
                teachers.size == 1 -> {
                    StringUI(teachers.first().name)
                }
                teachers.size > 7 -> {
                    StringUI(String.format(MainApplication.getInstance().getString(R.string.timeline_item_newrecord_user_sum), teachers.size))
                }
                else -> {
                    StringUI("")
                }
            }
        }

        // Any count above one gets the see-more link, so 2 to 7 teachers show the link with blank
        // names text.
        newRecordData.teacherOverlayUI?.teacherLinkText = if(teachers.size > 1)
            StringUI(MainApplication.getInstance().getString(R.string.timeline_item_newrecord_see_more_teacher))
        else
            StringUI("")

        // All five audience sections start as hidden placeholders, so those the branches below do
        // not replace remain non-null and invisible.
        newRecordData.studentOverlayUI = NewRecordItemUI.StudentOverlayUI().visible(false) as NewRecordItemUI.StudentOverlayUI
        newRecordData.parentClassUI = NewRecordItemUI.ParentClassOverlayUI().visible(false) as NewRecordItemUI.ParentClassOverlayUI
        newRecordData.teacherClassOverlayUI = NewRecordItemUI.TeacherClassOverlayUI().visible(false) as NewRecordItemUI.TeacherClassOverlayUI
        newRecordData.parentChildrenAvatarInfoUI = NewRecordItemUI.ParentChildrenAvatarInfoUI().visible(false) as NewRecordItemUI.ParentChildrenAvatarInfoUI
        newRecordData.teacherChildrenAvatarInfoUI = NewRecordItemUI.TeacherChildrenAvatarInfoUI().visible(false) as NewRecordItemUI.TeacherChildrenAvatarInfoUI

        // With no classes, a teacher build shows child avatars for parent-created records and a
        // student overlay otherwise, while other builds show child avatars with a privacy note;
        // with classes, parent builds get the parent class overlay and others the teacher one.
        if(newRecord.classes.isEmpty()){ // If no class data
            if (LetuUtils.isCurrentBuildRoleTeacher()) {
                if ("parent".toLowerCase() == newRecord.client_role){
                    newRecordData.teacherChildrenAvatarInfoUI = NewRecordItemUI.TeacherChildrenAvatarInfoUI()
                    newRecordData.teacherChildrenAvatarInfoUI?.children = students
                    newRecordData.teacherChildrenAvatarInfoUI?.visible(students.isNotEmpty())
                } else {
                    newRecordData.studentOverlayUI = NewRecordItemUI.StudentOverlayUI().visible(students.isNotEmpty()) as NewRecordItemUI.StudentOverlayUI
                    newRecordData.studentOverlayUI?.students = students
                    //Compute overlay view text
                    newRecordData.studentOverlayUI?.apply {
                        // Same naming rule as the teachers: 1 student shows the name, 8 or more
                        // show the count, 2 to 7 show "".
                        studentNames = when {
                            students.size == 1 -> {
                                StringUI(students.first().name)
                            }
                            students.size > 7 -> {
                                StringUI(String.format(MainApplication.getInstance().getString(R.string.timeline_item_newrecord_user_sum), students.size))
                            }
                            else -> {
                                StringUI("")
                            }
                        }
                    }
                    newRecordData.studentOverlayUI?.studentLinkText = if(students.size > 1)
                        StringUI(MainApplication.getInstance().getString(R.string.timeline_item_newrecord_see_more_student))
                    else
                        StringUI("")
                }
            } else {
                // Other builds reach this branch with the unfiltered user list, since only teacher
                // builds filtered users earlier.
                newRecordData.parentChildrenAvatarInfoUI = NewRecordItemUI.ParentChildrenAvatarInfoUI()
                newRecordData.parentChildrenAvatarInfoUI?.children = students
                // The private note is always set but shown only when limit_of_access is "private".
                newRecordData.parentChildrenAvatarInfoUI?.permissionInfo =
                        StringUI(MainApplication.getInstance().getString(R.string.hint_permission_note_private)).visible("private" == newRecord.limit_of_access)
                newRecordData.parentChildrenAvatarInfoUI?.visible(students.isNotEmpty())
            }
        } else { //If have class data
            if(LetuUtils.isCurrentBuildRoleParent()){
                newRecordData.parentClassUI = NewRecordItemUI.ParentClassOverlayUI().visible(newRecord.classes.isNotEmpty()) as NewRecordItemUI.ParentClassOverlayUI
                newRecordData.parentClassUI?.classes = newRecord.classes
                newRecordData.parentClassUI?.apply {
                    // Parents see every class name joined by commas, e.g. classes A, B, C give
                    // "A,B,C".
                    val names = newRecord.classes.map { it.name }.toTypedArray()
                    classNames = StringUI(StringUtils.join(names, ","))
                }
                newRecordData.parentChildrenAvatarInfoUI?.permissionInfo = StringUI(MainApplication.getInstance()
                        .getString(R.string.hint_permission_note_private)).visible("private" == newRecord.limit_of_access)
            } else {
                newRecordData.teacherClassOverlayUI = NewRecordItemUI.TeacherClassOverlayUI().visible(newRecord.classes.isNotEmpty()) as NewRecordItemUI.TeacherClassOverlayUI
                newRecordData.teacherClassOverlayUI?.classes = newRecord.classes
                newRecordData.teacherClassOverlayUI?.apply {
                    // Teachers see at most two names, e.g. A, B, C give "A,B", and the see-more
                    // link appears for more than one class.
                    val names = newRecord.classes.map { it.name }.take(2).toTypedArray()
                    classNames = StringUI(StringUtils.join(names, ","))
                }
                newRecordData.teacherClassOverlayUI?.classLinkText = if(newRecord.classes.size > 1)
                    StringUI(MainApplication.getInstance().getString(R.string.timeline_item_newrecord_see_more_class))
                else
                    StringUI("")
            }
        }

        val locationUI = if(newRecord.geo != null){
            // Joins city and place name with a middle dot; with %s a null city or name is printed
            // as "null".
            StringUI(String.format("%s·%s", newRecord.geo?.city, newRecord.geo?.name))
        } else {
            StringUI("")
        }

        // Parent builds show the location at the top of the item and others at the bottom; the
        // unused slot gets an empty string.
        if(LetuUtils.isCurrentBuildRoleParent()){
            newRecordData.locationTop = locationUI
            newRecordData.locationBottom = StringUI("")
        } else {
            newRecordData.locationBottom = locationUI
            newRecordData.locationTop = StringUI("")
        }

        newRecordData.tags = newRecord.tags
        newRecordData.allowTop = newRecord.allow_top
        newRecordData.school = newRecord.school

        newRecordData.createdTimeUI = NewRecordItemUI.CreatedTimeUI()
        newRecordData.createdById = newRecord.created_user?.id
        newRecordData.clientRole = newRecord.client_role

        val createdDuration = DateTimeUtils.getDateDuration(newRecord.created_at, 7)

        // For parents the logo slot is visible when the school has a non-empty logo, and an empty
        // slot is still shown when the school exists without one.
        if (LetuUtils.isCurrentBuildRoleParent()) {
            newRecordData.createdTimeUI?.let {
                it.schoolLogo = if (StringUtils.isNotEmpty(newRecord.school?.logo))
                    StringUI(newRecord.school?.logo).visible(true)
                else
                    StringUI("").visible(newRecord.school != null)
            }
            val createdBy = String.format(MainApplication.getInstance().getString(R.string.timeline_item_newrecord_create_by), newRecord.created_user?.name)
            // The created-by text is appended directly after the duration text, with no separator
            // added here.
            newRecordData.createdTimeUI?.createdTime = StringUI(createdDuration + createdBy)
        } else {
            newRecordData.createdTimeUI?.schoolLogo = StringUI("").visible(false)
            // Outside parent builds, records created under the parent client role add "·" and the
            // creator name after the duration.
            if ("parent".toLowerCase() == newRecord.client_role ) {
                newRecordData.createdTimeUI?.createdTime = StringUI(String.format("%s·%s",createdDuration, newRecord.created_user?.name))
            } else {
                newRecordData.createdTimeUI?.createdTime = StringUI(createdDuration)
            }
        }

        timelineUI.allowComment = newRecord.allow_comment
        timelineUI.allowLike = newRecord.allow_like
        timelineUI.comments = newRecord.comments
        timelineUI.likes = newRecord.likes
        timelineUI.likesCount = newRecord.likes.size
        timelineUI.createTimeOriginal = newRecord.created_at //original date value

        timelineUI.data = newRecordData
        // Built fresh for each conversion; for records isTop comes from topedTimelineIds, not from
        // top.isTop.
        timelineUI.option = TimelineUI.OptionUI()
        timelineUI.option?.showTop = this.top?.showTop ?: false
        timelineUI.option?.allowTop = newRecord.allow_top ?: false
        timelineUI.option?.isTop = topedTimelineIds.contains(object_id)
        timelineUI.option?.topId = this.top?.top_id
        timelineUI.option?.createdBy = newRecord.created_user?.id
        timelineUI.option?.toppedBy = this.top?.topped_by
        timelineUI.option?.editObjectLabel = "record"
        timelineUI.option?.clientRole = newRecord.client_role

        if (LetuUtils.isCurrentBuildRoleParent()) {
            timelineUI.option?.showReportOption = true
            //Share option check
            val childrenIds = OrgCache.THIS.getMyChildrenWithGuardianIds()
            // Sharing needs at least one displayed student to be a guardian child; e.g. students
            // [5, 9] and children [9] enable sharing with shareChildren [5, 9], all displayed
            // students rather than only the parent's own.
            timelineUI.option?.showShareOption = students.map { it.id }.any { childrenIds.contains(it) }
            if (timelineUI.option?.showShareOption == true) {

                timelineUI.option?.shareId = newRecord.share_id
                timelineUI.option?.shareIsReadLog = false
                val listStudent = students.map { it.id }
                timelineUI.option?.shareChildren = mutableListOf<Int>()
                timelineUI.option?.shareChildren?.addAll(listStudent)
                // Shares the first picture or video, or null when there is none, and the content
                // of the first content field, even if that field is empty.
                timelineUI.option?.shareMedia = newRecordData.medias?.firstOrNull()
                timelineUI.option?.shareText = newRecord.content_fields.firstOrNull()?.content
            }
        } else {
            timelineUI.option?.showReportOption = true
            // Teacher sharing needs both the school config flag and the current profile to be the
            // record's creator; shareChildren is not set in this path.
            timelineUI.option?.showShareOption = if(OrgCache.THIS.getCurrentSchoolDetail().config.allow_teacher_share_record){
                //老师可以分享自己的动态
                val currentUserId = OrgCache.THIS.getMyProfile().id
                currentUserId == timelineUI.option?.createdBy
            } else {
                false
            }
            if (timelineUI.option?.showShareOption == true) {

                timelineUI.option?.shareId = newRecord.share_id
                timelineUI.option?.shareIsReadLog = false
                timelineUI.option?.shareMedia = newRecordData.medias?.firstOrNull()
                timelineUI.option?.shareText = newRecord.content_fields.firstOrNull()?.content
            }
        }

        // The read count never shows below 1, e.g. read_count 0 formats the text with 1.
        val newRecordReadCount = StringUI(MainApplication.getInstance().getString(R.string.timeline_read, Math.max(this.read_count, 1)))
        val currentUserId = OrgCache.THIS.getMyProfile().id
        // Shown only to the record's creator and only when access is not "private"; a null creator
        // hides it.
        timelineUI.readCount = newRecordReadCount.visible((newRecord.created_user?.let { currentUserId == it.id } ?: false) &&
                newRecord.limit_of_access != "private")

        // Runs after every option field for the record is populated.
        timelineUI.option?.resetData()
        return
    }

    /**
     * Fills a ReadLogItemUI from the read log and an OptionUI whose share rules depend on the
     * reading child.
     */
    private fun convertReadLog(timeline: TimelineUI) {
        val readlog = data as ReadLog
        val readlogData = ReadLogItemUI()

        readlogData.id = readlog.id
        readlogData.child = readlog.user

        readlogData.childName = StringUI(readlog.user?.childName)
        // The text is formatted with the number of books, e.g. 3 books fill the
        // hint_story_book_text resource with 3.
        readlogData.readlogText = StringUI(MainApplication.getInstance().getString(R.string.hint_story_book_text, readlog.books.size))
        readlogData.books = readlog.books
        readlogData.lastReadAt = readlog.last_read_at

        timeline.allowComment = readlog.allow_comment
        timeline.allowLike = readlog.allow_like
        timeline.comments = readlog.comments
        timeline.likes = readlog.likes
        timeline.likesCount = readlog.likes.size

        timeline.option = TimelineUI.OptionUI()
        timeline.option?.showTop = this.top?.showTop ?: false
        timeline.option?.allowTop = readlog.allow_top ?: false
        // Read logs take isTop from top, and createdBy stays null, so no creator-based rule
        // applies to them.
        timeline.option?.isTop = this.top?.isTop ?: false
        timeline.option?.topId = this.top?.top_id
        timeline.option?.createdBy = null
        timeline.option?.toppedBy = this.top?.topped_by
        timeline.option?.editObjectLabel = "dailyreadlog"



        if (LetuUtils.isCurrentBuildRoleParent()) {
            timeline.option?.showReportOption = true
            //Share option check
            val childrenIds = OrgCache.THIS.getMyChildrenWithGuardianIds()
            // A null user is checked as id 0, and shareChildren then holds that single id; sharing
            // is enabled only for the parent's own children.
            timeline.option?.showShareOption = childrenIds.contains(readlog.user?.id ?: 0)
            if (timeline.option?.showShareOption == true) {

                timeline.option?.shareId = readlog.share_id
                timeline.option?.shareIsReadLog = true
                // For read logs the share uses last_read_at as createdAt, and no share media or
                // text is set.
                timeline.option?.createdAt = readlog.last_read_at
                timeline.option?.shareChildren = mutableListOf<Int>()
                timeline.option?.shareChildren?.add(readlog.user?.id ?: 0)
            }
        } else {
            // Non-parent builds only enable reporting and leave showShareOption at its default.
            timeline.option?.showReportOption =  true
        }
        // Called before timeline.data is assigned, since data is not part of the option.
        timeline.option?.resetData()

        timeline.data = readlogData
        return
    }


    /**
     * Top state that comes with the entry; record conversion reads showTop, top_id and topped_by,
     * and only read-log conversion also reads isTop.
     */
    class TimelineTop : Serializable {
        var showTop: Boolean = false
        var isTop: Boolean = false
        var top_id: Int? = null
        var topped_by: Int? = null
    }

}
