/*
 * Holds the app's shared vocabulary: string keys and small integer codes grouped into nested
 * interfaces by feature, plus lookup maps and ordered lists that tie those keys to Android
 * resource ids or resolved text. Everything is an implicit public static final field; there are no
 * methods. Plain literals are constant variables and are inlined into callers, while each
 * collection, and each string fetched through MainApplication or StringUtils, is built when its
 * own nested interface is first initialized. Several groups keep parallel lists and maps that
 * depend on matching order or matching keys, so an entry added to one must be added to its
 * partners.
 */
package com.altavio.constant;

import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 常量类
 */
public interface C {

    /**
     * Names for app events. Each value is a plain string, so the text identifies the event, not
     * the constant name. Two constants holding the same text cannot be told apart by anything that
     * matches on the string.
     */
    interface Event {
        String QR_READ_ENABLE = "qr.read.enable";
        String SEARCH_PARENT_LOAD_DATA_COMPLETELY = "search.parent.load.completely";
        String SEARCH_TEACHER_LOAD_DATA_COMPLETELY = "search.teacher.load.completely";
        String CHILDREN_CHOOSED = "children.choose";
        String SUBMIT_NOTE = "story.submit";
        String SUBMIT_FEED = "feed.submit";

        // 成长日记
        String STORY_CHOOSE_CLASS = "story.choose.class";
        String STORY_CHOOSE_STUDENT = "story.choose.student";
        String STORY_CHOOSE_ALL = "story.choose.all";
        String STORY_DELETE_STORY = "story.delete.story";

        String STUDENT_STORY_PERENT_ONLY = "story.student.toggle.only.parent";

        String INDIVIDUAL_STORY_STUDENT_SELECT_USER = "individual_story_student_select_user";

        /**
         * Unlike its neighbours, this value is mixed-case and has no dots. Any exact string
         * comparison depends on that spelling.
         */
        String ADD_CHILD = "PushSelectGender";
        //家园圈刷新班级
        String CHILDREN_ADD = "cache.child.add";
        String CHILDREN_REMOVE = "cache.child.remove";
        String CLASS_CACHE_REFRESH = "cache.class.refresh";
        String USER_CACHE_REFRESH = "cache.user.refresh";

        // 点评提交成功
        String GALLERY_RATING = "gallery.rating";
        // 广场冒泡评论提交成功
        String INTERESTING_COMMENT_SUCCESS = "interesting.action.comment.success";
        //广场冒泡一班去操作刷新数据
        String INTERESTING_WANT_TO_GO = "interesting.action.wanttogo";

        /**
         * This group separates words with underscores instead of dots. Keep that style when adding
         * a sibling, because matching is on the full string.
         */
        String STORY_INDEX_PAGE_SCROLL_TO_TOP = "story_index_page_scroll_to_top";
        String STORY_INDEX_PAGE_SCROLL_TO_TOP_FOLLOWED_CHILD = "story_index_page_scroll_to_top_followed_child";
        String STORY_INDEX_PAGE_SCROLL_TO_TOP_MY_CHILD = "story_index_page_scroll_to_top_my_child";
        String STORY_INDEX_PAGE_LOAD_UNREAD_COUNT_SUCCESS = "story_index_page_load_unread_count_success";
        String STORY_INDEX_PAGE_FILTER_SHOW = "story_index_page_filter_show";
        String STORY_INDEX_PAGE_FILTER_DISMISS = "story_index_page_filter_dismiss";
        String STORY_INDEX_PAGE_REFRESH_COMPLETELY = "story_index_page_refresh_completely";

        // 使用场景 发布页面添加广告语，发布页面跳转至班级选择页面
        String PARTICIPANTS_STUDENT_STORY_TYPE_DELETE = "participants.student.story.type.checked";
        //发布页面已选择用户，一班增加参与人  回显参与人
        String PARTICIPANTS_CHOOSED_USERS = "participants.choosed.users";
        String PARTICIPANTS_CHOOSED_CLASSES = "participants.choosed.classes";
        String PARTICIPANTS_CLEAR_CHOOSED = "participants.clear.choosed";
        String PARTICIPANTS_REQUEST_GET_CHOOSED_USERS = "participants.request.get.choosed.users";
        String PARTICIPANTS_REQUEST_GET_CHOOSED_CLASSES = "participants.request.get.choosed.classes";
        String PARTICIPANTS_CHECKED_USER = "participants.checked.user";
        String PARTICIPANTS_CHECKED_CLASS = "participants.checked.class";

        //选择考勤校区
        String CAMPUS_SELECT_SCHOOL = "campus.select.school";
        String CAMPUS_JOIN_SCHOOL = "campus.join.school";
        String CAMPUS_SCHEDULE_HYBRID_POP = "campus.schedule.hybrid.pop";

        //    inbox
        String LETTER_SET_READED = "letter.set.readed";
        //论坛
        String FEED_REFRESH_COUNT = "feed.refresh.count";
        String LETTER_CREATE_COMPLETELY = "letter.create.completely";
        String LETTER_CRTATE_ERROR = "letter.create.error";
        String LETTER_REFRESH_COMPLETELY = "letter.refresh.completely";
        String NOTIFICATION_CLEAR = "notification.clear";
        String NOTIFICATION_GALLERY_DETAIL_ACTIVITY = "notification.gallery.detail.activity";
        String CLEAR_MESSAGE_REPORT_UNREAD = "clear_message_report_unread";
        String CLEAR_MESSAGE_UNREAD_COUNT = "clear_message_unread_count";
        String CONVERSATION_QUIT_SUCCESS = "conversation.quit.success";

        // 注册页关闭password界面
        String REGISTER_PAGE_FINISH_SELF = "register.page.finish.self";
        String USER_PROFILE_UPDATE = "user_profile_update";

        String NOTIFICATION_APPROVE_JOIN_SCHOOL = "notification.approve.join.school";
        String NOTIFICATION_REJECT_JOIN_SCHOOL = "notification.reject.join.school";
        String NOTIFICATION_APPROVE_INVITATION_JOIN_CLASS = "notification.approve.invitation.join.class";
        String NOTIFICATION_ADD_PARENT = "notification.add.parent";
        String NOTIFICATION_ADD_TEACHER = "notification.add.teacher";

        // 图片查看界面
        String GALLERY_BULK_CREATE = "gallery.bulkcreate";
        String GALLERY_WHOLE_PICTURE_DOWNLOAD_COMPLETE = "gallery.whole.picture.complete";
        String GALLERY_LOAD_WHOLE_PICTURE = "gallery.whole.picture";
        /**
         * Holds the same text as GALLERY_WHOLE_PICTURE_DOWNLOAD_COMPLETE, so anything keyed on the
         * string treats the two names as one event.
         */
        String GALLERY_LOAD_WHOLE_PICTURE_COMPLETE = "gallery.whole.picture.complete";

        String GALLERY_DELETE_PHOTO = "gallery.delete_photo";

        // 删除圈子消息
        String FEED_DELETED = "feed.deleted";

        String CLASS_DELETED_MEMBERS = "class.deleted.members";
        String SCHOOL_MEMBERS_REFRESH = "school.members.refresh";
        String CLASS_ADD_MEMBERS_REFRESH = "class.add.teacher.refresh";
        String CLASS_UPDATE_REFRESH = "class.create.refresh";
        String CLASS_QUIT_REFRESH = "class.quit.refresh";
        String SCHOOL_SWITCH_TO_EMPTY = "school.switch.empty";

        String CLASS_QUITED = "class.quited";
        String EXIT_CLASS = "class.exit";

        // kicked
        String AUTH_KICKED = "auth.kicked";
        String HYBRID_START = "hybrid.start";

        String LOGIN_SUCCESS = "login.success";

        String MINE_CHILDREN_ADD_SUCCESS = "mine.children.add.success";

