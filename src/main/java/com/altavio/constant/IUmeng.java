/*
 * Declares a fixed catalogue of string keys as interface constants: three top-level values, plus
 * an empty Common group, a Parent group and a Teacher group nested inside IUmeng. Nothing here
 * runs, holds state or needs a call order; callers read the values through qualified names such as
 * IUmeng.Parent.PAR_COPY. Every Parent value starts with par and every Teacher value starts with
 * tea, and both groups mix camelCase and snake_case values. Each field is a compile-time constant,
 * so Java copies its value into every class that reads it, and a changed value only reaches
 * callers that are recompiled.
 */
package com.altavio.constant;

/**
 * Every field declared in an interface is implicitly public, static and final, whether or not the
 * modifiers are written, so the values cannot be reassigned at run time and the interface never
 * needs an instance.
 */
public interface IUmeng {
    /**
     * The value is all lowercase with no prefix, so it cannot collide with any Parent or Teacher
     * value, which all begin with par or tea.
     */
    String Umeng = "umeng";
    /**
     * Gallery and Record both begin with an underscore, so putting one after a key builds a longer
     * key with a visible separator; for example, PAR_COPY + Gallery gives parCopy_Gallery.
     */
    String Gallery = "_Gallery";
    String Record = "_Record";

    /**
     * An interface nested in another interface is implicitly public and static, so Common needs no
     * enclosing instance; it declares no members, so IUmeng.Common.anything does not compile.
     */
    interface Common {

    }

    /**
     * All values here begin with par, so a Parent key stays distinct from any Teacher key even
     * where the rest of the text is the same, as with parCopy and teaCopy.
     */
    interface Parent {

        /**
         * 文字原稿，翻译，小视频，图片点击，复制
         */
        String PAR_COPY = "parCopy";
        /**
         * These short camelCase keys have exact Teacher counterparts at the same positions, with
         * tea in place of par, so a change to one side usually needs the matching change on the
         * other.
         */
        String PAR_TRANSLATE = "parTranslate";
        String PAR_TEXT_ORIGINAL = "parTextOriginal";
        String PAR_VIDEO_SHOT = "parVideoShot";
        String PAR_MEDIA_SELECTOR = "parMediaSelector";
        String PAR_MEIDA_ITEM = "parMeidaItem";
        /**
         * The value reads parImageCamera, not the constant's name, so a search for the text that
         * is sent must use the value rather than PAR_MAIN_ITEM_CAMERA.
         */
        String PAR_MAIN_ITEM_CAMERA = "parImageCamera";

        /**
         * This block switches to snake_case values that begin with parent_main_; a caller
         * comparing keys must use the exact string, because parent_main_follow_child and
         * parentMainFollowChild would not match.
         */
        String PARENT_MAIN_FOLLOWED_KIDS = "parent_main_followed_kids";
        String PARENT_MAIN_CHANGE_HEAD_IMAGE_SUCCESS = "parent_main_change_head_image_success";
        String PARENT_MAIN_FOLLOW_CHILD = "parent_main_follow_child";
        String PARENT_MAIN_CHANGE_HEAD_IMAGE = "parent_main_change_head_image";
        String PARENT_MAIN_INVITE_GUARDIAN = "parent_main_invite_guardian";
        String PARENT_MAIN_INVITE_RELATION = "parent_main_invite_relation";


        /**
         * The explicit public static final modifiers from here on change nothing, because the
         * fields above without them already get the same modifiers.
         */
        public static final String PAR_MAIN_STATISTICS = "parMainStatistics";

        /* 查看图片列表 */
        public static final String PAR_MAIN_DISCOVER = "parMainDiscover";

        /* 评论图片 */
        public static final String PAR_MAIN_COMMENT = "parMainComment";
        /**
         * The reply key is separate from the comment key above it, so commenting on an image and
         * replying to a comment produce different strings.
         */
        public static final String PAR_MAIN_REPLY_COMMENT = "parMainReplyComment";

