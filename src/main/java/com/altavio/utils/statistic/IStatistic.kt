/*
 * Declares string constants in three nested objects and nothing else. Event holds action
 * identifiers, most of them a camelCase subject plus an underscore suffix such as _click, _view or
 * _search. Key holds six short field-name strings, and Value holds strings naming pages, entry
 * points, choices and share channels. There are no methods, no mutable state and no required call
 * order: callers read a member by its qualified path, such as IStatistic.Event.SCAN_CLICK. Every
 * member is a const val, so Kotlin inlines each string into its callers at compile time, and a
 * changed value reaches a caller only after that caller is rebuilt.
 */
package com.altavio.utils.statistic

/**
 * Being a Kotlin object, this is a singleton with no constructor. Its nested objects only group
 * names and share no state, so the same text could sit under two of them without a clash, because
 * each member is referenced through its own path.
 */
object IStatistic {
    /**
     * Case varies from member to member: AGREE is "agree", ON is "On", FAMILY_TRIP is "FamilyTrip"
     * and ADD_STUDENT_IN_SCHOOL runs its words together in lower case. The exact characters are
     * what a caller receives, so copy each string as it stands.
     */
    object Value {
        const val ADD_STUDENT_IN_SCHOOL = "Addstudentinschool"
        const val ADD_TEACHER_IN_SCHOOL = "Addteacherinschool"

        const val AGREE = "agree"      // 同意

        const val INDEX = "Index"
        const val ME = "Me"

        const val PARENT_NOTIFICATION = "parentNotification"
        const val FAMILY_STORY_PAGE = "familyStoryPage"
        const val SCHOOL_NOTIFICATION = "schoolNotification"
        const val CLASS_MANAGE = "classManage"
        const val MY_KID = "myKid"
        const val FAMILY_TRIP = "FamilyTrip"

        const val QR_CODE_INVITATION = "QRcodeinvitation"
        const val SAVE_QR_CODE = "SaveQRcode"

        const val SWITCH_SCHOOL = "SwitchSchool"
        const val QUIT_SCHOOL = "QuitSchool"

        const val FOLLOWED = "followed"
        const val REJECT = "reject"

        const val DETAIL_PAGE = "detailPage"

        const val LIST_PAGE = "listPage"

        // 开关
        const val ON = "On"
        /**
         * ON and OFF form a pair spelled "On" and "Off". Kotlin string equality is case-sensitive,
         * so comparing against "on" matches neither.
         */
        const val OFF = "Off"

        // 绘本故事入口
        const val READING_STORY = "readingStory"

        // 书架入口
        const val BOOK_SHELF = "bookShelf"

        /**
         * STORY is just "story", while READING_STORY and CREATE_STORY are separate members with
         * longer values, so an equality check on STORY does not catch either of them.
         */
        const val STORY = "story"
        const val WECHAT = "WeChat"
        const val WECHAT_FRIEND = "WeChatFriend"

        /**
         * MESSAGE is "message" here, while Event.MESSAGE_CLICK is "message_click". The shared stem
         * causes no clash because each is read through its own object.
         */
        const val MESSAGE = "message"

        /**
         * NEW_USER_INDEX is snake_case, unlike INDEX ("Index"). A case-sensitive contains check
         * for INDEX's value therefore fails on "new_user_index", because of the capital I.
         */
        const val NEW_USER_INDEX = "new_user_index"

        // 主页
        const val HOMEPAGE = "homepage"

        const val HOMEPAGE_FEED = "homepageFeed"
        const val SAVE = "save"

        // 关系
        const val RELATIVE = "relative"

        const val CREATE_STORY = "createStory"

        const val STUDENT_HOMEPAGE = "studentHomepage"

    }

    /**
     * TYPE is "Type", with a capital letter, while the other five keys start lower-case. A lookup
     * by this key must use that exact case.
     */
    object Key {
        const val TEMPLATE_NAME = "templateName"
        const val SOURCE = "source"
        const val RESULT = "result"
        const val NAME = "name"
        const val POSITION = "position"
        const val TYPE = "Type"
    }

