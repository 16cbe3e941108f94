/*
 * Holds the program's network addresses as string constants: a handful of base hosts, then nested
 * interfaces that group relative request paths by feature area. Every field is implicitly public,
 * static and final, and each nested interface is implicitly static, so values are read as
 * URL.Org.GET_USERS and so on, with no instance. Relative paths begin with a slash and carry no
 * host, so they form an address only once joined to a base host; some entries are already complete
 * addresses. Placeholders appear either as named {segments} or as positional %s slots, and each
 * must be filled before the text is usable.
 */
package com.altavio.constant;

public interface URL {

    /**
     * These are constant expressions, so Java copies their text into every class that reads them;
     * after editing one, each class that uses it must be recompiled or it keeps the old value.
     */
    String BASE_API = "https://api.school-portal.example";
    String BASE_SSO = "https://sso.school-portal.example";
    String BASE_BOS = "https://bos.school-portal.example";
    String BASE_SHARE = "https://share.school-portal.example";
    String BASE_DISCOVERY = "https://discovery.school-portal.example";
    String BASE_WEB_APP = "https://app.school-portal.example";
    /**
     * Unlike the other base hosts, this one ends with a slash; check that against the leading
     * slash of any path joined to it.
     */
    String BASE_STATISTICS = "https://analysis.school-portal.example/";

    //====  新的接口地址写在下面===
    //************ WEB主机地址 ************ //
    interface Web {
        /**
         * Each of these ends with a slash, so an id appended directly forms the last segment:
         * BOOK_DETAIL + "12" gives "/h/book/12".
         */
        String BOOK_DETAIL = "/h/book/";
        String ARTICLE_DETAIL = "/h/article/";
        String INTERESTING_DETAIL = "/h/activity/";
    }

    //************ 文件上传配置 ************ //
    interface File {
        String GET_FILES = "/api/v1/files";
        /**
         * FILE_UPLOAD extends GET_FILES by one segment; the /api/v1/files prefix is also shared by
         * Media and QINIU.
         */
        String FILE_UPLOAD = "/api/v1/files/upload/";
    }

    //************ 公共组件 ************ //
    //学校信息
    interface Org {
        //获取学生或老师或班主任信息
        String GET_EXTENDED_INFO = "/org/api/v1/school/member/extended_info/single/";
        /**
         * UserRelation and DELETE_USER_RELATIONS below both extend this path with a {relation_id}
         * segment.
         */
        String GET_USER_RELATIONS = "/org/api/v1/user_relation/";
        String GET_USERS = "/org/api/v1/user/";
        /**
         * The %s is a positional java.util.Formatter slot, not a named one:
         * String.format(GET_USER_AVATAR_BY_USER_ID, "42") returns "/org/api/v1/user/42/avatar/".
         */
        String GET_USER_AVATAR_BY_USER_ID = "/org/api/v1/user/%s/avatar/";
        
        /**
         * UPDATE_USER_CONFIG, UPLOAD_PROTOCOL_CONFIG and Guide.UPDATE_NEED_TEACHER_GUIDE hold the
         * same path, so editing one of them leaves the other two unchanged.
         */
        String UPDATE_USER_CONFIG = "/org/api/v1/user/my_config/";

        // 获取学校班级
        String GET_RELATE_CLASSED = "/org/api/v1/class/";
        // 获取班级学生
        String GET_CLASS_STUDNETS = "/org/api/v1/classes/students/";

        //获取用户信息
        String GET_MY_PROFILE = "/org/api/v1/user/my_profile/";
        /**
         * The placeholder is spelled {userId}; Account.PATHCH_USER_INFO has the same path shape
         * but names it {user_id}, and anything replacing placeholders by name has to match each
         * spelling exactly.
         */
        String UPDATE_USER_INFO = "/org/api/v1/user/{userId}/";

        /**
         * {role} is a whole path segment, so this one constant serves every role value substituted
         * into it.
         */
        String GET_INIT_DATA = "/org/api/v1/my_related_data/{role}/";

        String UPLOAD_PROTOCOL_CONFIG = "/org/api/v1/user/my_config/";

        String DELETE_USER_RELATIONS = "/org/api/v1/user_relation/{relation_id}/";

        //删除孩子
        String DELETE_CHILD = "/org/api/v1/user/{child_id}/delete_child/";

        // 通过班级名获取班级信息
        String GET_CLASS_EXIST_NAMES = "/org/api/v1/class/{class_id}/exist_names/";

        // 获取学校家长/孩子信息
        String GET_INIT_SCHOOL_DATA = "/org/api/v1/school/{schoolId}/members/";
        //新增孩子
        String ADD_CHILD = "/org/api/v1/user/create_child/";
        // 通过ids获取班级信息
        String GET_CLASSES_BY_IDS = "/org/api/v1/class/unpage/";
    }