        // student leave/arrive school
        String ATTENDANCE_STATUS_UPDATE = "attendance_status_update";
        String ATTENDANCE_STATUS_REFRESH = "attendance_status_refresh";
        String ATTENDANCE_MISS_CHECK_CHANGED = "attendance_miss_check_changed";
        String CLASS_CREATOR_CHANGED = "class.creator.changed";
        String CLASS_DELETED = "class.deleted";

        String BULLETIN_CREATE_SUCCESS = "bulletin.create.success";

        //书库
        String BOOK_SHELF_SEARCH_ADD = "book.shelf.search.add";
        String BOOK_SCAN_BULK_ADD_BOOKSHELF = "book.scan.bulk.add.bookshelf";
        String BOOK_BULK_REMOVE_BOOKSHELF = "book.bulk.remove.bookshelf";
        String BOOK_SCAN_ADD_BOOK_SUCCESS = "book.scan.add.success";
        String BOOK_ADD_BOOK = "book.add.book";
        String BOOK_BOOKSHELF_UPDATE = "book.bookshelf.update";
        String BOOK_ADD_READ_RECORD_SUCCESS = "book.readrecord.add.success";
        String BOOK_ADD_READ_RECORD_CANCEL = "book.readrecord.add.cancel";
        String BOOK_COMMENT_SUCCESS = "book.action.comment.success";
        String BOOK_SHELF_SELECTED = "book.bookshelf.selected";

        // 分享跳转
        String HYBRID_WECHAT_SHARE_IMAGE_TO_SESSION = "hybrid.wechat.share.image.to.session";

        String HYBRID_WECHAT_LOGIN = "hybrid.wechat.login";

        String TIMELINE_EDIT_SUCCESS = "timeline.edit.success";
        //切换回到contentTop的事件
        String BULLETIN_BACK_TO_CONTENT_TOP_HAS_BEEN_SEND = "bulletin.back.to.content.top.has.been.send";
        String BULLETIN_BACK_TO_CONTENT_TOP_HAS_BEEN_RECEIVED = "bulletin.back.to.content.top.has.been.received";

        String HYBRID_DESTROY = "hybrid.destroy";

        //hybrid
        String HYBRID_PUSH = "hybrid.push";
        String HYBRID_SHOW_TAB = "hybrid.showTab";
        String HYBRID_HIDE_TAB = "hybrid.hideTab";
        String HYBRID_POP = "hybrid.pop";
        String HYBRID_CLOSE = "hybrid.close";

        // 进入主界面
        String LAUNCH_START = "launch.start";

        // logout
        String LOGOUT = "login.out";

        String ABILITY_HAS_BEEN_SELECTED = "ability.has.been.selected";

        //上传
        interface SlientUpload {
            String DRAFT_UPLOAD_START = "draft.upload.start";
            String DRAFT_UPLOAD_PROGRESS = "draft.upload.progress";
            String DRAFT_UPLOAD_FAILED = "draft.upload.failed";
            String DRAFT_UPLOAD_SUCCESS = "draft.upload.success";
            String DRAFT_UPLOAD_GIVEUP = "draft.upload.giveup";

            String GALLERY_UPLOAD_START = "gallery.upload.start";
            String GALLERY_UPLOAD_PROGRESS = "gallery.upload.progress";
            String GALLERY_UPLOAD_FAILED = "gallery.upload.failed";
            String GALLERY_UPLOAD_SUCCESS = "gallery.upload.success";
            String GALLERY_UPLOAD_GIVEUP = "gallery.upload.giveup";

            String RECORD_UPLOAD_START = "record.upload.start";
            String RECORD_UPLOAD_PROGRESS = "record.upload.progress";
            String RECORD_UPLOAD_FAILED = "record.upload.failed";
            String RECORD_UPLOAD_SUCCESS = "record.upload.success";
            String RECORD_UPLOAD_GIVEUP = "record.upload.giveup";

            /**
             * These three use an "upload." prefix and are not tied to one of the three upload
             * kinds above.
             */
            String SCHEDULE_ADD = "upload.schedule.add";
            String SCHEDULE_GIVEUP = "upload.schedule.giveup";
            String SCHEDULE_RETRY = "upload.schedule.retry";
        }

        // 老师主界面切换到消息页
        String TEACHER_MAIN_SWITCH_TO_NOTIFICATION_TAB = "teacher.main.switch.to.notification.tab";

        // 家长主界面刷新红点
        String PARENT_MAIN_REFRESH_MESSAGE_RED_POINT = "parent.main.refresh.message.red.point";
        String PARENT_MAIN_REFRESH_STORY_RED_POINT = "parent.main.refresh.story.red.point";
        String FEED_INDEX_PAGE_SCROLL_TO_TOP = "feed_index_page_scroll_to_top";

        //消息中心红点
        String REFRESH_MESSAGE_DATA_CENTER = "refresh_message_data_center";

        //隐私协议已同意
        String PROTOCOL_APPROVED = "protocol_approve";

        //电子手册
        String ABILITY_DELETE = "ability.delete";
        String ABILITY_LEVEL_CHANGE = "ability.level.change";
        String ABILITY_SHOW_LIST_ACTIVITY_CLOSE = "ability.show.list.activity.finish";

        // websocket 推送
        String WEBSOCKET_FEED_RECORD_ADD = "websocket.feedrecord.add";
        String WEBSOCKET_FEED_RECORD_DELETE = "websocket.feedrecord.delete";
        String WEBSOCKET_FEED_RECORD_UPDATE = "websocket.feedrecord.update";
        String WEBSOCKET_NOTE_ADD = "websocket.note.add";
        String WEBSOCKET_NOTE_DELETE = "websocket.note.delete";
        String WEBSOCKET_NOTE_UPDATE = "websocket.note.update";
    }

    /**
     * Each tag is wrapped in three asterisks on each side, which makes it easy to pick out in
     * mixed log output.
     */
    interface LogTag {
        String CRASH = "***app.crash***";
        String LOGIN = "***app.login***";
        String LOGOUT = "***app.logout***";
        String LOCATION = "***app.location***";
        String JPUSH = "***app.jpush***";
        String UPLOAD_SERVICE = "***app.uploadservice***";
    }

    /**
     * The attendance vocabulary. Several strings here repeat values found elsewhere in C, so a
     * comparison against one constant also matches its twin.
     */
    interface Attendance {
        interface Miss_Check {
            /**
             * MISS_CHECK_OUT and MISS_CHECK_IN hold the same strings as
             * DailyStateType.MISS_CHECK_OUT and MISS_CHECK_IN below. Notification.Action uses
             * "miss_check_in" and "miss_check_out", with an extra underscore, so those action
             * values do not match these.
             */
            String MISS_CHECK_NONE = "none";
            String MISS_CHECK_OUT = "miss_checkout";
            String MISS_CHECK_IN = "miss_checkin";
        }

        interface Check_Status {
            String LATE = "late";
            String EARLY = "early";
        }

        /**
         * The four values equal C.Absence.STATUS_PENDING, STATUS_APPROVED, STATUS_DISAPPROVED and
         * STATUS_CANCEL.
         */
        interface Absence_Status {
            String PENDING = "pending";
            String APPROVED = "approved";
            String DISAPPROVED = "disapproved";
            String CANCELED = "canceled";

            /**
             * Maps each of the four statuses to a string resource id. A lookup with any other key
             * returns null, and unboxing that null straight to int throws NullPointerException.
             * The double-brace initializer yields one shared HashMap that stays modifiable, so a
             * put by any caller is seen by every other user.
             */
            Map<String, Integer> TEXT_ABSENCE_STATUS = new HashMap<String, Integer>() {
                {
                    put(PENDING, R.string.attendance_absence_status_pending);
                    put(APPROVED, R.string.attendance_absence_status_approved);
                    put(DISAPPROVED, R.string.attendance_absence_status_disapproved);
                    put(CANCELED, R.string.attendance_absence_status_cnaceled);
                }
            };
        }

