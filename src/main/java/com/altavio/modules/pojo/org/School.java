/*
 * Serializable school record used as a multi-type list item, with its members, status and a nested
 * SchoolConfig of feature switches. getUserColumn exposes created_by as the single user id this
 * record refers to, and getItemType reports the SCHOOL view type. SchoolUser holds one membership
 * with its roles and user data, and SchoolConfig's constructor gives every setting a default.
 */
package com.altavio.modules.pojo.org;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.altavio.common.IUser;
import com.altavio.constant.C;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class School implements Serializable, IUser, MultiItemEntity {
    public int id;
    public String created_at;
    public int geo_id;
    public String logo;
    public String name;
    public int parent;
    public List<SchoolUser> members;
    public String banner;
    public String reject_reason;
    public String scale;
    public String status;
    public boolean subgroup_transparent;
    public String timezone;
    public String type;
    public String updated_at;
    public int created_by;
    public int deleted_by;
    public String deleted_at;
    public int updated_by;
    public int members_count;
    public boolean is_verified;

    public boolean isDemoSchool;
    public boolean in_school;
    public SchoolConfig config;
    public String max_created_at;

    /**
     * Builds a new one-element list on each call; other user fields such as updated_by and
     * deleted_by are not included.
     */
    @Override
    public List<Integer> getUserColumn() {
        List<Integer> list = new ArrayList<>();
        list.add(created_by);
        return list;
    }

    @Override
    public int getItemType() {
        return C.MultiAdapterType.SCHOOL;
    }

    /**
     * One school membership entry; unlike OrgClass.ClassUser it is neither stored in a table nor
     * Parcelable, only Serializable.
     */
    public static class SchoolUser implements Serializable {

        public int group;
        public int user;
        public int id;
        public String title;
        public List<Integer> roles;
        public String character;
        public User user_data;
    }


    public static class SchoolConfig implements Serializable {
        /**
         * Known scan_type values; a new config starts with SCAN_TYPE_NORMAL.
         */
        public static final String SCAN_TYPE_NORMAL = "normal";
        public static final String SCAN_TYPE_LOGIN = "scan_to_login";
        public String timezone;
        public boolean class_build_qrcode;
        public boolean join_class_need_audit;
        public boolean class_manage_module;
        public boolean student_joinin_with_qrcode;
        public boolean teacher_joinin_with_qrcode;
        public boolean school_notification_module;
        public boolean member_extend_info;
        public boolean member_force_input_extend_info;
        public boolean class_filter_record;
        public boolean role_filter_record;
        public boolean record_public;
        public boolean behavior_module;
        public boolean discovery_module;
        public boolean student_module;
        public boolean record_tagnode_module;
        public boolean record_tag_module;
        public boolean card_attendance_module;//打卡签到
        public boolean parent_comment_record;
        public boolean parent_rate_record;
        public boolean letter_module;
        public String scan_type;
        public String attendance_type;
        public boolean limit_max_affair_absence_duration;
        public boolean allow_teacher_share_record;
        public boolean record_draft_box;//草稿箱
        /**
         * Defaults: school_notification_module, record_public, behavior_module, discovery_module,
         * student_module, record_tag_module and letter_module start on, every other switch starts
         * off, timezone is empty and attendance_type is "none".
         */
        public SchoolConfig(){
            timezone = "";
            scan_type = SCAN_TYPE_NORMAL;
            attendance_type = "none";
            class_build_qrcode = false;
            join_class_need_audit = false;
            class_manage_module = false;
            student_joinin_with_qrcode = false;
            teacher_joinin_with_qrcode = false;
            school_notification_module = true;
            member_extend_info = false;
            member_force_input_extend_info = false;
            class_filter_record = false;
            role_filter_record = false;
            record_public = true;
            behavior_module = true;
            discovery_module = true;
            student_module = true;
            record_tagnode_module = false;
            record_tag_module = true;
            card_attendance_module = false;
            parent_comment_record = false;
            parent_rate_record = false;
            letter_module = true;
            limit_max_affair_absence_duration = false;
            allow_teacher_share_record = false;
            record_draft_box = false;
        }
    }

}