    /**
     * Most values end in a suffix naming the kind of action. Splitting STORY_FEED_FILTER at its
     * last underscore gives "filter", and SCHEDULE_CLICK gives "click". INVITE_OTHER,
     * CHOOSE_FROM_PHOTO_ALBUM and DO_NOT_SAVE_DRAFT contain no underscore at all.
     */
    object Event {
        const val VISIBLE_PAGE_VIEW = "visiblePage_view"
        const val SCAN_CLICK = "scan_click"
        const val SCAN_TO_JOIN_CLICK = "scanToJoin_click"
        const val APPLY_TO_JOIN_SCHOOL_CLICK = "applytoJoinSchool_click"
        const val ACTIVITY_CLICK = "activity_click"
        /**
         * Member names and values do not split words the same way. ACCOUNT_INFO_CLICK maps to
         * "accountinfo_click" with no inner capital, so a value cannot be rebuilt mechanically
         * from its member name.
         */
        const val ACCOUNT_INFO_CLICK = "accountinfo_click" // 账号信息



        const val SCHEDULE_CLICK = "schedule_click" //  课程表
        /**
         * HAPPENED_TIME_VIEW begins with a capital H, as do QR_CODE_CLICK and SEARCH_CLICK. The
         * leading case is part of each identifier.
         */
        const val HAPPENED_TIME_VIEW = "HappenedTime_view" // 曝光时长
        const val SETTINGS_CLICK = "settings_click" // 设置
        const val FEEDBACK_CLICK = "feedback_click" // 意见反馈
        const val ABOUT_AMRHINO_CLICK = "aboutAmRhino_click" // 关于AmRhino
        const val USER_AGREEMENT_CLICK = "userAgreement_click" // 用户协议
        const val LOGOUT_CLICK = "logout_click" // 退出登录



        // me 首页
        const val LEARN_AMRHINO_DO_CLICK = "learnamRhinoDo_click" // 了解、怎么用犀牛
        const val STUDENT_EN_NAME_CLICK = "studentENname_click" // 学生英文
        const val NOTIFICATION_CLICK = "notification_click" // 通知
        const val LETTER_CLICK = "letter_click"// 信件
        const val DATA_CENTER_CLICK = "datacenter_click" //数据中心
        const val SEMESTER_SETTING_CLICK = "semesterSetting_click" //学期设置
        /**
         * QR_CODE_CLICK, QR_CODE_INVITE_CLICK, QR_CODE_NEXT_CLICK and the four
         * QR_CODE_INVITE_*_CLICK members all start with "QRcode", so a prefix match on "QRcode"
         * covers these seven Event strings. QR_CODE_INVITATION and SAVE_QR_CODE live in Value
         * instead.
         */
        const val QR_CODE_CLICK = "QRcode_click" // 二维码



        const val EDIT_INFO_CLICK = "editinfo_click"// 编辑信息
        const val PROFILE_PHOTO_CLICK = "profilephoto_click" // 头像
        const val PROFILE_NAME_CLICK = "profilename_click" // 姓名
        const val PROFILE_WECHAT_CLICK = "profileWeChat_click"// WeChat
        const val PROFILE_GENDER_CLICK = "profilegender_click" // 性别



        // 通知
        const val SYSTEM_NOTIFICATION_CLICK = "systemnotification_click"// 系统通知
        const val TEACHERS_PHOTO_CLICK = "teachersphoto_click" // 老师头像
        const val SCHOOL_PHOTO_CLICK = "schoolphoto_click" // 学校头像

        // 关于 AmRhino
        const val COMMENTS_CLICK = "comments_click" // 好评
        const val LINKS_CLICK = "links_click" // 各种 links
        const val RECIPE_CLICK ="recipe_click"


        // QR code
        const val QR_CODE_INVITE_STUDENT_CLICK = "QRcodeInviteStudent_click" // 犀牛二维码邀请学生
        const val QR_CODE_INVITE_TEACHER_CLICK = "QRcodeInviteTeacher_click" // 犀牛二维码邀请老师
        const val QR_CODE_INVITE_GUARDIAN_CLICK = "QRcodeInviteGuardian_click" // 犀牛二维码邀请家长
        const val QR_CODE_INVITE_OTHER_CLICK = "QRcodeInviteOther_click" // 犀牛二维码其他



        const val INVITE_STUDENTS_CLICK = "inviteStudents_click" // 邀请学生
        const val INVITE_GUARDIAN_CLICK = "inviteGuardian_click" // 邀请监护人



        const val INVITE_OTHER = "inviteOther" // 邀请其他



        const val ATTENDANCE_CLICK = "attendance_click" //点名
        const val VOICE_TO_TEXT_CLICK = "voiceToText_click" // 语音转文字
        const val CHAT_CLICK = "chat_click" // 消息
        const val CHAT_SEARCH_CLICK = "chatsearch_click" // 消息搜索