        /**
         * Same three keys as the top-level C.AbsenceType, but mapped to different string
         * resources. Which one a caller gets depends on whether it names C.Attendance.AbsenceType
         * or C.AbsenceType.
         */
        interface AbsenceType {
            String SICK = "sick";
            String AFFAIR = "affair";
            String SYS_AFFAIR = "sys_affair";

            /**
             * SYS_AFFAIR here maps to the same resource id that C.Absence.TYPE_STRING uses for
             * TYPE_SYS_AFFAIR.
             */
            Map<String, Integer> TEXT_ABSENCE_TYPE = new HashMap<String, Integer>() {
                {
                    put(AFFAIR, R.string.attendance_absence_affair);
                    put(SICK, R.string.attendance_absence_sick);
                    put(SYS_AFFAIR, R.string.attendance_absence_affair_sys);
                }
            };
        }

        /**
         * Per-child attendance statuses. STATUS_AT_SCHOOL holds the same text as
         * CodeType.CHILD_STATUS_IN_SCHOOL.
         */
        String STATUS_UNARRIVED = "unarrived";
        String STATUS_AT_SCHOOL = "in_school";
        String STATUS_ABSENT = "absent";
        String STATUS_DEPARTED = "departed";
        String STATUS_CHECKOUT_WITHOUT_PARENT = "unpickup";
        String STATUS_PARENT_ARRIVED = "parent_arrived";
        String STATUS_ENTRUSTING = "entrusting";

        /**
         * Category values reuse Notification.Target texts: DAILYSTATE equals
         * TARGET_LABEL_DAILY_STATE, ABSENCE equals TARGET_LABEL_ABSENCE and ENTRUSTMENT equals
         * TARGET_LABEL_ENTRUSTMENT.
         */
        interface Category {
            String DAILYSTATE = "dailystate";
            String ABSENCE = "absence";
            String ENTRUSTMENT = "entrustment";
        }

        interface DailyStateType {
            String CHECK_IN = "checkin";
            String CHECK_OUT = "checkout";
            String MISS_CHECK_IN = "miss_checkin";
            String MISS_CHECK_OUT = "miss_checkout";
            String CONFIRM_PARENT_PICK_UP = "confirm_parent_pickup";
            String PARENT_PICKUP_CHECK_IN = "parent_pickup_checkin";
        }

        /**
         * Sits at the Attendance level, away from the STATUS_* group, yet holds the same text as
         * DailyStateType.CONFIRM_PARENT_PICK_UP.
         */
        String STATUS_CONFIRM_PARENT_PICKUP = "confirm_parent_pickup";
    }

    interface Translate {
        String FORMAT = "text";
    }

    /**
     * Four distinct int codes. Any new code must differ from all four, or two kinds would collide
     * in a switch or lookup keyed on them.
     */
    interface MultiAdapterType {
        int USER = 900001;
        int CLASS = 900002;
        int SCHOOL = 90003;
        int VISIBILITY = 90004;
    }

    /**
     * The audit status strings equal those in C.Absence. ROLE_PARENT and ROLE_TEACHER carry the
     * numbers of OrgRoles.GUARDIAN and OrgRoles.TEACHER, but as Strings, so comparing one with an
     * int role needs an explicit conversion.
     */
    interface Invitation {
        String AUDIT_STATUS_PENDING = "pending";
        String AUDIT_STATUS_APPROVED = "approved";
        String AUDIT_STATUS_REJECTED = "rejected";
        String ROLE_PARENT = "6";
        String ROLE_TEACHER = "1";
    }

    /**
     * Same four strings as the document kinds in C.Media and its ATTACHMENT_TYPES set.
     */
    interface Attachment {
        String TYPE_PDF = "pdf";
        String TYPE_EXCEL = "excel";
        String TYPE_WORD = "word";
        String TYPE_PPT = "ppt";
    }

    interface Gender {
        String MALE = "male";
        String FEMALE = "female";
        String UNKNOWN = "unknown";
    }

    interface Geo {
        String SORTRULE_WEIGHT = "weight";
        String SORTRULE_DISTANCE = "distance";

        String BACKEND_ETU = "etu";
        String BACKEND_AMAP = "amap";
        String BACKEND_OTHER = "other";
    }

    /**
     * FOLDER, PICTURE and VIDEO are media kinds. PDF, EXCEL, WORD and PPT repeat the C.Attachment
     * types.
     */
    interface Media {
        String FOLDER = "folder";
        String PICTURE = "picture";
        String VIDEO = "video";
        String PDF = "pdf";
        String EXCEL = "excel";
        String WORD = "word";
        String PPT = "ppt";

        /**
         * Selection caps: at most 30 images and 3 videos.
         */
        int MAX_IMAGE_COUNT = 30;
        int MAX_VIDEO_COUNT = 3;

        /**
         * 10 * 60 * 1000 evaluates to 600,000, which is ten minutes when read as milliseconds.
         */
        int MAX_VIDEO_DURATION = 10 * 60 * 1000;
        /**
         * 20 * 1024 * 1024 evaluates to 20,971,520, which is 20 MiB when read as bytes. That is
         * far below Integer.MAX_VALUE, so the int does not overflow.
         */
        int MAX_IMAGE_SIZE = 20 * 1024 * 1024;

        /**
         * Contains exactly pdf, excel, word and ppt. A contains() check therefore separates
         * document attachments from FOLDER, PICTURE and VIDEO, which all return false. The set is
         * one shared, modifiable HashSet instance.
         */
        Set<String> ATTACHMENT_TYPES = new HashSet<String>() {{
            add(PDF);
            add(EXCEL);
            add(WORD);
            add(PPT);
        }};
    }

    interface Share {
        String TYPE_PICTURE = "picture";
    }

    /**
     * Keys for unread counters and badges. All values here are lower case with underscores.
     */
    interface RedPoint {
        String RED_POINT = "red_point";
        String LETTER_UNREAD_COUNTS = "letter_unread_counts";
        String HANDLE_ABSENTS_COUNT = "handle_absents_count";
        String PARENT_SYSTEM_UNREAD_COUNT = "parent_system_unread_count";
        String PARENT_BEHAVIOR_UNREAD_COUNT = "parent_behavior_unread_count";
        String PARENT_BULLETIN_UNREAD_COUNT = "parent_bulletin_unread_count";

        String PARENT_ALL_NOTIFICATION = "parent_all_notification";
        String PARENT_INDEX_UNREAD_LETTER_COUNT = "parent_index_unread_letter_count";
        String TEACHERP_ALL_NOTIFICATION = "teacher_all_notification";
        String TEACHER_RECEIVE_SCHOOL_NOTIFICATION = "teacher_receive_school_notification";
        /**
         * These share their constant names with Event.NOTIFICATION_ADD_PARENT and
         * Event.NOTIFICATION_ADD_TEACHER, but use underscore values, so the two pairs are not
         * interchangeable.
         */
        String NOTIFICATION_ADD_PARENT = "notification_add_parent";
        String NOTIFICATION_ADD_TEACHER = "notification_add_teacher";
        String NEW_MESSAEG_NOTIFICATION = "new_message_notification";

        String PENDING_NOTIFICATION_NEW_MEMBERS = "pending_notification_new_members";
        String PENDING_NOTIFICATION_ABSENCE = "pending_notification_absence";
        String PENDING_NOTIFICATION_RATING_COMMENT = "pending_notification_rating_comment";
        String PENDING_NOTIFICATION_OTHERS = "pending_notification_others";
    }

    /**
     * Draft kinds use a "draft." prefix, which keeps them distinct from the upload event names in
     * Event.SlientUpload.
     */
    interface DRAFT_TYPE {
        String INDIVIDUAL_STORY = "draft.individual.story";
        String LESSON_STORY = "draft.lesson.story";
    }

    interface UNREAD_TYPE {
        String CHILD_NEW_STORY = "child.new.story";
    }