        /* 评分图片 */
        public static final String PAR_MAIN_RATING = "parMainRating";

        /* 孩子管理 */
        public static final String PAR_MAIN_CHILD_DETAIL = "parMainChildDetail";
        /* 修改孩子头像 */
        public static final String PAR_MAIN_CHILD_AVATAR = "parMainChildAvatar";
        /* 添加孩子详细日志 */
        public static final String PAR_MAIN_CREATE_NOTE = "parMainCreateNote";
        /* 更新孩子详细日志 */
        public static final String PAR_MAIN_UPDATE_NOTE = "parMainUpdateNote";
        /* 删除孩子日志 */
        public static final String PAR_MAIN_DELETE_DATE = "parMainDeleteNote";
        /* 分享 */
        public static final String PAR_MAIN_SHARE = "parMainShare";
        /* 扫描 */
        public static final String PAR_MAIN_SCAN = "parMainScan";

        /**
         * Each step of adding a story has its own key, and the three time keys (current time, date
         * time, choose time) are distinct values.
         */
        public static final String PAR_ADD_STORY_LOCATION = "parAddStoryLocation";
        public static final String PAR_ADD_STORY_TAG = "parAddStoryTag";
        public static final String PAR_ADD_STORY_PERMISSION = "parAddStoryPermission";
        public static final String PAR_ADD_STORY_INPUT = "parAddStoryInput";
        public static final String PAR_ADD_STORY_CURRENT_TIME = "parAddStoryCurrentTime";
        public static final String PAR_ADD_STORY_DATE_TIME = "parAddStoryDateTime";
        public static final String PAR_ADD_STORY_CHOOSE_TIME = "parAddStoryChooseTime";
        public static final String PAR_CHOOSE_TAG_SEARCH = "parChooseTagSearch";
        public static final String PAR_CHOOSE_RECOMMEND_TAGS = "parChooseRecommendTags";
        public static final String PAR_CHOOSE_CUSTOM_TAG = "parChooseCustomTag";
        public static final String PAR_CHOOSE_STORY_MEDIA_PREVIEW = "parChooseStoryMediaPreview";
        /**
         * The value ends in an underscore, unlike most keys, so text put after it joins the key
         * directly; appending 1 gives parChooseStoryMediaOriginPhoto_1.
         */
        public static final String PAR_CHOOSE_STORY_MEDIA_ORIGIN_PHOTO_ =
            "parChooseStoryMediaOriginPhoto_";

        /* 宝贝记录选择孩子 */
        public static final String PAR_CHILDREN_CHOOSE_COFIRM = "parChildrenChooseConfirm";

        /* 宝贝记录 */
        public static final String PAR_MAIN_ADD_GALLERY = "parMainAddGallery";

        public static final String PAR_ADD_GALLERY_PREVIEW = "parAddGalleryPreview";
        public static final String PAR_ADD_GALLERY_TAG = "parAddGalleryTag";
        public static final String PAR_ADD_GALLERY_CONFIRM = "parAddGalleryConfirm";
        /**
         * The constant's name has no trailing underscore, but its value does, so anything
         * concatenated onto it follows the underscore.
         */
        public static final String PAR_ADD_GALLERY_ORIGIN_PHOTO = "parAddGalleryOriginPhoto_";

        /* 宝贝记录详情 */
        public static final String PAR_GALLERY_DETAIL_SHOW_TAG = "parGalleryDetailShowTag";
        public static final String PAR_GALLERY_DETAIL_WHOLE_PICTURE = "parGalleryDetailWholePicture";
        /**
         * The value also ends in an underscore; appending a score of 5 gives
         * parGalleryDetailRating_5, while the plain rating key above has no underscore.
         */
        public static final String PAR_GALLERY_DETAIL_RATING = "parGalleryDetailRating_";
        public static final String PAR_GALLERY_DETAIL_SHARE = "parGalleryDetailShare";