        // activity 界面
        const val ADD_CLICK = "add_click"
        const val DRAFTS_CLICK = "drafts_click"
        const val ACTIVITY_DETAILS_CLICK = "activitydetails_click"
        const val LIKES_CLICK = "likes_click"
        const val NOTIFICATION_FROM_ME_CLICK = "notificationfromme_click"
        const val NOTIFICATION_TO_ME_CLICK = "notificationtome_click"


        // 草稿界面
        const val DELETE_DRAFT_CLICK = "deleteDraft_click"
        const val ANNOUNCEMENT_DETAILS_CLICK = "announcementdetails_click"


        // activity 详情界面
        const val FAMILY_TRIP_CLICK = "familytrip_click"
        const val FAMILY_TRIP_INPUT_BOX_CLICK = "familytrip_inputbox_click"

        // 终端用户 学校开通
        const val CREATE_NEW_SCHOOL_CLICK = "createNewSchool_click"
        const val GUIDE_NEXT_CLICK = "guideNext_click"
        const val GUIDE_ADD_CLASS_CLICK = "guideAddClass_click"
        const val GUIDE_COMPLETE_CLICK = "guideComplete_clic"
        const val CLASS_NAME_COMPLETE_CLICK = "classnameComplete_click"

        // 监护人点名
        const val CLASS_CLICK = "class_click"

        const val ATTENDANCE_REMINDER_CLICK = "attendanceReminder_click"
        const val ANALYSIS_CLICK = "analysis_click"
        const val MANAGEMENT_CLICK = "management_click"

        const val REMOVE_CHILD_CLICK = "removechild_click"

        const val ADD_CLASS_CLICK = "AddClass_click" // 添加班级
        const val CLASS_INVITE_CLICK = "classInvite_click" // 通过班级邀请加入
        const val QR_CODE_INVITE_CLICK = "QRcodeInvite_click"
        /**
         * INVITE_STUDENT_CLICK ("InviteStudent_click") and INVITE_STUDENTS_CLICK
         * ("inviteStudents_click") differ in case and plural, and ADD_CLASS_CLICK
         * ("AddClass_click") differs from GUIDE_ADD_CLASS_CLICK. Picking one of a near-identical
         * pair changes the identifier a caller emits.
         */
        const val INVITE_STUDENT_CLICK = "InviteStudent_click"
        const val INVITE_TEACHER_CLICK = "InviteTeacher_click"



        // 邀请关系
        const val GUARDIAN_CLICK = "guardian_click"
        const val RELATIVE_CLICK = "relative_click"
        const val LESSONS_RECENTLY_CLICK = "LessonsRecently_click"// 最近一周课程
        const val REMAINING_LESSONS_CLICK = "remaininglessons_click" // 剩余课程
        const val CLASSES_CLICK = "classes_click"


        const val MY_CLASS_CLICK = "myclass_click"
        const val MY_HOMEPAGE_CLICK = "myhomepage_click"
        const val MY_KIDS_CLICK = "mykids_click"
        const val CHANGE_CLICK = "change_click"// 切换
        const val PLEASE_RELOGIN_CLICK = "pleaseReLogin_click"


        const val TAB_HOME_PAGE_CLICK = "tabHomePage_click"
        const val TAB_FAMILY_STORY_PAGE_CLICK = "tabFamilyStoryPage_click" // 家庭圈


        const val STORY_CREATE_PAGE_VIEW = "storyCreatePage_view" // 新建故事页面
        /**
         * STORY_FEED_FILTER and SELECT_STUDENT_FILTER are the two members ending in _filter rather
         * than _click.
         */
        const val STORY_FEED_FILTER = "storyFeed_filter" // 班级 筛选
        const val STORY_CREATE_BUTTON_CLICK = "storyCreateButton_click" // 新建故事
        const val STORY_RE_UPLOAD_CLICK = "storyReUpload_click" // 重新上传
        const val STORY_CANCEL_UPLOAD_CLICK = "storyCancelUpload_click" // 取消上传
        const val STORY_SEARCH_CHOOSE_STORY_CLICK = "storySearchChooseStory_click" // 搜索故事
        const val STORY_SEARCH_TIME_CLICK = "storySearchTime_click" // 时间查询
        const val STORY_SEARCH_TEMPLATE_CLICK = "storySearchTemplate_click" // 入口 模板
        const val STORY_SEARCH_CHOOSE_TAG_CLICK = "storySearchChooseTag_click" // 查询标签
        const val STORY_SEARCH_HISTORY_CLICK = "storySearchHistory_click" // 查看历史