    /**
     * SCHOOL_BULLETIN and GUARDIAN_BULLETIN reuse the numbers 1 and 2 that BULLETIN_TEMPLATE_TYPE
     * gives TEACHER and PARENT. The two sets are separate, so a value from one must not be read
     * against the other.
     */
    interface BULLETIN_TYPE {
        int SCHOOL_BULLETIN = 1;
        int GUARDIAN_BULLETIN = 2;

        String OPERATOR_TYPE_SENDER = "sender";
        String OPERATOR_TYPE_SUBSCRIBER = "subscriber";
    }

    interface BULLETIN_TEMPLATE_TYPE {
        // teacher
        int TEACHER = 1;

        // parent
        int PARENT = 2;
    }

    /**
     * Storage group labels. RECORD, GALLERY and DRAFT share their text with other keys in C, such
     * as DraftBox.Type.RECORD and Notification.Target.TARGET_LABEL_GALLERY.
     */
    interface QINIU_BUCKET_TYPE {
        // record
        String RECORD = "record";
        String BEHAVOIR = "behavior";
        String USER_PROFILE = "user_profile";
        String DRAFT = "draft";
        String GALLERY = "gallery";
        String BANNER = "banner";
        String ADMISSION = "admission";
        String PBL = "pbl";
    }

    /**
     * Incoming socket message types, hyphen-separated. They are distinct from the dotted
     * Event.WEBSOCKET_* names.
     */
    interface Websocket {
        String TYPE_LOGIN_SUCCESS = "login-success";
        String TYPE_LOGIN_FAILED = "login-failed";
        String TYPE_RELATION_CREATE = "relation-create";
        String TYPE_RELATION_UPDATE = "relation-update";
        String TYPE_RELATION_DELETE = "relation-delete";
        String TYPE_NOTIFICATION_CREATE = "notification-create";
        String TYPE_NOTIFICATION_DELETE = "notification-delete";
    }

    /**
     * Notification vocabulary in three parts: Action says what happened, while Source and Target
     * give labels for the objects involved.
     */
    interface Notification {
        interface Action {
            String ACTION_ADD_BEHAVIOR = "add_behavior";//添加点赞创建通知使用
            String ACTION_ADD_COMMENT = "comment";//添加评论创建通知使用
            String ACTION_ADD_REPLY = "reply";//添加回复创建通知使用
            String ACTION_ADD_RATING = "rating";//添加点评新建通知使用
            String ACTION_ADD_GALLERY = "bulk_create";//添加相册新建通知使用
            String ACTION_CLASS_REMOVE_STUDENT = "remove_student";//移除学生通知使用
            String ACTION_CLASS_REMOVE_TEACDHER = "remove_teacher";//移除老师通知使用
            String ACTION_TEACHER_QUIT_CLASS = "teacher_quit_class";//老师主动推出班级
            String ACTION_STUDENT_QUIT_CLASS = "student_quit_class";//学生被老师踢出班级
            String ACTION_SCHOOL_REMOVE_STUDENT = "teacher_school_deleted";//学校移除学生使用
            String ACTION_DELETE_SCHOOL = "delete";//学校删除
            String ACTION_BULLETIN_SEND_SCHOOL_BULLETIN = "send_school_bulletin";//学校公告送达
            String ACTION_BULLETIN_SEND_GUARDIAN_BULLETIN = "send_guardian_bulletin";//家长公告送达
            String ACTION_ABSENT_DISPROVE = "disapprove_absent";//假条被驳回
            String ACTION_ABSENT_ABSENT = "add_absent";//请求假
            String ACTION_ABSENT_CANCEL = "cancel_absent";//撤销假条
            String ACTION_ABSENT_REPLY = "reply_absent";//反馈假条
            String ACTION_CLASS_INVITATION_GUARDIAN_APPLY_JOIN_CLASS ="guardian_apply_join_class";
            String ACTION_CLASS_INVITATION_TEACHER_APPLY_JOIN_CLASS ="teacher_apply_join_class";
            String ACTION_CLASS_INVITATION_APPROVE_CLASS_INVITATION = "approve_class_invitation";
            String ACTION_CLASS_INVITATION_REJECT_CLASS_INVITATION = "reject_class_invitation";
            String ACTION_CLASS_INVITATION_PARENT_ACCEPT_JOIN_CLASS = "guardian_accept_join_class";
            String ACTION_CLASS_INVITATION_TEACHER_ACCEPT_JOIN_CLASS = "teacher_accept_join_class";
            /**
             * The bare value "accept" is less specific than its neighbours and matches any action
             * string that is exactly "accept".
             */
            String ACTION_KITH_INVITATION_ACCEPT = "accept";
            String ACTION_MISS_CHECK_IN = "miss_check_in";
            String ACTION_MISS_CHECK_OUT = "miss_check_out";
            String ACTION_CHECK_OUT = "check_out";
            String ACTION_CHECK_IN = "check_in";
            String ACTION_STUDENT_ARRIVE = "student_arrive";
            String ACTION_STUDENT_LEAVE = "student_leave";
            String ACTION_PARENT_ARRIVE = "parent_arrive";
            String ACTION_DAILY_STATE_CHECK_OUT = "check_out_without_parent";
            String ACTION_ADD_ENTRUSTMENT = "add_entrustment";
            String ACTION_CANCEL_ENTRUSTMENT = "cancel_entrustment";
            String ACTION_ADD_GUARDIAN = "add_guardian";


            // absence
            String ACTION_ABSENCE_ADD = "add_absence";
            String ACTION_ABSENCE_CANCEL = "cancel_absence";
            String ACTION_ABSENCE_APPROVE = "approve_absence";
            String ACTION_ABSENCE_DISAPPROVE = "disapprove_absence";
            String ACTION_ABSENCE_END = "absence_end";

            /**
             * Names and values are crossed in order: LEAVE_LATE is "child_leave_late" and
             * ARRIVE_LATE is "child_arrive_late". The set below adds them as ARRIVE then LEAVE,
             * which does not matter for a HashSet.
             */
            String ACTION_LEAVE_LATE_SCHOOL = "child_leave_late";
            String ACTION_ARRIVE_LATE_SCHOOL = "child_arrive_late";
            String ACTION_ADD_LETTER = "add_letter";
            String ACTION_TEACHER_APPLY_JOIN_SCHOOL = "teacher_apply_join_school";

            //兴趣课
            String ACTION_REMIND_LESSON = "remind_lesson";
            String ACTION_AVALIABLE_BOOKING = "available_booking";

            //报告
            String ACTION_SEND_REPORT = "send_report";
            String ACTION_READ_REPORT = "read_report";
            String ACTION_RECORD_REPORT = "record_report";

            //创建小朋友
            String ACTION_CREATE_CHILD = "create_child";

            // 创建记录
            String ACTION_CREATE_RECORD = "create_record";