        public static final String PAR_GALLERY_CHILDREN_CHOOSE = "parGalleryChildrenChoose";

        public static final String PAR_ADD_RECORD_MEDIA = "parAddRecordMedia";

        public static final String PAR_GALLERY_DOWNLOAD = "parGalleryDownload";

        /**
         * Although the constant's name starts with PARENT_, the value is camelCase
         * parentMainUploadCenter; the Teacher group's upload-center key uses the same camelCase
         * pattern.
         */
        public static final String PARENT_MAIN_UPLOADCENTER = "parentMainUploadCenter";

        public static final String PAR_ADD_STORY_NEXT = "parAddStoryNext";

        public static final String PAR_ADDRESS_NEARBY = "parAddressNearby"; //地址搜索

        /**
         * Both address keys carry the same trailing comment, but their values differ
         * (parAddressNearby here and parAddressSearch on this line), so the two actions stay
         * separate.
         */
        public static final String PAR_ADDRESS_SEARCH = "parAddressSearch"; //地址搜索

        /**
         * The values from here to the bookshelf keys are camelCase and begin with parent, not par,
         * which is still consistent with the par prefix of the group.
         */
        public static final String PARENT_MAIN = "parentMain"; //家长主页

        public static final String PARENT_MAIN_MORE = "parentMainMore"; //家长主页——更多

        public static final String PARENT_MAIN_SEARCH = "parentMainSearch"; //家长主页——搜索

        public static final String PARENT_MAIN_BOOKSHELF = "parentMainBookshelf"; //家长主页——书架

        public static final String PARENT_MAIN_BOOKSHELF_SEARCH = "parentMainBookshelfSearch"; //家长主页——书架——搜索

        public static final String PARENT_MAIN_BOOKSHELF_IMPORT = "parentMainBookshelfImport"; //家长主页——书架——从系统图库引入

        public static final String PARENT_MAIN_DISCOVERY = "parentMainDiscovery"; //家长主页——发现（有趣）

        public static final String PARENT_ADD_TO_BOOKSHELF = "parentAddToBookshelf"; //添加到书架

        public static final String PARENT_REMOVE_TO_BOOKSHELF = "parentRemoveToBookshelf"; //从书架移除

        public static final String PARENT_ARTICLE_SHARE = "parentArticleShare"; //文章分享

        public static final String PARENT_ARTICLE_WANT_TO_GO = "parentArticleWantToGo"; //想去

        public static final String PARENT_ARTICLE_BEEN_TO = "parentArticleBeenTo"; //去过

        /**
         * The trailing comment is the same as on the article share key, but this value is
         * parentInterestingShare, so the two share actions produce different keys.
         */
        public static final String PARENT_INTERESTING_SHARE = "parentInterestingShare"; //文章分享

        public static final String PARENT_INTERESTING_WANT_TO_GO = "parentInterestingWantToGo"; //想去

        /**
         * Cancelling has its own key rather than reusing the want-to-go key, so adding and undoing
         * the choice can be told apart.
         */
        public static final String PARENT_INTERESTING_WANT_TO_GO_CANCEL = "parentInterestingWantToGoCancel"; //取消想去

        public static final String PARENT_INTERESTING_BEEN_TO = "parentInterestingBeenTo"; //去过

        public static final String PARENT_INTERESTING_SEARCH = "parentInterestingSearch"; //有趣搜索

        /**
         * This key uses snake_case in the middle of a camelCase run, so its value cannot be
         * derived from its neighbours' pattern.
         */
        public static final String PARENT_INTERESTING_LIST = "parent_interesting_list"; //有趣列表

        public static final String PARENT_BOOKSHELF_READ_AND_COMMENT = "parentBookshelfReadAndComment"; //标题处【已读/评论数】点击

        public static final String PARENT_BOOKSHELF_READ_ADD = "parentBookshelfReadAdd"; //添加图书（搜索结果处）