    //************ login模块 ************ //
    interface Login {
        //登录
        String LOGIN = "/org/sso/signin/";
        //获验证码
        String GET_VERIFY_CODE = "/tie/api/v1/mobilephone/verification/";
        //绑定手机号
        String BIND_PHONE = "/org/sso/bind/phone/";
    }
    
    //************ School模块 ************ //
    interface School {
        //学校列表
        String GET_SCHOOL_LIST = "/org/api/v1/school/";

        //校区内职务角色
        String GET_SCHOOL_ROLE = "/org/api/v1/school/role/";

        //再次提交入学申请认证、退出学校
        String JOIN_SCHOOL_APPLICATION = "/org/api/v1/school/join_application/";

        //获取学校的配置参数
        String GET_SCHOOL_CONFIG = "/org/api/v1/school/{school_id}/config/";

        //家长申请认证学校
        String HANDLE_JOIN_SCHOOL = "/org/api/v1/school/join_application/{application_id}/status/";

        //教育机构退出指定学校
        String QUIT_SCHOOL = "/org/api/v1/school/{school_id}/quit/";

        String HANDLE_INVITATION_JOIN_CLASS = "/org/api/v1/invitation/class/user/{inv_class_user_id}/status/";

        //获取校区信息
        String GET_SCHOOL_DETAIL = "/org/api/v1/school/{school_id}/";

        // 撤销学校申请
        String DELETE_JOIN_SCHOOL_APPLYING = "/org/api/v1/school/join_application/by_school/";

        // 获取我的班级邀请
        String GET_MY_CLASS_INVITATION = "/org/api/v1/invitation/class/user/my/";

        // 体验校申请
        String APPLY_DEMO_SCHOOL = "https://app.school-portal.example/h/school-certification/application";

        //获取我的教育机构列表
        String GET_MY_SCHOOL = "/org/api/v1/my_schools/";

        //获取我的上次操作的教育机构
        String GET_MY_LAST_SCHOOL = "/org/api/v1/user/my_last_school/";

        //修改上次操作的教育机构
        String UPDATE_LAST_SCHOOL = "/org/api/v1/user/last_school/";
        /**
         * Same text as UPDATE_LAST_SCHOOL, so the two names resolve to one address.
         */
        String PATCH_LAST_SCHOOL = "/org/api/v1/user/last_school/";

        String GET_SCHOOL_MODULES = "/org/api/v1/school/{school_id}/my_actions/";

        //搜索校区
        String SEARCH_SCHOOL = "/schools/search/";
    }
    
    //************ 档案被搜索的 ************ //
    interface Archive {
        //获取一个孩子的档案
        String GET_ARCHIVE = "/white_book/v1/archives/users/{user_id}/concisely/";
        /**
         * Although it is grouped under Archive, STAFF_INFO sits under the /org/api/v1/school/
         * prefix like the School paths, not under /white_book/.
         */
        String STAFF_INFO = "/org/api/v1/school/{school_id}/staff-info/";
    }

    //************ 班级模块 ************ //
    interface Klass {
        //创建班级
        String POST_CREATE_CLASS = "/org/api/v1/class/";
        //退出班级
        String PUT_QUIT_CLASS = "/org/api/v1/class/{class_id}/quit/";
        //删除班级成员
        String DELETE_MEMBERS = "/org/api/v1/class/{class_id}/delete_members/";
        //转让班级
        String PUT_TRANSFER_CLASS = "/org/api/v1/class/{class_id}/transfer_creator/";
        //增加班级成员
        String POST_ADD_MEMBERS = "/org/api/v1/class/{class_id}/add_members/";

        //班级二维
        String POST_INVITE_QR_CODE = "/org/api/v1/invitation/class/";
        //编辑班级
        String PATCH_EDIT_CLASS = "/org/api/v1/class/{class_id}/";
    }

    //************ code 二维码 模块 ************ //
    interface Code {
        //登录
        String WEB_LOGIN = "/org/sso/login/qrcode/{code}/";
        //邀请二维码
        String GET_SCHOOL_INVITATION = "/attendance/api/v1/card/{code}/";

        //接受校区邀请，表单
        String ACCEPT_SCHOOL_INVITATION = "/org/api/v1/invitation/school/";
        //申请加入班级 和下面 的绑定孩子 不同
        String ACCPET_CLASS_INVITATION = "/org/api/v1/invitation/class/accept/";
        /**
         * GET_CLASS_INVITATION holds the same path as Klass.POST_INVITE_QR_CODE, and
         * GET_INVITE_CODE_INFO below equals Invite.GET_INVITE_CODE.
         */
        String GET_CLASS_INVITATION = "/org/api/v1/invitation/class/";
        //获取邀请二维码的信息
        String GET_INVITE_CODE_INFO = "/org/api/v1/invitation/kith/";
        /**
         * This is the only path in the file under the /kii/ prefix.
         */
        String VERIFY_INVITE_CODE  = "/kii/api/v1/invite_code/verify/";