            /**
             * Holds every action string declared above except ACTION_CREATE_RECORD, so
             * contains("create_record") is false. No action value above is repeated, so the set
             * has one entry per added constant. A new action counts as a member only if it is also
             * added here. HashSet iteration order is not defined.
             */
            Set<String> NOTIFICATION_ACTION = new HashSet<String>() {{
                add(ACTION_ADD_BEHAVIOR);
                add(ACTION_ADD_COMMENT);
                add(ACTION_ADD_REPLY);
                add(ACTION_ADD_RATING);
                add(ACTION_ADD_GALLERY);
                add(ACTION_CLASS_REMOVE_STUDENT);
                add(ACTION_CLASS_REMOVE_TEACDHER);
                add(ACTION_TEACHER_QUIT_CLASS);
                add(ACTION_STUDENT_QUIT_CLASS);
                add(ACTION_SCHOOL_REMOVE_STUDENT);
                add(ACTION_DELETE_SCHOOL);
                add(ACTION_BULLETIN_SEND_SCHOOL_BULLETIN);
                add(ACTION_BULLETIN_SEND_GUARDIAN_BULLETIN);
                add(ACTION_ABSENT_DISPROVE);
                add(ACTION_ABSENT_ABSENT);
                add(ACTION_ABSENT_CANCEL);
                add(ACTION_ABSENT_REPLY);
                add(ACTION_CLASS_INVITATION_GUARDIAN_APPLY_JOIN_CLASS);
                add(ACTION_CLASS_INVITATION_TEACHER_APPLY_JOIN_CLASS);
                add(ACTION_CLASS_INVITATION_APPROVE_CLASS_INVITATION);
                add(ACTION_CLASS_INVITATION_REJECT_CLASS_INVITATION);
                add(ACTION_CLASS_INVITATION_PARENT_ACCEPT_JOIN_CLASS);
                add(ACTION_CLASS_INVITATION_TEACHER_ACCEPT_JOIN_CLASS);
                add(ACTION_KITH_INVITATION_ACCEPT);
                add(ACTION_STUDENT_ARRIVE);
                add(ACTION_STUDENT_LEAVE);
                add(ACTION_PARENT_ARRIVE);
                add(ACTION_ABSENCE_ADD);
                add(ACTION_ABSENCE_CANCEL);
                add(ACTION_ABSENCE_APPROVE);
                add(ACTION_ABSENCE_DISAPPROVE);
                add(ACTION_ABSENCE_END);
                add(ACTION_ARRIVE_LATE_SCHOOL);
                add(ACTION_LEAVE_LATE_SCHOOL);
                add(ACTION_DAILY_STATE_CHECK_OUT);

                add(ACTION_MISS_CHECK_OUT);
                add(ACTION_CHECK_OUT);
                add(ACTION_MISS_CHECK_IN);
                add(ACTION_CHECK_IN);

                add(ACTION_ADD_ENTRUSTMENT);
                add(ACTION_CANCEL_ENTRUSTMENT);
                add(ACTION_ADD_GUARDIAN);
                add(ACTION_ADD_LETTER);
                add(ACTION_TEACHER_APPLY_JOIN_SCHOOL);
                add(ACTION_REMIND_LESSON);
                add(ACTION_AVALIABLE_BOOKING);
                add(ACTION_SEND_REPORT);
                add(ACTION_READ_REPORT);
                add(ACTION_RECORD_REPORT);
                add(ACTION_CREATE_CHILD);
            }};
        }

        /**
         * Some values here coincide with Target labels ("behavior", "user", "bulletin" and
         * "class"). A label string alone does not say whether it came from a source or a target
         * field.
         */
        interface Source {
            String SOURCE_LABEL_CLASS = "class";
            String SOURCE_LABEL_COMMENT = "comment";
            String SOURCE_LABEL_BEHAVIOR = "behavior";
            String SOURCE_LABEL_RATING = "rating";
            String SOURCE_LABEL_USER = "user";
            String SOURCE_LABEL_BULLETIN = "bulletin";
            String SOURCE_LABEL_CLASS_INVITATION = "class_invitation_user";
        }

        /**
         * TARGET_LABEL_ABSENT and TARGET_LABEL_ABSENCE are different strings and must be matched
         * separately. TARGET_LABEL_READLOG equals TimelineConstants.TYPE_READ_LOG, and
         * TARGET_LABEL_RECORD equals TimelineConstants.TYPE_NEW_RECORD.
         */
        interface Target {
            String TARGET_LABEL_BEHAVIOR = "behavior";
            String TARGET_LABEL_GALLERY = "gallery";
            String TARGET_LABEL_LETTER = "letter";
            String TARGET_LABEL_USER = "user";
            String TARGET_LABEL_SCHOOL = "school";
            String TARGET_LABEL_BULLETIN = "bulletin";
            String TARGET_LABEL_ABSENT = "absent";
            String TARGET_LABEL_CLASS_INVITATION = "class_invitation";
            String TARGET_LABEL_JOIN_SCHOOL_APPLICATION = "join_school_application";
            String TARGET_LABEL_CLASS = "class";
            String TARGET_LABEL_SYS = "sys";
            String TARGET_LABEL_ABSENCE = "absence";
            String TARGET_LABEL_DAILY_STATE = "dailystate";
            String TARGET_LABEL_CALENDAR = "calendar";
            String TARGET_LABEL_KITH_INVITATION = "kith_invitation";
            String TARGET_LABEL_READLOG = "dailyreadlog";
            String TARGET_OTHER = "other";
            String TARGET_LABEL_ENTRUSTMENT = "entrustment";
            String TARGET_LABEL_RECORD = "record";
            String TARGET_LABEL_LESSON = "lesson";
            String TARGET_LABEL_REPORT = "report";
        }
    }

    interface Rating {
        String TYPE_THUMB_UP = "thumbup";
    }

    /**
     * The status values here equal those in Attendance.Absence_Status, and the TYPE_* values equal
     * the AbsenceType keys.
     */
    interface Absence {
        String STATUS_PENDING = "pending";
        String STATUS_APPROVED = "approved";
        String STATUS_DISAPPROVED = "disapproved";
        String STATUS_CANCEL = "canceled";
        /**
         * Not a constant variable, because it comes from a method call. Reading it initializes
         * Absence, which also builds the two maps below. It joins the approved, canceled and
         * disapproved statuses, in that order, with Separator.comma and leaves out pending.
         * Separator.comma is an inlined literal, so using it before Separator is declared is fine.
         */
        String STATUS_COMPLETE = StringUtils.join(new String[]{STATUS_APPROVED, STATUS_CANCEL, STATUS_DISAPPROVED}, Separator.comma);
        String OBJECT_LABEL_NORMAL = "normal";
        String OBJECT_LABEL_LESSON = "lesson";
        String TYPE_SICK = "sick";
        String TYPE_AFFAIR = "affair";
        String TYPE_SYS_AFFAIR = "sys_affair";
        String SUB_TYPE_PERSONAL = "personal";
        String SUB_TYPE_FAMILY = "family";
        String SUB_TYPE_URGENT = "urgent";
        String SUB_TYPE_OTHER = "other";

        /**
         * TYPE_AFFAIR maps to a resource named for "personal", not "affair". TYPE_SYS_AFFAIR
         * reuses the resource id from Attendance.AbsenceType. A lookup with any other key returns
         * null.
         */
        Map<String, Integer> TYPE_STRING = new HashMap<String, Integer>() {{
            put(TYPE_SICK, R.string.absent_type_sick);
            put(TYPE_AFFAIR, R.string.absent_type_personal);
            put(TYPE_SYS_AFFAIR, R.string.attendance_absence_affair_sys);
        }};

        /**
         * The four keys equal the values in AbsenceAffairType, whose map uses a different family
         * of string resources.
         */
        Map<String, Integer> SUB_TYPE_STRING = new HashMap<String, Integer>() {{
            put(SUB_TYPE_PERSONAL, R.string.absent_sub_type_personal);
            put(SUB_TYPE_FAMILY, R.string.absent_sub_type_family);
            put(SUB_TYPE_URGENT, R.string.absent_sub_type_urgent);
            put(SUB_TYPE_OTHER, R.string.absent_sub_type_other);
        }};
    }

    interface School {
        interface Status {
            String PENDDING = "pending";
            String REJECTED = "rejected";
            String EXPIRED = "expired";
        }

        /**
         * Permission-style action keys, hyphen-separated like Websocket types.
         */
        interface Action {
            String VIEW_SCHOOL_INVITATION_QR_CODE = "view-school-qrcode";
            String CREATE_TEACHER_NOTICE = "create-teacher-notice";
            String CREATE_PARENT_NOTICE = "create-parent-notice";
            String VIEW_AND_OPERATE_SET_SEMESTER_HOLIDAY = "view-and-operate-set-semester-holiday";
        }
    }

    interface Interesting {
        String Delete = "interesting_want_to_go_delete";
    }

    interface AnalysisReportType {
        /**
         * 试听课再次邀请
         */
        String TRIAL_LESSON = "trial_lesson";
    }