        public static final String PARENT_QR_SAVE = "parent_qr_save";
        public static final String PARENT_QR_SYNC = "parent_qr_sync";
        public static final String PARENT_CHECK_CODE_QR = "parent_check_code_qr";
        /**
         * The four filter keys share the prefix parent_main_filter_ and differ only in their last
         * words: all, teacher, parent and reading.
         */
        public static final String PARENT_MAIN_FILTER_ALL_STORY = "parent_main_filter_all_story";
        public static final String PARENT_MAIN_FILTER_TEACHER_STORY = "parent_main_filter_teacher_story";
        public static final String PARENT_MAIN_FILTER_PARENT_STORY = "parent_main_filter_parent_story";
        public static final String PARENT_MAIN_FILTER_READING_STORY = "parent_main_filter_reading_story";
        public static final String PARENT_MAIN_MY_KIDS = "parent_main_my_kids";
        public static final String PARENT_MAIN_ADD_CHILD = "parent_main_add_child";
        public static final String PARENT_ADD_MEDIA = "parent_add_media";

        //时光相册相关
        public static final String PAR_MAIN_ADD_BOOK = "parent_main_add_book";
        public static final String PARENT_GALLERY_LIST = "parent_gallery_list";
        /**
         * The constant spelled BULLEIN holds the value parent_notification_bulletin; the value is
         * the text that is used.
         */
        public static final String PARENT_NOTIFICATION_NEW = "parent_notification_new";
        public static final String PARENT_NOTIFICATION_BULLEIN = "parent_notification_bulletin";
        public static final String PARENT_NOTIFICATION_SYSTEM = "parent_notification_system";
        //校园通相关
        public static final String PARENT_CAMPUS_ATTENDANCE = "parent_campus_attendance";
        /**
         * The campus keys all share the prefix parent_campus_, so each one differs from the others
         * only in its final word or words.
         */
        public static final String PARENT_CAMPUS_ABSENCE = "parent_campus_absence";
        public static final String PARENT_CAMPUS_CALENDAR = "parent_campus_calendar";
        public static final String PARENT_CAMPUS_RECIPE = "parent_campus_recipe";
        public static final String PARENT_CAMPUS_TABLE = "parent_campus_table";
        public static final String PARENT_CAMPUS_ANALYSIS = "parent_campus_analysis";
        public static final String PARENT_CAMPUS_RESERVATION = "parent_campus_reservation";
        public static final String PARENT_CAMPUS_CONVERSATION = "parent_campus_conversation";
        public static final String PARENT_CAMPUS_LESSON_HOUR_STATISTICS = "parent_campus_lesson_hour_statistics";

        public static final String PARENT_CAMPUS_CHOOSE_SCHOOL = "parent_campus_choose_school";
        public static final String PARENT_CHILDREN_CLASS_INFO = "parent_children_class_info";
        //离园相关

        public static final String PARENT_ABSENCE_AFFAIR = "parent_absence_affair";
        public static final String PARENT_ABSENCE_SICK = "parent_absence_sick";
        public static final String PARENT_ABSENCE_HISTORY = "parent_absence_history";
        public static final String PARENT_ABSENCE_SUBMIT = "parent_absence_submit";
        /**
         * The four affair-type keys extend parent_absence_affair_type_ with family, urgent,
         * personal and other, one value for each choice.
         */
        public static final String PARENT_ABSENCE_AFFAIR_TYPE_FAMILY = "parent_absence_affair_type_family";
        public static final String PARENT_ABSENCE_AFFAIR_TYPE_URGENT = "parent_absence_affair_type_urgent";
        public static final String PARENT_ABSENCE_AFFAIR_TYPE_PERSONAL = "parent_absence_affair_type_personal";
        public static final String PARENT_ABSENCE_AFFAIR_TYPE_OTHER = "parent_absence_affair_type_other";
        /**
         * The end-date key comes before the start-date key here; the order has no effect, because
         * each constant is read by name.
         */
        public static final String PARENT_ABSENCE_END_DATE = "parent_absence_end_date";
        public static final String PARENT_ABSENCE_START_DATE = "parent_absence_start_date";
        public static final String PARENT_CHILDREN_CHOOSE_DONE = "parent_children_choose_done";