        const val STORY_LIKE_CLICK = "storyLike_click" // 点赞
        const val STORY_CANCEL_LIKE_CLICK = "storyCancelLike_click" // 取消点赞
        const val STORY_COMMENT_CLICK = "storyComment_click" //  评论
        const val STORY_REPLY_COMMENT_CLICK = "storyReplyComment_click" // 回复
        const val STORY_EDIT_CLICK ="storyEdit_click"
        const val STORY_DELETE_CLICK = "storyDelete_click" // 删除
        const val STORY_REPORT_CLICK = "storyReport_click" // 举报
        const val STORY_SHARE_CLICK = "storyShare_click" // 分享



        // 创建 故事
        const val TAG_ADD_PAGE_VIEW = "tagAddPage_view" //  标签主页
        /**
         * TAG_SEARCH, STANDARD_SEARCH and SELECT_PERSON_SEARCH use the _search suffix.
         * STORY_SEARCH_*_CLICK, BOOK_SEARCH_CLICK and SEARCH_CLICK end in _click instead.
         */
        const val TAG_SEARCH = "tag_search"
        const val TAG_RECOMMEND_CLICK = "tagRecommend_click" // 点击推荐
        const val TAG_CUSTOM_CLICK = "tagCustom_click" //  custom click
        const val TAG_CUSTOM_ADD = "tagCustom_add" // custom add

        // book
        const val BOOKSHELF_CLICK = "bookshelf_click"
        const val BOOK_SCAN_CLICK = "bookScan_click"
        const val BOOK_SEARCH_CLICK = "bookSearch_click"

        const val ADD_FOLDER_CLICK = "addFolder_click"


        // QR  code 不同用户群体
        const val QR_CODE_NEXT_CLICK = "QRcodeNext_click"







        // 添加 上传
        const val ALBUM_CLICK = "album_click"  // 从相册获取
        /**
         * ALBUM_CLICK, CHOOSE_FROM_PHOTO_ALBUM and PHOTO_ALBUM_CLICK are three distinct strings,
         * and only the first and third carry the _click suffix.
         */
        const val CHOOSE_FROM_PHOTO_ALBUM = "chooseFromPhotoAlbum"
        const val PHOTO_ALBUM_CLICK = "photoAlbum_click"
        const val DO_NOT_SAVE_DRAFT = "donotSaveDraft"


        const val STUDENTS_PHOTO_CLICK = "studentsphoto_click"
        const val UPLOAD_PHOTO_CLICK = "uploadPhoto_click"
        const val SAVE_PHOTO_CLICK = "savePhoto_click"
        const val UPLOAD_FILE_LIST_PAGE_VIEW = "uploadFileListPage_view"
        const val UPLOAD_FILE_CHOOSE_FILE_CLICK = "uploadFileChooseFile_click"
        /**
         * UPLOAD_FILE_PREVIEW is the only member here ending in _preview.
         */
        const val UPLOAD_FILE_PREVIEW = "uploadFile_preview"
        const val DELETE_FILE_CLICK = "deleteFile_click" // 删除选中上传
        const val RENAME_CLICK = "rename_click" // 重命名
        const val SAVE_DRAFT_CLICK = "saveDraft_click"
        const val CONFIRM_TO_CHANGE_CLICK = "confirmToChange_click"

        // 标准 页面
        const val STANDARD_PAGE_VIEW = "standardPage_view"
        const val STANDARD_DESCRIPTION_VIEW = "standardDescription_view"
        const val STANDARD_SEARCH = "standard_search"
        /**
         * STANDARD_NODE_ADD and TAG_CUSTOM_ADD use _add, and STANDARD_PICKED_NODE_DELETE uses
         * _delete. By contrast, DELETE_DRAFT_CLICK and DELETE_FILE_CLICK end in _click.
         */
        const val STANDARD_NODE_ADD = "standardNode_add"
        const val STANDARD_PICKED_NODE_DELETE = "standardPickedNode_delete" // 选择的学习标准删除

        // 阅读 report
        const val READING_REPORT_CLICK = "readingReport_click"
        const val ASSESSMENT_REPORT_CLICK = "assessmentReport_click"

        // 绘本故事
        const val READING_STORY_BOOK_ADD_CLICK = "readingStoryBookAdd_click"
        const val READING_STORY_BOOK_DELETE_CLICK = "readingStoryBookDelete_click"
        const val READING_STORY_BOOK_RATING_CLICK = "readingStoryBookRating_click"
        const val READING_STORY_CREATE_PAGE_VIEW = "readingStoryCreatePage_view"