        //通过二维码去绑定孩子
        String GET_MY_PICK_UP_CHILDREN="/attendance/api/v1/dailystate/pickup_children_status/";
        String GET_TEACHER_CHECK_CODE="/attendance/api/v1/school/{school_id}/card/";

    }

    //************ Invite 模块 ************ //
    interface Invite {
        //申请绑定孩子 和上面 的申请加入班级 不同
        String FOLLOW_CHILDREN_WITH_CODE = "/org/api/v1/invitation/kith/code/";
        //获取孩子绑定邀请码
        String GET_INVITE_CODE = "/org/api/v1/invitation/kith/";
    }

    //************ 消息模块 ************ //
    interface Message {
        /**
         * GET_ALL_UNREAD and CLEAR_SUMMARY_UNREAD each add one segment to the summary path held
         * here.
         */
        String GET_MESSAGE_LIST = "/notification/api/v1/summary/";
        String GET_ALL_UNREAD = "/notification/api/v1/summary/unread_count/";
        //清空汇总未读
        String CLEAR_SUMMARY_UNREAD = "/notification/api/v1/summary/clear/";
        //清空成绩条未读
        String PUT_CLEAR_REPORT_UNREAD = "/notification/api/v1/notification/{notification_id}/set_read/";

        /**
         * It starts with /v2/ and has no service prefix;
         * Notification.GET_NOTIFICATION_COUNT_WITH_TEACHER has the same tail without /v2, so the
         * two are different addresses.
         */
        String GET_TEACHER_ALL_NOTIFICATION_UNREAD = "/v2/teachers/notifications/count/";

    }

    //************ 检查码 模块 ************ //
    interface CheckCode {
        /**
         * This is the card collection path; Code.GET_SCHOOL_INVITATION appends a {code} segment to
         * it.
         */
        String CREATE_CARD = "/attendance/api/v1/card/";
        /**
         * It shares its name with Code.GET_MY_PICK_UP_CHILDREN but not its path, so the enclosing
         * interface name must be written to select the right one.
         */
        String GET_MY_PICK_UP_CHILDREN = "/org/api/v1/user/my_pickup_children/";
        //家长扫码提醒老师接孩子
        String POST_PARENT_PICK_UP_CHECKIN = "/attendance/api/v1/dailystate/parent_pickup_checkin/";
    }

    interface App {
        /**
         * GET_TEACHER_MAIN_APPS extends this path with a teacher segment.
         */
        String GET_MY_APPS = "/bop/v1/features/main/";
        //老师滑动列表的应用
        String GET_TEACHER_MAIN_APPS = "/bop/v1/features/main/teacher/";
        //获取有关孩子所在校区班级信息
        String GET_CHILDREN_CLASS_INFO = "/org/api/v1/my-children/classes/";
    }

    interface Protocol {
        /**
         * These are complete addresses on the SSO host, written out in full rather than built from
         * BASE_SSO, so editing BASE_SSO does not change them.
         */
        String WEB_PROTOCOL = "https://sso.school-portal.example/newpolicy.html";
        String WEB_PRIVACY_PROTOCOL = "https://sso.school-portal.example/agreements/PA.html";
        String WEB_SERVICE_PROTOCOL = "https://sso.school-portal.example/agreements/SA.html";
    }

    interface Media {
        /**
         * {bos_id} is the only placeholder; the path sits under the same files prefix as File.
         */
        String GET_EXTRA_BY_BOS_ID = "/api/v1/files/{bos_id}/attrs/";
    }

    interface Analysis {
        String GET_ANALYSIS_DATA = "/reporthub/v1/reports/";
        String GET_READ_BOOK_REPORT_LIST = "/reporthub/v1/reports/read_report/";
        /**
         * These are full addresses with the host written out instead of built from BASE_WEB_APP,
         * so they are used as is and do not follow edits to it. WEB_STUDENT_ANALYSIS yields the
         * same text as Campus.WEB_ATTENDANCE.
         */
        String WEB_STUDENT_ANALYSIS = "https://app.school-portal.example/h/analysis-checkinout/%s/";
        String WEB_CLASS_ANALYSIS = "https://app.school-portal.example/h/analysis-checkinout/classes/";
        /**
         * One %s slot: String.format(WEB_DATA_ANALYSIS, "7") ends in /h/analysis-child/7/.
         */
        String WEB_DATA_ANALYSIS = "https://app.school-portal.example/h/analysis-child/%s/";

        /**
         * type { '1': 'general_report', '2': 'ability_report', '3': 'strength_report', '4': 'content_report', '5': 'end_report' }
         */
        String WEB_TRIAL_LESSON_REPORT = "https://app.school-portal.example/h/trialLesson/report/%s/%s/";

        //minePage > 数据分析 > 重数 > 日常生活评价量表
        String WEB_COMMON_REPORT = "https://app.school-portal.example/h/report/%s/";

        //minePage > 数据分析 > 申请校区入口
        String WEB_CREATE_SCHOOL = "https://app.school-portal.example/h/open-school?ADTAG=lsapp";