        /**
         * parChooseChild, parMainChooseChild and the parent_choose_my_ keys are all different
         * strings, so picking the right constant depends on which screen sends it.
         */
        public static final String PAR_CHOOSE_CHILD = "parChooseChild";
        public static final String PARENT_LESSON_LAST_HOURS = "parent_lesson_last_hours";

        public static final String PARENT_LETTER_CREATE = "parent_letter_create";
        public static final String PARENT_LETTER_VIEW_MEMBERS = "parent_letter_view_members";

        public static final String PARENT_URL = "parent_url";
        /**
         * The three link keys extend parent_url_link_with_ with letter, bulletin and story, and
         * are distinct from the plain parent_url key.
         */
        public static final String PARENT_URL_LINK_WITH_LETTER = "parent_url_link_with_letter";
        public static final String PARENT_URL_LINK_WITH_BULLETIN = "parent_url_link_with_bulletin";
        public static final String PARENT_URL_LINK_WITH_STORY = "parent_url_link_with_story";

        /**
         * The give-up and retry keys mirror the Teacher group's teacher_upload_center_ pair, and
         * differ from it only in the parent prefix.
         */
        public static final String PARENT_UPLOAD_CENTER_GIVE_UP = "parent_upload_center_give_up";
        public static final String PARENT_UPLOAD_CENTER_RETRY = "parent_upload_center_retry";

        public static final String PARENT_CHOOSE_MY_CHILD = "parent_choose_my_child";
        public static final String PARENT_CHOOSE_MY_FOLLOWED_CHILD = "parent_choose_my_followed_child";
        public static final String PARENT_APP_DATA_ANALYSIS = "parent_app_data_analysis";// 孩子数据分析
        public static final String PAR_MAIN_CHOOSE_CHILD = "parMainChooseChild";




    }

    /**
     * All values here begin with tea, so they can sit in the same key space as Parent values
     * without clashing.
     */
    interface Teacher {

        /**
         * 文字原稿，翻译，小视频，图片点击，复制
         */
        String TEA_COPY = "teaCopy";
        /**
         * These mirror the Parent keys one for one, with tea instead of par, and PAR_ is likewise
         * replaced by TEA_ in the names.
         */
        String TEA_TRANSLATE = "teaTranslate";
        String TEA_TEXT_ORIGINAL = "teaTextOriginal";
        String TEA_VIDEO_SHOT = "teaVideoShot";
        String TEA_MEDIA_SELECTOR = "teaMediaSelector";
        String TEA_MEIDA_ITEM = "teaMeidaItem";

        /**
         * The value is teaImageCamera, which mirrors the Parent group's parImageCamera rather than
         * the constant's own name.
         */
        String TEA_MAIN_ITEM_CAMERA = "teaImageCamera";

        // 添加媒体
        String TEACHER_ADD_MEDIA = "teacher_add_media";

        String TEA_MAIN_SEARCH = "teaMainSearch";
        String TEA_MAIN_SCAN = "teaMainScan";
        String TEA_MAIN_CREATE = "teaMainCreate";
        String TEA_MAIN_SIGN_IN = "teaMainSignIn";
        String TEA_MAIN_SIGN_OUT = "teaMainSignOut";
        /**
         * The constant's name reads UPLAODCENTER, but the value is teaMainUploadCenter; code that
         * matches on text must use the value.
         */
        String TEA_MAIN_UPLAODCENTER = "teaMainUploadCenter";

        String TEACHER_FEED_SELECT_USER = "teacher_feed_select_user";
        String TEACHER_FEED_SELECT_CLASS = "teacher_feed_select_class";