        // 新教师 - 引导操作
        const val SKIP_CLICK = "skip_click"
        const val TRAINING_CLICK = "training_click"

        // 点名
        const val ABSENCE_CLICK = "absence_click"
        const val ABSENCE_RECORDS_CLICK = "absenceRecords_click"
        const val ABSENT_CLICK = "absent_click"
        const val SEARCH_CLICK = "Search_click"


        // 上传时间
        const val STORY_UPLOAD_TIME = "storyUpload_time"
        /**
         * STORY_UPLOAD_TIME, just above, is the only member ending in _time. HAPPENED_TIME_VIEW
         * mentions time in its subject but ends in _view.
         */
        const val STORY_UPLOAD_CENTER_PAGE_VIEW = "storyUploadCenterPage_view"

        const val STORY_FEED_PAGE_VIEW = "storyFeedPage_view"


        const val CLASS_INFO_CLICK = "classinfo_click" // 班级信息


        /**
         * SEARCH_INPUT_BOX_CLICK holds two underscores ("Search_InputBox_click"). Splitting at the
         * first gives "Search", while splitting at the last gives "click", and
         * FAMILY_TRIP_INPUT_BOX_CLICK behaves the same way.
         */
        const val SEARCH_INPUT_BOX_CLICK = "Search_InputBox_click"

        // search 搜索
        const val STORY_SEARCH_PAGE_VIEW = "storySearchPage_view"


        /**
         * These are separate from VISIBLE_PAGE_VIEW at the top of Event. An endsWith check for
         * "visiblePage_view" fails on both, because their V is capital.
         */
        const val PARENT_VISIBLE_PAGE_VIEW = "parentVisiblePage_view" // 家长
        const val TEACHER_VISIBLE_PAGE_VIEW = "teacherVisiblePage_view" // 老师
        const val LOCATION_PAGE_VIEW = "locationPage_view"

        // 学生档案
        const val STUDENT_PROFILE_VIEW = "studentProfile_view"
        const val STUDENT_ATTENDANCE_VIEW = "studentAttendance_view"
        const val STUDENT_ATTENDANCE_HISTORY_VIEW = "studentAttendanceHistory_view"
        const val STUDENT_ANALYSIS_VIEW = "studentAnalysis_view"
        const val STUDENT_STORY_VIEW = "studentStory_view"
        const val TEACHER_PROFILE_VIEW = "teacherProfile_view"
        const val TEACHER_STORY_VIEW = "teacherStory_view"
        const val SYSTEM_MESSAGE_CLICK = "systemMessage_click"


        // 班级
        const val CLASS_ABSENCE_CLICK = "classAbsence_click"
        const val CLASS_ATTENDANCE_CLICK = "classAttendance_click"
        const val CLASS_STORY_CLICK = "classStory_click"
        const val CLASS_MANAGEMENT_CLICK = "classManagement_click"

        // purchase
        const val PURCHASE_HISTORY_CLICK = "purchaseHistory_click"

        const val CHANGE_PHONE_NUMBER_CLICK = "changePhoneNumber_click"

        // student detail
        const val PROFILE_MAGNET_CLICK = "profileMagnet_click"

        // me tab
        const val CALENDAR_CLICK = "calendar_click"
        const val SELECT_STUDENT_PAGE_VIEW = "selectStudentPage_view"
        const val SELECT_TEACHER_PAGE_VIEW = "selectTeacherPage_view"
        const val SELECT_LESSON_PAGE_VIEW = "selectLessonPage_view"
        const val SELECT_STUDENT_FILTER = "selectStudent_filter"

        // student detail
        const val MESSAGE_CLICK = "message_click"

        // select person page
        const val SELECT_PERSON_SELECT_ALL = "selectPerson_selectAll"
        //  取消 全选
        const val SELECT_PERSON_CANCEL_SELECT_ALL = "selectPerson_cancelSelectAll"
        /**
         * SELECT_PERSON_SELECT_ALL, SELECT_PERSON_CANCEL_SELECT_ALL and this member share the
         * "selectPerson_" prefix. Their suffixes, selectAll, cancelSelectAll and search, name the
         * action rather than click.
         */
        const val SELECT_PERSON_SEARCH = "selectPerson_search"

        /**
         * With SELECT_STUDENT_PAGE_VIEW, SELECT_TEACHER_PAGE_VIEW and SELECT_LESSON_PAGE_VIEW,
         * this makes four strings of the form select…Page_view.
         */
        const val SELECT_KID_PAGE_VIEW = "selectKidPage_view"
    }
}