    /**
     * Despite its name, TYPE_TEXT_ARRAY is a HashMap, not an ordered array. Fetch labels by key,
     * because iteration order is not defined.
     */
    interface AbsenceAffairType {
        String PERSONAL = "personal";
        String FAMILY = "family";
        String URGENT = "urgent";
        String OTHER = "other";
        Map<String, Integer> TYPE_TEXT_ARRAY = new HashMap<String, Integer>() {
            {
                put(PERSONAL, R.string.absence_create_affair_personal);
                put(FAMILY, R.string.absence_create_affair_family);
                put(URGENT, R.string.absence_create_affair_urgent);
                put(OTHER, R.string.absence_create_affair_other);
            }
        };

    }

    /**
     * Same keys as C.Attendance.AbsenceType, but with labels from the absence-creation resources.
     * Importing the wrong AbsenceType changes which text appears without any compile error.
     */
    interface AbsenceType {
        String SICK = "sick";
        String AFFAIR = "affair";
        String SYS_AFFAIR = "sys_affair";

        Map<String, Integer> TYPE_TEXT_ARRAY = new HashMap<String, Integer>() {
            {
                put(AFFAIR, R.string.absence_create_type_affair);
                put(SICK, R.string.absence_create_type_sick);
                put(SYS_AFFAIR, R.string.absence_create_type_sys_affair);
            }
        };
    }

    /**
     * The values compared at run time are these strings, not the numbers listed in the note.
     */
    interface SchoolConfig {
        /**
         * 0. 虚拟考勤
         * 1. 普通考勤
         * 2. 刷卡考勤
         */
        String ATTENDANCE_TYPE_NONE = "none";
        String ATTENDANCE_TYPE_NORMAL = "normal";
        String ATTENDANCE_TYPE_CARD = "card";
    }

    interface CodeType {

        /**
         * 家长侧 校方接学 二维码
         */
        String PARENT_PICKUP_STUDENT_QR = "school2parent_pickup_student_qrcode";

        /**
         * 老师侧 家长接学 二维码
         */
        String SCHOOL_INVITATION = "school_invitation";
        /**
         * CHILD_STATUS_IN_SCHOOL equals Attendance.STATUS_AT_SCHOOL. CHILD_STATUS_OUT_SCHOOL has
         * no twin among the Attendance statuses.
         */
        String CHILD_STATUS_IN_SCHOOL = "in_school";
        String CHILD_STATUS_OUT_SCHOOL = "out_school";
        /**
         * 老师侧 学校员工邀请
         */
        String SCHOOL_INVITATION_STAFF = "school_invitation_staff";

        /**
         * 班级邀请
         */
        String CLASS_INVITATION = "class_invitation";
        /**
         * 家庭邀请
         */
        String INVITATION_KITH = "invitationkith";

        String QR_CODE_LOGIN = "qrcode_login";
    }

    interface RelationType {
        String FATHER = "father";
        String MOTHER = "mother";
        String OTHER = "other";
    }

    interface LoginProvider {
        String MOBILEPHONE = "mobilephone";
        String WEIXIN = "weixin";
        String MAGNET = "magnet";
    }

    /**
     * KEY_ARRAY keeps add order, so index 0 is "86" (CN_ZH), index 1 is "1" (US) and index 2 is
     * "65" (SG). Code that uses list positions relies on that order rather than on declaration
     * order.
     */
    interface LoginCountryCode {
        String US = "1";
        String SG = "65";
        String CN_ZH = "86";
        ArrayList<String> KEY_ARRAY = new ArrayList<String>() {{
            add(CN_ZH);
            add(US);
            add(SG);
        }};
    }


    /**
     * comma is the joiner for Absence.STATUS_COMPLETE. Changing it changes that combined status
     * string.
     */
    interface Separator {
        String singleQuotes = "'";
        String comma = ",";

    }

    /**
     * Cache keys. All values in this interface, including Book.SELECTED_BOOKS, are distinct.
     * Reusing an existing value for a new key would make two names address the same entry.
     */
    interface Cache {
        String KEY_TOKEN = "auth_token";
        String KEY_AUTH_KICK = "auth_kick";
        String KEY_USER = "cache_users";
        String KEY_USER_RELATION_DATA = "cache_userrelation_data";
        String KEY_USER_CONFIG = "cache_user_config";

        String KEY_FIRST_INVITE_GUARDIAN = "key_first_invite_guardian";

        String KEY_MY_PROFILE = "cache_my_profile";

        String KEY_SEARCH_HISTORY = "cache_search_history";
        String KEY_HELP_PAGE_LOADED = "cache_help_page";
        String KEY_LAUNCH_PAGE_LOADED = "cache_launch_page";
        String KEY_SCHOOL_ROLE = "cache_school_role";
        String KEY_GROUP = "cache_group";
        String KEY_CURRENT_SCHOOL = "cache_current_school";
        String KEY_CURRENT_SCHOOL_DETAIL = "cache_current_school_detail";
        String KEY_CHILD_CURRENT_SCHOOL_MAP = "cache_child_current_school_map";
        String KEY_INTERESTING_CURRENT_CITY = "cache_interesting_current_city";
        String KEY_INTERESTING_OPENED_CITIES = "cache_interesting_opened_cities";
        String KEY_SCHOOL_MODULE_CONFIG = "cache_school_module_config";
        String KEY_HIERARCHY_TAGS = "cache_hierarchy_tag";

        String KEY_RECORD_ADD_DRAFTS_CACHE = "key_record_add_drafts_cache";

        String KEY_FEED_ADD_DRAFTS_CACHE = "cache_feed_add_drafts_cache";

        String KEY_USER_RELATIONS = "cache_user_relations";
        String KEY_ROLE = "cache_roles";
        String KEY_CURRENT_ROLE = "current_role";
        String KEY_DEVICE_ID = "cache_device_id";
        String KEY_SCHOOL_DATA = "cache_school_data";
        String KEY_UPLOADED_FILE_PATH = "cache_uploaded_file_path";
        String KEY_FEED_TYPES = "cache_story_types";
        String KEY_STORY_FILTER_TYPE_CACHE = "cache_story_filter_type_cache";
        String KEY_STORY_ADD_DRAFTS_CACHE = "cache_story_add_drafts_cache";

        String KEY_STORY_RECOMMEND_TAGS = "cache_story_recommend";
        String KEY_STORY_RECENT_TAGS = "cache_story_recent_tags";
        String KEY_STORY_CUSTOM_TAGS = "cache_story_custom";
        String KEY_DRAFT_TITLE_HISTORY = "cache_draft_title_history";
        String KEY_MEDIA_BEAN_LIST = "cache_media_bean_list";
        String KEY_MEDIA_IS_ORIGINAL = "cache_media_is_original";
        String KEY_LOAD_SCHOOL_MEMBERS_COMPLETE = "key_load_school_members_complete";
        String KEY_IS_OPEN_TEACHER_APP_GUIDE = "key_is_open_teacher_app_guide";
        String KEY_PROFILE_PHONE_NUMBER = "cache_profile_phone_number";
        String KEY_MISS_CHECKED_CLASSES = "cache_miss_checked_classes";
        String KEY_MAIN_PAGE_UPLOADING_ICON_HINT_SHOWN = "cache_main_page_uploading_icon_hint_shown";
        String KEY_GALLERY = "key_gallery";

        /**
         * A nested group, reached as C.Cache.Book.SELECTED_BOOKS.
         */
        interface Book {
            String SELECTED_BOOKS = "cache_books_selected";
        }
    }