        /**
         * The Stu keys repeat the translate, text-original and copy actions with teaStu in place
         * of tea, so the same action gives a different key in this context.
         */
        String TEA_STU_TRANSLATE = "teaStuTranslate";
        String TEA_STU_TEXT_ORIGINAL = "teaStuTextOriginal";
        String TEA_STU_COPY = "teaStuCopy";
        String TEA_STU_STORY_CHOOSE = "teaStuStoryChoose";
        String TEA_STU_STORY_SHOW_PARENT = "teaStuStoryShowParent";
        String TEA_STU_STORY_NOT_SHOW_PARENT = "teaStuStoryNotShowParent";

        String TEACHER_FEED_SEARCH_CLASS = "teacher_feed_search_class";
        String TEACHER_FEED_SEARCH_USER = "teacher_feed_search_user";
        String TEACHER_STUDENT_STORY_SEARCH_CLASS = "teacher_student_story_search_class";
        String TEACHER_STUDENT_STORY_SEARCH_STUDENT = "teacher_student_story_search_student";
        String TEACHER_STUDENT_STORY_SELECT_ALL = "teacher_student_story_select_all";


        /**
         * The name begins with File_, but the value begins with teaMain like the other main-screen
         * keys.
         */
        String File_ACCESS = "teaMainFileAccess";

        public static final String TEA_MAIN_STU = "teaMainStu";

        /* 查看图片列表 */
        public static final String TEA_MAIN_DISCOVER = "teaMainDiscover";

        /* 评论图片 */
        public static final String TEA_MAIN_COMMENT = "teaMainComment";
        public static final String TEA_MAIN_REPLY_COMMENT = "teaMainReplyComment";

        /* 评分图片 */
        public static final String TEA_MAIN_RATING = "teaMainRating";

        /**
         * These keys use AddRecord where the Parent group uses AddStory, so the two groups cannot
         * be matched by swapping the prefix alone.
         */
        public static final String TEA_ADD_RECORD_LOCATION = "teaAddRecordLocation";
        public static final String TEA_ADD_RECORD_TAG = "teaAddRecordTag";
        public static final String TEA_ADD_RECORD_PERMISSION = "teaAddRecordPermission";
        public static final String TEA_ADD_RECORD_INPUT = "teaAddRecordInput";
        public static final String TEA_SEARCH_INPUT = "teaSearchInput";
        public static final String TEA_SEARCH_TAG_TYPE = "teaSearchTagType";
        public static final String TEA_CHOOSE_TAG_SEARCH = "teaChooseTagSearch";
        public static final String TEA_CHOOSE_RECOMMEND_TAGS = "teaChooseRecommendTags";
        public static final String TEA_CHOOSE_CUSTOM_TAG = "teaChooseCustomTag";
        public static final String TEA_CHOOSE_STORY_MEDIA_PREVIEW = "teaChooseStoryMediaPreview";
        /**
         * Like its Parent counterpart, the value ends in an underscore, so a suffix such as 2
         * gives teaChooseStoryMediaOriginPhoto_2.
         */
        public static final String TEA_CHOOSE_STORY_MEDIA_ORIGIN_PHOTO_ =
            "teaChooseStoryMediaOriginPhoto_";

        public static final String TEA_ADD_RECORD_MEDIA = "teaAddRecordMedia";
        public static final String TEA_ADD_RECORD_HIERARCHY_TAG = "teaAddRecordHierarchyTag";
        public static final String TEA_CHOOSE_STUDENT_ALL = "teaChooseStudentAll";
        public static final String TEA_ADDRESS_NEARBY = "teaAddressNearby"; //地址搜索
        public static final String TEA_ADDRESS_SEARCH = "teaAddressSearch"; //地址搜索