        //minePage > 数据分析 > 帮助反馈
        String WEB_SCHOOL_GUIDE = "https://app.school-portal.example/school_guide/";
    }

    /**
     * Entries here use two prefix orders, /v1/curriculum/ and /curriculum/v1/; the order is part
     * of the address, so the two are not interchangeable.
     */
    interface Lesson {
        //老师查询课程
        String GET_TEACHER_LESSONS = "/v1/curriculum/lessons/today/";
        //课程总表
        String GET_LESSONS = "/curriculum/v1/lessons/";
        //课程详情
        String GET_LESSON_DETAIL = "/v1/curriculum/lessons/{lesson_id}/";

        /**
         * Same text as Campus.WEB_SCHEDULE, which is built from BASE_WEB_APP, while this one is
         * written out in full.
         */
        String WEB_SELECT_LESSON = "https://app.school-portal.example/h/timetable/";
        //查看课程剩余时长
        String GET_LESSON_RESIDUE_HOURS = "/curriculum/v1/purchase/balance/";
        //查看课程冻结的课时
        String GET_LESSON_RESIDUE_HOURS_RECORDS = "/curriculum/v1/booking/";
        //查看课程订单记录
        String GET_LESSON_ORDER_RECORDS = "/curriculum/v1/purchase/guardian/";
        //选课可以选的课
        String GET_STUDENT_CAN_BOOK_LESSONS = "/curriculum/v1/curriculum/student/";
    }

    /**
     * Most paths here are scoped by {school_id}; GET_KNOWLEDGE_ROOT_LIST, the tree ancestor path
     * and the /remembrall/ entries take none. GET_ABILITY_BIND_PRE_LIST and POST_ABILITY_LIST are
     * the same path.
     */
    interface Ability {

        /**
         * 获取所有能力键树
         */
        String GET_ABILITY_ALL_LIST = "/knowledge/v1/schools/{school_id}/full/";
        /**
         * 获取所有配置学校
         */
        String GET_KNOWLEDGE_ROOT_LIST = "/knowledge/v1/schools/";
        /**
         * 获取一个能力键树
         */
        String GET_ABILITY_TREE = "/knowledge/v1/schools/{school_id}/knowledge/{knowledge_id}/";
        /**
         * 获取一个的单个键的能力键
         */
        String GET_KNOWLEDGE_ABILITY_LIST = "/knowledge/v1/schools/{school_id}/knowledge/{knowledge_id}/in_behavior/";
        /**
         * 获取已绑定能力键
         */
        String GET_ABILITY_BIND_PRE_LIST = "/remembrall/v1/records/{record_id}/knowledges/";
        /**
         * 已绑定能力键列表
         */
        String GET_ABILITY_BIND_LIST = "/knowledge/v1/tree/node/ancestor/";
        /**
         * 能力键列表，用来绑定，未绑定时获取填充;已绑定时编辑
         */
        String POST_ABILITY_LIST = "/remembrall/v1/records/{record_id}/knowledges/";
        /**
         * 三维度
         */
        String GET_ABILITY_STANDARD = "/knowledge/v1/schools/{school_id}/knowledge/names/";

        /**
         * 三维度的多级选择中的根节点
         */
        String GET_KNOWLEDGE_ROOT_ABILITY_NAME_LIST = "/knowledge/v1/schools/{school_id}/lite/main/";
        /**
         * 推荐的三维度
         */
        String GET_RECOMMEND_ABILITY_LIST = "/knowledge/v1/schools/{school_id}/recommend/";
        /**
         * 智能推荐的能力项目
         */
        String GET_RECOMMEND_ROOT_ABILITY_LIST = "/remembrall/v1/records/recommend-knowledges/";
        /**
         * 搜索能力项目
         */
        String GET_SEARCH_KNOWLEDGE="/knowledge/v1/schools/{school_id}/nodes/";
        /**
         * 获取熟练度
         */
        String GET_PROFICIENCY_LEVELS = "/knowledge/v1/schools/{school_id}/knowledge/proficiency-levels/";
    }