    /**
     * All request codes here are distinct. If they pass through an AndroidX FragmentActivity as
     * activity request codes, they must fit in 16 bits. The largest here is 60003, which is below
     * 65536.
     */
    interface RequestCode {
        int ADDRESS_SEARCH = 20001;
        int COMMENT_TEXT = 30001;
        int TAG_SEARCH = 40001;
        int HIERARCHY_TAG_SEARCH = 50001;
        int FEED_TYPE_SEARCH = 50002;
        int FEED_TYPE_PARTICIPANTS = 60003;
        int CONVERSATION_MEMBER_ADD_PARENT = 60001;
        int CONVERSATION_MEMBER_ADD_TEACHER = 60002;

        // 多媒体编辑
        int MEDIA_SELECT = 10001;
        int MEDIA_SHOW = 10002;
        int MEDIA_CHOOSE_LOCAL = 10003;
        int MEDIA_CROP_IMAGE = 10004;

        //设置能力
        int SETUP_ADD_SETUP = 10005;

        // student story
        int INDIVIDUAL_STORY_STUDENT_SELECT = 10006;

        // 班级单个学生的流程 编辑
        int INDIVIDUAL_STORY_EDIT = 10007;

        // 设置能力布置
        int INDIVIDUAL_SET_ABILITY = 10008;

        // 老师端 个人记录完成
        int SUBMIT_RECORD = 10009;

        // 设置学期
        int SEMESTER_SETTING = 10010;
    }

    /**
     * Paging and sort values. Each ordering has a plain variant and a variant with a leading
     * minus, which the constant names mark as descending.
     */
    interface Page {
        int PAGE_SIZE = 20;
        String ORDERING_CREATE_AT_DESC = "-created_at";
        String ORDERING_CREATE_AT_AESC = "created_at";
        String ORDERING_UPDATE_AT_DESC = "-updated_at";
        String ORDERING_UPDATE_AT_AESC = "updated_at";
        /**
         * The same 0 and 1 as C.FALSE and C.TRUE.
         */
        int NO_PAGE_FALSE = 0;
        int NO_PAGE_TRUE = 1;
        /**
         * 10000, as against the default PAGE_SIZE of 20.
         */
        int RATING_PAGE_SIZE = 10000;
    }

    interface ActivityResult {
        String DEFAULT_RESULT_KEY = "result";
    }

    interface StoryFilterType {
        String PARENT = "parent";
        String TEACHER = "teacher";
        String READING = "reading";
        String ALL = "all";

        /**
         * Order is ALL, TEACHER, PARENT, READING, so index 0 is ALL. FILTER_TEXT_ARRAY is filled
         * in the same order.
         */
        ArrayList<String> KEY_ARRAY = new ArrayList<String>() {
            {
                add(ALL);
                add(TEACHER);
                add(PARENT);
                add(READING);
            }
        };

        /**
         * A plain HashMap, so iteration order is not defined. Use it only for lookup by key.
         */
        Map<String, Integer> TEXT_ARRAY = new HashMap<String, Integer>() {{
            put(ALL, R.string.hint_story_all_record);
            put(TEACHER, R.string.hint_story_teacher_record);
            put(PARENT, R.string.hint_story_parent_record);
            put(READING, R.string.hint_story_reading_record);
        }};

        /**
         * Declared as HashMap but built as a LinkedHashMap, so iteration follows insertion: ALL,
         * TEACHER, PARENT, READING. That matches KEY_ARRAY. Swapping in a plain HashMap would lose
         * that order.
         */
        HashMap<String, Integer> FILTER_TEXT_ARRAY = new LinkedHashMap<String, Integer>() {
            {
                put(ALL, R.string.hint_story_filter_all);
                put(TEACHER, R.string.hint_story_filter_teacher);
                put(PARENT, R.string.hint_story_filter_parent);
                put(READING, R.string.hint_story_filter_reading);
            }
        };
    }

    interface StoryChildrenScope {
        /**
         * 我的宝宝
         */
        String MY_KID = "guarded";
        /**
         * 班级宝宝
         */
        String FOLLOWED_KID = "followed";

        /**
         * MY_KID comes first, then FOLLOWED_KID. The values stored are "guarded" and "followed".
         */
        List<String> CHILD_SCOPE_LIST = new ArrayList<String>() {{
            add(MY_KID);
            add(FOLLOWED_KID);
        }};
    }

    /**
     * PROTECT is stored as "semi-public". The three lists below line up by index: position i in
     * each refers to the same permission.
     */
    interface StoryPermissions {
        String PUBLIC = "public";
        String PROTECT = "semi-public";
        String PRIVATE = "private";

        /**
         * Order is PUBLIC, PROTECT, PRIVATE. KEY_TEXT_ARRAY and TEXT_ARRAY follow the same order.
         */
        ArrayList<String> KEY_ARRAY = new ArrayList<String>() {
            {
                add(PUBLIC);
                add(PROTECT);
                add(PRIVATE);
            }
        };
        /**
         * Text is resolved through MainApplication.getInstance().getString() when StoryPermissions
         * is first initialized, so the application instance must exist by then. Text read by that
         * time keeps the locale active at that moment and is not refreshed afterwards.
         */
        ArrayList<String> KEY_TEXT_ARRAY = new ArrayList<String>() {
            {
                add(MainApplication.getInstance().getString(R.string.parent_action_permission_key_public));
                add(MainApplication.getInstance().getString(R.string.parent_action_permission_key_protect));
                add(MainApplication.getInstance().getString(R.string.parent_action_permission_key_private));
            }
        };

        ArrayList<String> TEXT_ARRAY = new ArrayList<String>() {
            {
                add(MainApplication.getInstance().getString(R.string.parent_action_permission_public));
                add(MainApplication.getInstance().getString(R.string.parent_action_permission_protect));
                add(MainApplication.getInstance().getString(R.string.parent_action_permission_private));
            }
        };

        /**
         * Built from the same three resources as TEXT_ARRAY, but keyed by permission.
         * TEXT_MAP.get(PROTECT) equals TEXT_ARRAY.get(1).
         */
        Map<String, String> TEXT_MAP = new HashMap<String, String>() {{
            put(PUBLIC, MainApplication.getInstance().getString(R.string.parent_action_permission_public));
            put(PROTECT, MainApplication.getInstance().getString(R.string.parent_action_permission_protect));
            put(PRIVATE, MainApplication.getInstance().getString(R.string.parent_action_permission_private));
        }};

        /**
         * Mipmap icon ids per permission. RecordPermissions.ICON_MAP uses the same three icons.
         */
        HashMap<String, Integer> ICON_MAP = new HashMap<String, Integer>() {
            {
                put(PUBLIC, R.mipmap.icon_permission_public);
                put(PROTECT, R.mipmap.icon_permission_protect);
                put(PRIVATE, R.mipmap.icon_permission_private);
            }
        };
    }

    /**
     * OPTIONAL appears in none of the lists or maps below. Looking it up in TEXT_ARRAY or ICON_MAP
     * returns null.
     */
    interface RecordPermissions {
        String PUBLIC = "public";
        String PRIVATE = "private";
        String WHITE_LIST_ROLE = "role";
        String WHITE_LIST_CLASS = "class";
        String OPTIONAL = "optional";

        ArrayList<String> KEY_ARRAY = new ArrayList<String>() {
            {
                add(PUBLIC);
                add(PRIVATE);
                add(WHITE_LIST_ROLE);
                add(WHITE_LIST_CLASS);
            }
        };

        /**
         * Lines up with KEY_ARRAY by index. Positions 2 and 3 resolve the same resource, so role
         * and class whitelists show the same short label. The strings are fetched when
         * RecordPermissions is first initialized.
         */
        ArrayList<String> KEY_TEXT_ARRAY = new ArrayList<String>() {{
            add(MainApplication.getInstance().getString(R.string.action_permission_key_public));
            add(MainApplication.getInstance().getString(R.string.action_permission_key_private));
            add(MainApplication.getInstance().getString(R.string.action_permission_key_white_list));
            add(MainApplication.getInstance().getString(R.string.action_permission_key_white_list));
        }};