        public static final String TEACHER_LESSON_TABLE = "teacher_lesson_table";
        /**
         * The story-type key exists only in the Teacher group, so no parAddStoryStoryType value is
         * defined.
         */
        public static final String TEA_ADD_RECORD_STORY_TYPE = "teaAddRecordStoryType";//选择故事类型


        public static final String TEACHER_UPLOAD_CENTER_GIVE_UP = "teacher_upload_center_give_up";
        public static final String TEACHER_UPLOAD_CENTER_RETRY = "teacher_upload_center_retry";

        public static final String TEACHER_MAIN_LESSON_DETAIL = "teacher_main_lesson_detail";
        public static final String TEACHER_MAIN_FAST_INDIVIDUAL_STORY = "teacher_main_fast_individual_story";

        /**
         * The individual-story keys share the prefix teacher_add_individual_story_ and end with
         * add_students, bind_ability, publish, edit or delete.
         */
        public static final String TEACHER_ADD_INDIVIDUAL_STORY_ADD_STUDENTS = "teacher_add_individual_story_add_students";
        public static final String TEACHER_ADD_INDIVIDUAL_STORY_BIND_ABILITY = "teacher_add_individual_story_bind_ability";
        public static final String TEACHER_ADD_INDIVIDUAL_STORY_PUBLISH = "teacher_add_individual_story_publish";
        public static final String TEACHER_ADD_INDIVIDUAL_STORY_EDIT = "teacher_add_individual_story_edit";
        public static final String TEACHER_ADD_INDIVIDUAL_STORY_DELETE = "teacher_add_individual_story_delete";
        public static final String TEACHER_LESSON_DETAIL_VIEW_STORY = "teacher_lesson_detail_view_story";
        public static final String TEACHER_LESSON_DETAIL_ADD_INDIVIDUAL_STORY = "teacher_lesson_detail_add_individual_story";
        public static final String TEACHER_LESSON_DETAIL_ADD_LESSON_STORY = "teacher_lesson_detail_add_lesson_story";
        public static final String TEACHER_LESSON_DETAIL_BIND_ABILITY = "teacher_lesson_detail_bind_ability";
        /**
         * teacher_bind_ability is separate from the lesson-detail and individual-story bind keys
         * above it, so each entry point gives its own key.
         */
        public static final String TEACHER_BIND_ABILITY = "teacher_bind_ability";



        /**
         * Show-list and choose-ability keys both have info and add variants, but only the show
         * list has a delete key.
         */
        public static final String TEACHER_ABILITY_SHOW_LIST_ITEM_INFO = "teacher_ability_show_list_item_info";
        public static final String TEACHER_ABILITY_SHOW_LIST_ITEM_DELETE = "teacher_ability_show_list_item_delete";
        public static final String TEACHER_ABILITY_SHOW_LIST_ITEM_ADD = "teacher_ability_show_list_item_add";
        public static final String TEACHER_ABILITY_CHOOSE_ABILITY_ITEM_INFO = "teacher_ability_choose_ability_item_info";
        public static final String TEACHER_ABILITY_CHOOSE_ABILITY_ITEM_ADD = "teacher_ability_choose_ability_item_add";

        /**
         * The lesson-story keys are separate from the individual-story keys, even where the
         * action, such as publish, is the same.
         */
        public static final String TEACHER_ADD_LESSON_STORY_PUBLISH = "teacher_add_lesson_story_publish";
        public static final String TEACHER_ADD_LESSON_STORY_CLASS_MEMBER = "teacher_add_lesson_story_class_member";

        public static final String TEACHER_URL = "teacher_url";
        public static final String TEACHER_ADD_LESSON_STORY_TAG = "teacher_add_lesson_story_tag";

        /**
         * These two letter keys mirror parent_letter_create and parent_letter_view_members, and
         * differ only in the teacher prefix.
         */
        public static final String TEACHER_LETTER_CREATE = "teacher_letter_create";
        public static final String TEACHER_LETTER_VIEW_MEMBERS = "teacher_letter_view_members";

    }

}