    interface Campus {
        /**
         * GET_CAMPUS_CONFIG, GET_SCHOOL_LESSON_INFO and GET_SCHOOL_FESTIVAL need {school_id};
         * GET_SCHOOL_CALENDAR uses the timetable prefix and takes no placeholder.
         */
        String GET_CAMPUS_CONFIG = "/org/api/v1/school/{school_id}/features/";
        //补课专用
        String GET_SCHOOL_LESSON_INFO = "/org/api/v1/school/{school_id}/time/";
        String GET_SCHOOL_CALENDAR = "/timetable/api/v1/lesson/view/";
        String GET_SCHOOL_FESTIVAL = "/org/api/v1/school/{school_id}/festivals/";
        //************ web app 配置 ***********//
        String WEB_CALENDAR = BASE_WEB_APP + "/h/sprint29-placeholder/schoolSchedule/";
        /**
         * The WEB_ entries join BASE_WEB_APP and a path. A concatenation of constants is still a
         * compile-time constant, and these follow edits to BASE_WEB_APP. WEB_ATTENDANCE,
         * WEB_ASSESSMENT and WEB_RESERVE_CLASS_DETAIL each carry one %s slot.
         */
        String WEB_ATTENDANCE =BASE_WEB_APP + "/h/analysis-checkinout/%s/";
        /**
         * This already carries a query string, so any further parameter has to be joined with &
         * rather than ?; its page path equals WEB_SCHEDULE.
         */
        String WEB_RESERVATION = BASE_WEB_APP+ "/h/timetable/?mode=booking";
        String WEB_SCHEDULE = BASE_WEB_APP+ "/h/timetable/";
        String WEB_RECIPE = BASE_WEB_APP+"/h/cookbook/";
        String WEB_ASSESSMENT = BASE_WEB_APP+"/h/assessmentReport/%s/";
        /**
         * String.format(WEB_RESERVE_CLASS_DETAIL, "5") gives the web app host followed by
         * /h/timetable/lesson/5/.
         */
        String WEB_RESERVE_CLASS_DETAIL = BASE_WEB_APP+"/h/timetable/lesson/%s/";
    }

    interface Book {
        //查询所有的书
        String SEARCH_ALL_BOOK = "/reading/api/v1/book/";
        /**
         * {isbn} fills the single segment between /isbn/ and the trailing slash.
         */
        String GET_BOOK_DETAIL_BY_ISBN = "/reading/api/v1/book/isbn/{isbn}/";
        //        让用户书架的书打个勾
        String SEARCH_BOOK_BOOKSHELF = "/reading/api/v1/book/bookshelf/";
        //用户的书架
        String GET_BOOK_SHELVES = "/reading/api/v1/bookshelf/";
        /**
         * BULK_ADD_TO_BOOKSHELF and REMOVE_BOOKSHELF are the same path, so the address alone does
         * not tell the two apart.
         */
        String BULK_ADD_TO_BOOKSHELF = "/reading/api/v1/bookshelf/book/";
        String REMOVE_BOOKSHELF = "/reading/api/v1/bookshelf/book/";
        //借阅写记录
        String CREATE_BOOK_RECORD = "/reading/api/v1/read_log/record/";
        //评论该书
        String CREATE_BOOK_COMMENT = "/reading/api/v1/book/{book_id}/rate/";
    }

    /**
     * The id placeholder is named differently in CREATE_INTERESTING_COMMENT ({interesting_id}) and
     * DELETE_WANT_TO_GO_INTERESTING ({id}).
     */
    interface Interesting {
        //进行中或已结束的活动
        String GET_PUBLISHED_INTERESTING_LIST = "/discovery/api/v1/event/";

        //受邀 想去 去过
        String GET_INTERESTING_LIST_BY_STATUS = "/discovery/api/v1/event/mine/";

        //获取活动可以开通的城市
        String GET_INTERESTING_OPENED_CITIES = "/discovery/api/v1/city/";

        //点评
        String CREATE_INTERESTING_COMMENT = "/discovery/api/v1/event/{interesting_id}/rate/";

        //DELETE 不想去了（之前是想去）
        String DELETE_WANT_TO_GO_INTERESTING = "/discovery/api/v1/event/{id}/wish/";
    }

    interface Article {
        /**
         * Shares the /discovery/api/v1/ prefix with Interesting.
         */
        String GET_ARTICLE_RECOMMEND = "/discovery/api/v1/article/";
    }

    /**
     * GET_LETTERS_BY_CONVERSATION_ID and CREATE_LETTER share a path, as do
     * GET_UNREAD_LETTER_COUNTS and GET_ALL_LETTER_UNREAD_COUNT. Some conversation paths need three
     * placeholders, as in QUIT_CONVERSATION with conversation id, user id and role.
     */
    interface Letter {
        //我的/班级 会话列表
        String GET_MY_CONVERSATION_LIST = "/sonorus/v1/conversation/mine/";
        //获取信件id，为了下面获取书信做的
        String GET_CONVERSATION_DETAIL_BY_USER = "/sonorus/v1/conversation/class/{class_id}/student/{student_id}/role/{role}/";
        //会话详情信息
        String GET_CONVERSATION_DETAIL = "/sonorus/v1/conversation/{conversation_id}/role/{role}/";
        //获取信息的列表
        String GET_LETTERS_BY_CONVERSATION_ID = "/sonorus/v1/conversation/{conversation_id}/letter/";
        //获取信件未读数
        String GET_UNREAD_LETTER_COUNTS = "/sonorus/v1/conversation/unread_letters_count/";
        //创建信件
        String CREATE_LETTER = "/sonorus/v1/conversation/{conversation_id}/letter/";
        //确认已读
        String SET_LETTER_READ = "/sonorus/v1/letter/set_read/";
        //删除此次会话
        String DELETE_CONVERSATION = "/sonorus/v1/conversation/{conversation_id}/mine/";
        //获取所有的信件未读条数
        String GET_ALL_LETTER_UNREAD_COUNT = "/sonorus/v1/conversation/unread_letters_count/";