        /**
         * A Map despite its name. PRIVATE uses the "private_parent" resource, and both whitelist
         * keys share one label.
         */
        Map<String, String> TEXT_ARRAY = new HashMap<String, String>() {{
            put(PUBLIC, MainApplication.getInstance().getString(R.string.action_permission_public));
            put(PRIVATE, MainApplication.getInstance().getString(R.string.action_permission_private_parent));
            put(WHITE_LIST_ROLE, MainApplication.getInstance().getString(R.string.action_permission_whitelist));
            put(WHITE_LIST_CLASS, MainApplication.getInstance().getString(R.string.action_permission_whitelist));
        }};

        /**
         * Both whitelist keys reuse the protect icon that StoryPermissions gives PROTECT.
         */
        HashMap<String, Integer> ICON_MAP = new HashMap<String, Integer>() {
            {
                put(PUBLIC, R.mipmap.icon_permission_public);
                put(PRIVATE, R.mipmap.icon_permission_private);
                put(WHITE_LIST_ROLE, R.mipmap.icon_permission_protect);
                put(WHITE_LIST_CLASS, R.mipmap.icon_permission_protect);
            }
        };

    }

    /**
     * CREATE_KEY and CUSTOM_KEY are inlined literals, so reading them does not initialize this
     * interface. Reading CREATE_TEXT, CUSTOM_TEXT or either list does initialize it, which calls
     * MainApplication.getInstance().
     */
    interface RecordDateTime {
        String CREATE_KEY = "created-time";
        String CUSTOM_KEY = "custom-time";
        String CREATE_TEXT = MainApplication.getInstance().getString(R.string.action_create_time);
        String CUSTOM_TEXT = MainApplication.getInstance().getString(R.string.action_custome_time);

        ArrayList<String> KEY_ARRAY = new ArrayList<String>() {
            {
                add(CREATE_KEY);
                add(CUSTOM_KEY);
            }
        };

        /**
         * Static fields initialize in textual order, so CREATE_TEXT and CUSTOM_TEXT are set before
         * this list copies them. Moving this list above them would still compile, because the
         * reference sits inside an anonymous class, but the list would then hold nulls. Index i
         * matches KEY_ARRAY index i.
         */
        ArrayList<String> TEXT_ARRAY = new ArrayList<String>() {
            {
                add(CREATE_TEXT);
                add(CUSTOM_TEXT);
            }
        };
    }

    interface VideoPlayer {
        String VIDEO_URL = "video_url";
    }

    interface Magnet {
        String DOWNLOAD_URL = "";
    }

    /**
     * BUILD_ROLE_PARENT and BUILD_ROLE_TEACHER hold the same text as Roles.ROLE_CACHE_PARENT and
     * Roles.ROLE_CACHE_TEACHER. YES_NO_YES and YES_NO_NO equal C.TRUE and C.FALSE.
     */
    interface Common {
        String BUILD_ROLE_PARENT = "PARENT";
        String BUILD_ROLE_TEACHER = "TEACHER";
        String EXTRA_NOTE_ADD = "extra_add_note";
        String EXTRA_GALLERY_ADD = "extra_add_gallery";
        int YES_NO_YES = 1;
        int YES_NO_NO = 0;
        /**
         * Starts and ends with a slash. Appending it to a path that already ends in a slash gives
         * a double slash.
         */
        String VIDEO_COMPRESS_DIR = "/video-compress/";
        //测试渠道
        String ETU_CHANNEL_NAME="ETU_CHANNEL";
        String ETU_TEST_CHANNEL = "etutest";
        String ETU_GOOGLE_CHANNEL = "google";
    }

    /**
     * This numbering is separate from OrgRoles. For example, 4 is PARENT here but PRINCIPAL there,
     * and 6 is ASSISTANT here but GUARDIAN there. Never compare a value from one set against the
     * other.
     */
    interface Roles {
        int TEACHER = 1; //老师
        int INSTRUCTOR = 2; //工作人员
        int STUDENT = 3; //学生
        int PARENT = 4; //家长
        int ENGINEER = 5; //学校管理员
        int ASSISTANT = 6; //助教
        int VOLUNTEER = 7;

        String ROLE_CACHE_PARENT = "PARENT";
        String ROLE_CACHE_TEACHER = "TEACHER";
    }

    /**
     * Codes are not contiguous: 3 and 13 are unused, and CHILD (9), DISTANT_KITH (10) and
     * CLOSE_KITH (14) are declared after the CHARACTER_* strings.
     */
    interface OrgRoles {
        int TEACHER = 1; // 老师
        int STUDENT = 2; // 学生
        int PRINCIPAL = 4; // 园长
        int CO_TEACHER = 5; // 副班老师
        int GUARDIAN = 6; // 监护人
        int PARENT = 7; // 父母
        int KITH = 8; // 亲友
        int ASSISTANT = 11; //助教
        int INSTRUCTOR = 12; // 辅导老师


        /**
         * Lower-case character labels. They are independent of the int codes around them.
         */
        String CHARACTER_TEACHER = "teacher";
        String CHARACTER_STUDENT = "student";
        String CHARACTER_PARENT = "parent";
        String CHARACTER_OTHER = "other";


        int CHILD = 9; // 孩子
        int DISTANT_KITH = 10; // 远亲
        int CLOSE_KITH = 14; // 近亲
    }

    /**
     * Same two values as C.Lesson.TYPE_NORMAL and C.Lesson.TYPE_BOOKABLE.
     */
    interface OrgClassType {
        String TYPE_NORMAL = "normal";
        String TYPE_BOOKABLE = "bookable";
    }

    /**
     * Lower-case role labels, unlike the upper-case strings in Roles and Common.
     */
    interface DraftBox {
        String ROLE_TEACHER = "teacher";
        String ROLE_STUDENT = "student";
        String ROLE_CLASS = "class";

        interface Type {
            String RECORD = "record";
        }

        interface Label {
            String TEMPLATE = "template";
        }
    }

    interface TimelineConstants {
        interface ClientRole {
            String ROLE_TEACHER = "teacher";
            String ROLE_PARENT = "parent";
        }

        interface TeacherCategory {
            String CATETORY_STUDENT = "student";
            String CATETORY_SCHOOL = "school";
        }

        /**
         * Inside TimelineConstants, the simple name Cache refers to this nested interface, not to
         * C.Cache. Its single key is distinct from every C.Cache value.
         */
        interface Cache {
            String KEY_TOPED_TIMELINE_ID = "cache_timeline_toped_ids";
        }

        /**
         * TYPE_READ_LOG equals Notification.Target.TARGET_LABEL_READLOG. TYPE_NEW_RECORD equals
         * Target.TARGET_LABEL_RECORD.
         */
        String TYPE_READ_LOG = "dailyreadlog";
        String TYPE_NEW_RECORD = "record";
    }

    interface Lesson {
        String TYPE_NORMAL = "normal";
        String TYPE_BOOKABLE = "bookable";
    }


    /**
     * Int flags declared on C itself, with the same values as Common.YES_NO_YES/YES_NO_NO and
     * Page.NO_PAGE_TRUE/NO_PAGE_FALSE.
     */
    int TRUE = 1;
    int FALSE = 0;


    /**
     * Keys for guide screens. Each value is the constant name in lower case.
     */
    interface Guide {
        String GUIDE_TEACHER_MAIN = "guide_teacher_main";
        String GUIDE_TEACHER_MESSAGE_FRAGMENT = "guide_teacher_message_fragment";
        String GUIDE_TEACHER_INVITE_DIALOG_FRAGMENT = "guide_teacher_invite_dialog_fragment";
        String GUIDE_TEACHER_INVITE_QR_PAGE = "guide_teacher_invite_qr_page";
        String GUIDE_TEACHER_CLASS_INFO = "guide_teacher_class_info";
        String GUIDE_TEACHER_MY_CLASSES = "guide_teacher_my_classes";
        String GUIDE_TEACHER_CREATE_CLASS = "guide_teacher_create_class";
    }
}