        //移出成员
        String QUIT_CONVERSATION = "/sonorus/v1/conversation/{conversation_id}/member/{user_id}/role/{role}/";
        //添加成员
        String ADD_SINGLE_MEMBER = "/sonorus/v1/conversation/{conversation_id}/member/";
    }

    interface BULLETIN {
        /**
         * CREATE_BULLETIN and GET_TEMPLATES use /bulletin/api/v1/, while GET_LIST and
         * GET_DETAIL_BY_ID use /v1/bulletin/; the prefixes are not interchangeable.
         */
        String CREATE_BULLETIN = "/bulletin/api/v1/bulletin/";
        String GET_TEMPLATES = "/bulletin/api/v1/bulletin/template/";
        String GET_LIST = "/v1/bulletin/";
        String GET_DETAIL_BY_ID = "/v1/bulletin/{bulletin_id}/";
    }

    interface TRANSLATE {
        String TRANSLATE_TEXT = "/rosetta/api/v1/translation/";
    }

    //************ 老日夜 ************ //
    interface Absence {
        /**
         * GET_PARENT_ABSENCE_HISTORY and CREATE_ABSENCE are the same path. HANDLE_ABSENCES and
         * CANCEL_ABSENCE have the same shape but name their placeholder {absent_id} and
         * {absence_id}.
         */
        String GET_PARENT_ABSENCE_HISTORY = "/attendance/api/v1/absence/";
        //学生创建请假条
        String CREATE_ABSENCE = "/attendance/api/v1/absence/";
        //查询请假条
        String GET_ABSENCES = "/v1/attendance/absence/";
        //更新请假条
        String GET_ABSENCES_BY_ID = "/v1/attendance/absence/{absence_id}/";
        //处理请假条
        String HANDLE_ABSENCES = "/attendance/api/v1/absence/{absent_id}/status/";
        //查询学生可以请几天假
        String GET_ABSENCE_DURATION = "/attendance/api/v1/absence/duration/";
        //取消请假
        String CANCEL_ABSENCE = "/attendance/api/v1/absence/{absence_id}/status/";

    }

    interface ATTENDANCE {
        /**
         * Only GET_ATTENDANCE_CLASSES needs {school_id}; GET_TODAY_ATTENDANCE is the only path
         * here on the v2 attendance prefix.
         */
        String GET_ATTENDANCE_CLASSES = "/org/api/v1/school/{school_id}/attendance/classes/";
        String GET_TODAY_ATTENDANCE = "/attendance/api/v2/dailystate/today/";
        /**
         * SIGN_IN and SIGN_OUT differ only in their last segment, card_checkin versus
         * card_checkout.
         */
        String SIGN_IN = "/attendance/api/v1/dailystate/card_checkin/";
        String SIGN_OUT = "/attendance/api/v1/dailystate/card_checkout/";
        //查询未到学生
        String GET_UNARRIVED_SCHOOL_STUDENTS = "/attendance/api/v1/dailystate/miss_school_students/";
        //老师或家长确认确认自家孩子已离校
        String CONFIRM_CHILD_LEFT_SCHOOL = "/attendance/api/v1/dailystate/confirm_parent_pickup/";
        //是否需要签到签退
        String GET_LESSON_ATTENDANCE = "/attendance/api/v1/dailystate/students/";
        String MISS_CHECK_CLASSES = "/attendance/api/v1/dailystate/miss_check_classes/";
        String MISS = "/attendance/api/v1/dailystate/miss/";
        /**
         * MISS_CHECK sits under dailystate/users/actions/, one level deeper than MISS.
         */
        String MISS_CHECK = "/attendance/api/v1/dailystate/users/actions/miss_check/";

    }

    /**
     * SEARCH and GET_SEARCH_ORIGINAL_DATA use the v2 search prefix; SEARCH_PERSON sits under the
     * org school prefix and needs {school_id}.
     */
    interface SEARCH {
        //执行搜索任务
        String SEARCH = "/search/api/v2/search/";
        //搜索我的学校人员
        String SEARCH_PERSON = "/org/api/v1/school/{school_id}/users/lite/";
        //获取搜索原始资源数据
        String GET_SEARCH_ORIGINAL_DATA = "/search/api/v2/original/";
    }

    interface QINIU {
        /**
         * Token path under the same files prefix as File and Media.
         */
        String GET_TOKEN = "/api/v1/files/qiniu/token/";
    }

    interface TAG {
        /**
         * BULK_CREATE_TAG extends GET_TAG by one segment.
         */
        String BULK_CREATE_TAG = "/tag/api/v1/tag/bulk_create/";
        String GET_TAG = "/tag/api/v1/tag/";
    }

    interface Device {
        /**
         * GET_DEVICE uses /device/api/v1/device/, the info and offline paths use
         * /device/api/v1/user_device/, and PUSH_DEVICE sits under a separate /push/ prefix.
         */
        String GET_DEVICE = "/device/api/v1/device/";

        String GET_DEVICE_INFO = "/device/api/v1/user_device/check_device_active/";

        String OFFLINE_DEVICE = "/device/api/v1/user_device/offline/";

        String PUSH_DEVICE = "/push/api/v1/jpush_device/";
    }

    interface Notification {
        /**
         * Notification paths mix prefixes: /v3/notification/ for the list, /notification/api/v1/
         * for counts and targets, the attendance prefix for pending absences, and a bare
         * /teachers/ path.
         */
        String GET_NOTIFICATIONS = "/v3/notification/";

        String GET_NOTIFICATIONS_COUNT = "/notification/api/v1/notification/count/";

        /**
         * The ?unread=true query is part of the constant, so the flag cannot vary without editing
         * it, and any further parameter needs &.
         */
        String CLEAR_UNREAD_NOTIFICATION = "/notification/api/v1/notification/clear/?unread=true";

        String GET_NOTIFICATION_TARGET_DATA = "/notification/api/v1/notification/target/";

        /**
         * Although it is listed with notifications, this count sits under the attendance absence
         * prefix shared with Absence.
         */
        String UN_HANDLE_ABSENTS_COUNT = "/attendance/api/v1/absence/pending_count/";

        String GET_NOTIFICATION_COUNT_WITH_TEACHER = "/teachers/notifications/count/";

    }

    /**
     * 地理
     */
    interface Geo {
        /**
         * All three geo paths share /geo/api/v1/ and take no placeholders.
         */
        String GET_GEO = "/geo/api/v1/search_around/";

        String GET_GEO_BY_TEXT = "/geo/api/v1/search_by_text/";

        String RECOGNISE_GEO = "/geo/api/v1/regeo/";
    }

    interface Rating {
        String SUBMIT_RATING = "/hurray/api/v1/rating/";
    }

    interface Gallery {

        /**
         * GET_PHOTO has no /api/v2 segment, unlike the other gallery photo paths.
         */
        String GET_PHOTO = "/gallery/photo/";

        String GET_PHOTO_UPLOAD_BY_ME = "/gallery/api/v2/photo/uploaded_by_me/";

        String GET_PHOTO_GUARDIANED_BY_ME = "/gallery/api/v2/photo/guardianed_by_me/";

        /**
         * The delete paths below all start from /gallery/api/v2/photo/{photo_id}/; the per-user
         * one adds user/{user_id}/ and the multi-user one adds users/.
         */
        String BULK_CREATE_PHOTO = "/gallery/api/v2/photo/bulk_create/";

        //删除图在相册中（家长）
        String DELETE_GALLERY = "/gallery/api/v2/photo/{photo_id}/user/{user_id}/";

        //批量删除相册 (父母)
        String DELETE_GALLERY_BY_MULTI_USERS = "/gallery/api/v2/photo/{photo_id}/users/";

        //（老师）
        String DELETE_PHOTO = "/gallery/api/v2/photo/{photo_id}/";
    }

    interface UserRelation {
        /**
         * UPDATE_USER_RELATION_ROLE extends UPDATE_USER_RELATION by a role segment, and both need
         * {relation_id}; the guardian path is keyed by {child_id} instead.
         */
        String UPDATE_USER_RELATION_ROLE = "/org/api/v1/user_relation/{relation_id}/role/";

        String UPDATE_USER_RELATION = "/org/api/v1/user_relation/{relation_id}/";

        String UPDATE_USER_RELATION_AS_GUARDIAN = "/org/api/v1/user/{child_id}/guardian/";
    }

    interface Guide {
        /**
         * Same path as Org.UPDATE_USER_CONFIG and Org.UPLOAD_PROTOCOL_CONFIG.
         */
        String UPDATE_NEED_TEACHER_GUIDE = "/org/api/v1/user/my_config/";
    }

    interface Semester {
        /**
         * POST_CREATE_SEMESTER takes no placeholder; each of the other three needs exactly one id.
         */
        String GET_SEMESTER_TODAY_STATUS = "/org/api/v1/school/{school_id}/semester/today/status/";

        String GET_SEMESTER_RECENTT = "/org/api/v1//school/{school_Id}/semester/recent/";

        String POST_CREATE_SEMESTER = "/org/api/v1/semester/";

        String UPDATE_SEMESTER = "/org/api/v1/semester/{semester_id}/";
    }

    interface Account {
        String POST_MAGNET_QRCODE = "/org/sso/login/magnet/qrcode/";

        String CREATE_CHANGE_PHONE_CREDENTIAL = "/org/api/v1/user/phone_credential/";

        String PUT_CHANGE_PHONE_CREDENTIAL = "/org/api/v1/user/phone_credential/{credential_id}/";

        /**
         * DELETE_UNBIND is GET_BIND plus a {bind_id} segment.
         */
        String DELETE_UNBIND = "/org/api/v1/bind/{bind_id}/";

        String GET_BIND = "/org/api/v1/bind/";

        /**
         * POST_SSO_BIND is the parent path of Login.BIND_PHONE.
         */
        String POST_SSO_BIND = "/org/sso/bind/";

        String PATHCH_USER_INFO = "/org/api/v1/user/{user_id}/";
    }

    interface DraftBox {
        /**
         * GET_DRAFT_BOX_LIST, POST_CREATE_DRAFT and DELETE_DRAFT are one path; only
         * PUT_UPDATE_DRAFT adds an id segment, {draft_box_id}.
         */
        String GET_DRAFT_BOX_LIST = "/remembrall/v1/draft-box/";

        String GET_DRAFT_BOX_COUNT = "/remembrall/v1/draft-box/count/";

        String POST_CREATE_DRAFT = "/remembrall/v1/draft-box/";

        String PUT_UPDATE_DRAFT = "/remembrall/v1/draft-box/{draft_box_id}/";

        String DELETE_DRAFT = "/remembrall/v1/draft-box/";
    }

    interface SchoolAlbum {
        /**
         * UPDATE_ALBUM takes an {id} segment, while the bulk create and bulk delete paths use
         * fixed action segments and no placeholder.
         */
        String GET_ALBUM_LIST = "/gallery/api/v1/campus_album/";

        String BULK_CREATE_ALBUM = "/gallery/api/v1/campus_album/bulk_create/";

        String UPDATE_ALBUM = "/gallery/api/v1/campus_album/{id}/";

        String DELETE_ALBUM = "/gallery/api/v1/campus_album/bulk_delete/";
    }

    interface Report {
        /**
         * {report_id} extends Analysis.GET_ANALYSIS_DATA by one segment.
         */
        String GET_REPORT = "/reporthub/v1/reports/{report_id}/";
    }

    interface Others {
        /**
         * A complete external address that is not joined to any base host.
         */
        String RECORD_PERMISSION_TIPS = "https://www.yuque.com/docs/share/3058724e-5614-448b-b68b-81e2ea4bff6b";
    }

    interface NewRecord {
        String POST_CREATE_NEW_RECORD = "/remembrall/v1/records/";

        /**
         * Same path as Timeline.DELETE_RECORD; both extend POST_CREATE_NEW_RECORD with
         * {record_id}.
         */
        String POST_NEW_RECORD_CONTENT_TEXT = "/remembrall/v1/records/{record_id}/";
    }

    interface NewRecordTemplate {
        /**
         * Templates are reached by school through {school_id}, through the parent path with no id,
         * or one at a time through {template_id}.
         */
        String GET_NEW_RECORD_TEMPLATE = "/turner/v1/templates/school/{school_id}/";

        String GET_PARENT_TEMPLATE = "/turner/v1/templates/parent/";

        String GET_TEMPLETE_BY_ID = "/turner/v1/templates/{template_id}/";
    }

    interface Timeline {
        String GET_TEACHER_TIMELINE = "/turner/v1/timelines/teacher/";

        String GET_PARENT_TIMELINE = "/turner/v1/timelines/parent/";

        String GET_TOP_RATED_TIMELINE = "/turner/v1/timelines/teacher/top_rated/";

        String GET_CHILD_NEW_STORY = "/turner/v1/timelines/parent/count/";

        /**
         * {role} is a path segment shared by the comment and like paths; DELETE_COMMENT also needs
         * {comment_id}.
         */
        String POST_COMMENT = "/turner/v1/timelines/{role}/comment/";

        String DELETE_COMMENT = "/turner/v1/timelines/{role}/comment/{comment_id}/";

        String POST_LIKE = "/turner/v1/timelines/{role}/like/";

        String POST_READ = "/turner/v1/timelines/read/";

        /**
         * DELETE_RECORD and GET_READ_LOG sit under the /remembrall/ and /reading/ prefixes even
         * though they are grouped with the timelines.
         */
        String DELETE_RECORD = "/remembrall/v1/records/{record_id}/";

        String GET_READ_LOG = "/reading/api/v1/readlogs/daily/{daily_read_log_id}/";

        /**
         * The query string is part of the constant, so the tag list name is fixed here.
         */
        String GET_INIT_PARENT_TAGS = "/tag/api/v1/named_tag_list/tags/?name=behavior_recommend";

        String GET_INIT_TEACHER_TAGS = "/feed/recommend_tags/";

        /**
         * GET_TOP_TIMELINE, POST_TOP and DELETE_TOP are one path under /ascendio/v1/tops/.
         */
        String GET_TOP_TIMELINE = "/ascendio/v1/tops/";

        String POST_TOP = "/ascendio/v1/tops/";

        String DELETE_TOP = "/ascendio/v1/tops/";
    }
}
