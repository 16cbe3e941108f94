/*
 * Holds one user record, stores it in the local user table through ActiveAndroid, and passes it
 * between Android components as a Parcelable. Display helpers pick a name, avatar URL or sort key
 * from the stored fields. Three of them, getChildName, getChildNameWithLanguage and sortValue,
 * read the priority_display_en_name flag from ConfigCache on each call. Contact rows live in their
 * own table, keyed by user_id, and getContacts loads them on demand. Navigation helpers open a
 * detail screen chosen by the role of the current build.
 */
package com.altavio.modules.pojo.org;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.common.ITag;
import com.altavio.constant.C;
import com.altavio.common.Sortable;
import com.altavio.modules.cache.ConfigCache;
import com.altavio.modules.view.parent.user.activity.ChildInfoActivity;
import com.altavio.modules.view.teacher.student.activity.TeacherStudentDetailActivity;
import com.altavio.modules.view.teacher.user.activity.TeacherInfoActivity;
import com.altavio.utils.GlideHelper;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;
import com.altavio.utils.UrlUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

// 用户信息
@SuppressWarnings({"StringEquality", "SimplifiableIfStatement"})
@Table(name = User.TABLE_NAME, id = "_id")
public class User extends Model implements Parcelable, Serializable, MultiItemEntity, Sortable, ITag {

    // Table name used by the @Table annotation. That annotation names the ActiveAndroid key column
    // _id, which leaves the id column below free for the user's own id.
    public static final String TABLE_NAME = "user";

    // Unique with REPLACE, so saving a User whose id already has a row replaces that row instead
    // of adding a second one.
    @Column(name = "id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int id;

    @Column
    public String magnet_id;

    @Column
    public String avatar;

    @Column
    public String username;

    // 主要名称: 当ConfigCache#getUserConfig#priority_display_en_name为false,则为平常的name.
    // ConfigCache#getUserConfig#priority_display_en_name为true,则为english_name,english_name为空则使用name
    @Column
    public String name;

    @Column
    public String email;

    @Column
    public String info;

    @Column
    public String gender;

    @Column
    public String birthday;

    @Column
    public String province;

    @Column
    public String city;

    @Column
    public String county;

    @Column
    public String extra;

    // Not a @Column, so this list is held in memory only; user_groups below is the stored string
    // field.
    public List<Integer> groups;

    @Column
    public String user_groups;

    @Column
    public int created_by;

    @Column
    public String nickname;

    @Column
    public boolean is_born;

    @Column
    public String username_pinyin;

    // 园所ID
    @Column
    public int last_school;

    // ConfigCache.THIS.getUserConfig().priority_display_en_name 是否优先使用外文名
    @Column
    public String english_name;

    @Column
    public String avatar_id;

    // 孩子扩展信息 - 过敏史
    @Column
    public String allergic_history;

    // 孩子扩展信息 - 爱好
    @Column
    public String hobby;

    // 孩子扩展信息 - 健康
    @Column
    public String medical_history;

    // 联系人信息
    public List<Contact> contacts;

    // This field and height, weight and bind_mobilephone have no @Column, so the user table does
    // not store them.
    public boolean is_student;

    public String height;
    public String weight;

    public String bind_mobilephone = "";

    @Column
    public String banner;

    @Column
    public String role;

    public UserRelation relation;

    /**
     * 表示用户是否离园以及是否为监护人关系
     */
    public User.State state;
    /**
     * 维护首次登录时进行的指引信息
     */
    public User.Config config;

    public User() {
    }

    // Reads fields in exactly the order writeToParcel writes them. A field added to one side must
    // be added at the same position on the other, or every later read shifts.
    protected User(Parcel in) {
        this.id = in.readInt();
        this.magnet_id = in.readString();
        this.avatar = in.readString();
        this.username = in.readString();
        this.name = in.readString();
        this.email = in.readString();
        this.info = in.readString();
        this.gender = in.readString();
        this.birthday = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.county = in.readString();
        this.extra = in.readString();
        // readList fills an existing list, so the list has to be created first.
        this.groups = new ArrayList<>();
        in.readList(this.groups, Integer.class.getClassLoader());
        this.user_groups = in.readString();
        this.created_by = in.readInt();
        this.nickname = in.readString();
        // Booleans travel as one byte: written as 1 or 0, read back as true when nonzero.
        this.is_born = in.readByte() != 0;
        this.username_pinyin = in.readString();
        this.last_school = in.readInt();
        this.english_name = in.readString();
        this.avatar_id = in.readString();
        // Pairs with writeTypedList and rebuilds each entry through Contact.CREATOR.
        this.contacts = in.createTypedArrayList(Contact.CREATOR);
        this.is_student = in.readByte() != 0;
        this.allergic_history = in.readString();
        this.hobby = in.readString();
        this.medical_history = in.readString();
        this.height = in.readString();
        this.weight = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.magnet_id);
        dest.writeString(this.avatar);
        dest.writeString(this.username);
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeString(this.info);
        dest.writeString(this.gender);
        dest.writeString(this.birthday);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.county);
        dest.writeString(this.extra);
        dest.writeList(this.groups);
        dest.writeString(this.user_groups);
        dest.writeInt(this.created_by);
        dest.writeString(this.nickname);
        dest.writeByte(this.is_born ? (byte) 1 : (byte) 0);
        dest.writeString(this.username_pinyin);
        dest.writeInt(this.last_school);
        dest.writeString(this.english_name);
        dest.writeString(this.avatar_id);
        dest.writeTypedList(this.contacts);
        dest.writeByte(this.is_student ? (byte) 1 : (byte) 0);
        dest.writeString(this.allergic_history);
        dest.writeString(this.hobby);
        dest.writeString(this.medical_history);
        dest.writeString(this.height);
        dest.writeString(this.weight);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Android calls this to rebuild a User from a Parcel; it hands off to the protected
    // constructor.
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    // Joins display names and skips any user whose id was already seen. For ids 1, 2, 1 named A,
    // B, A and separator ", ", the result is "A, B". A null or empty list gives an empty string.
    public static String usersToString(List<User> users, String separator) {
        if (users == null || users.isEmpty()) {
            return "";
        }
        Set<Integer> addedIds = new HashSet<>();
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<User> iterator = users.iterator();
        while (iterator.hasNext()) {
            User user = iterator.next();
            if (!addedIds.contains(user.id)) {
                // The set is empty only before the first name is added, so separators fall between
                // names and never at the front.
                if (!addedIds.isEmpty()) {
                    stringBuilder.append(separator);
                }
                stringBuilder.append(user.getName());
                addedIds.add(user.id);
            }
        }
        return stringBuilder.toString();
    }

    // Falls back to nickname when name is empty, so the result is empty only when both are.
    public String getName() {
        if (StringUtils.isEmpty(name)) {
            return nickname;
        }
        return name;
    }

    public String getNickName() {
        if (StringUtils.isEmpty(nickname)) {
            return name;
        }
        return nickname;
    }

    // Returns english_name when the English-name preference is on and english_name is set.
    // Otherwise it returns getName, so the nickname fallback still applies.
    public String getChildName() {
        if (ConfigCache.THIS.getUserConfig().priority_display_en_name) {
            return StringUtils.isEmpty(english_name) ? getName() : english_name;
        } else {
            return getName();
        }
    }

    // Without a nickname this returns getChildName. Otherwise the child_name_with_nickname
    // resource is formatted with the child name first and the nickname second.
    public String getChildNameAndNickName() {
        if (StringUtils.isEmpty(nickname)) {
            return getChildName();
        }
        return MainApplication.getInstance().getString(R.string.child_name_with_nickname,
                getChildName(), nickname);
    }

    // Collects getName, which may be the nickname, and english_name, skipping empty ones. None
    // gives "", one gives that value, and two are joined with " · ". For example, name A and
    // english_name B give "A · B", or "B · A" when the preference is on.
    public String getChildNameWithLanguage() {
        List<String> languageList = new ArrayList<>();

        if (StringUtils.isNotEmpty(getName())) {
            languageList.add(getName());
        }

        if (StringUtils.isNotEmpty(english_name)) {
            languageList.add(english_name);
        }

        if (languageList.isEmpty()) {
            return "";
        } else if (languageList.size() == 1) {
            return languageList.get(0);
        }

        if (ConfigCache.THIS.getUserConfig().priority_display_en_name) {
            // Runs only when both entries are present, because the size checks above return
            // earlier; it puts english_name first.
            Collections.reverse(languageList);
        }

        return StringUtils.join(languageList.toArray(), " · ");
    }

    // Without an avatar_id, the URL is built from the user id and false is passed to GlideHelper.
    // With one, a 240 by 240 thumbnail of that avatar is requested and true is passed.
    public void displayUserAvatar(ImageView imageView) {
        if (StringUtils.isEmpty(avatar_id)) {
            GlideHelper.displayAvatar(imageView.getContext(), UrlUtils.getAvatarUrlByUserId(id),
                    imageView, false);
        } else {
            GlideHelper.displayAvatar(imageView.getContext(), UrlUtils.getThumbnailUrl(avatar_id,
                    240, 240), imageView, true);
        }
    }

    // Builds the same URLs as displayUserAvatar but passes true in both branches.
    public void displayUserAvatarWithCache(ImageView imageView) {
        if (StringUtils.isEmpty(avatar_id)) {
            GlideHelper.displayAvatar(imageView.getContext(), UrlUtils.getAvatarUrlByUserId(id),
                    imageView, true);
        } else {
            GlideHelper.displayAvatar(imageView.getContext(), UrlUtils.getThumbnailUrl(avatar_id,
                    240, 240), imageView, true);
        }
    }

    // Queries the contact table on every call and overwrites the contacts field with the result,
    // replacing any list that came from a Parcel. Because Contact.user_id is unique with REPLACE,
    // the table keeps at most one row per user.
    public List<Contact> getContacts() {
        contacts = new Select().from(Contact.class).where("user_id = ?", id).execute();
        return contacts;
    }

    // Maps "male" and "female" to localized strings from app resources; any other value is
    // returned as stored.
    public String getGender() {
        switch (gender) {
            case "male":
                return MainApplication.getInstance().getString(R.string.male);
            case "female":
                return MainApplication.getInstance().getString(R.string.female);
            default:
                return gender;
        }
    }

    // Teacher builds open the student detail screen and parent builds open the child info screen,
    // both with this user's id. Any other build role does nothing.
    public void startChildDetailActivity(Context context) {
        if (LetuUtils.isCurrentBuildRoleTeacher()) {
            context.startActivity(TeacherStudentDetailActivity.Companion.getIntent(context, this.id));
        } else if (LetuUtils.isCurrentBuildRoleParent()) {
            ChildInfoActivity.openChildInfoActivity(context, this.id);
        }
    }

    public void startTeacherDetailActivity(Context context) {
        context.startActivity(TeacherInfoActivity.Companion.getIntent(context, this.id));
    }

    // Gives multi-type list adapters the USER constant as this item's view type.
    @Override
    public int getItemType() {
        return C.MultiAdapterType.USER;
    }

    // Returns english_name when the preference is on and english_name is set, otherwise
    // username_pinyin. Unlike getChildName, the fallback is the pinyin field, not the display
    // name.
    @Override
    public String sortValue() {
        if (ConfigCache.THIS.getUserConfig().priority_display_en_name) {
            if (StringUtils.isNotEmpty(english_name)) {
                return english_name;
            }
        }
        return username_pinyin;
    }

    // The tag id is the user id; the tag name below uses getName with its nickname fallback.
    @Override
    public int getTagId() {
        return id;
    }

    @Override
    public String getTagName() {
        return getName();
    }

    // Plain flags with no @Column; a User holds one in its config field.
    public static class Config {
        public boolean need_teacher_guide;
        public boolean need_parent_guide;
        public boolean agreement_accepted;
        public boolean priority_display_en_name;
    }

    // Contacts have their own table and link to a user through user_id, which getContacts queries.
    @Table(name = Contact.TABLE_NAME, id = "_id")
    public static class Contact extends Model implements Parcelable, Serializable {

        public static final String TABLE_NAME = "user_contact";

        /**
         * Unique with REPLACE, so saving a Contact whose user_id already has a row replaces that
         * row.
         */
        @Column(name = "user_id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
        public int user_id;

        @Column
        public String company;

        @Column
        public String education_info;

        @Column
        public String email;

        @Column
        public String highest_education;

        @Column
        public String name;

        @Column
        public String occupation;

        @Column
        public String position;

        @Column
        public String relation_name;

        @Column
        public String telephone;

        public Contact() {
        }

        /**
         * Reads in the same order writeToParcel writes, so the two must change together.
         */
        protected Contact(Parcel in) {
            this.user_id = in.readInt();
            this.company = in.readString();
            this.education_info = in.readString();
            this.email = in.readString();
            this.highest_education = in.readString();
            this.name = in.readString();
            this.occupation = in.readString();
            this.position = in.readString();
            this.relation_name = in.readString();
            this.telephone = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.user_id);
            dest.writeString(this.company);
            dest.writeString(this.education_info);
            dest.writeString(this.email);
            dest.writeString(this.highest_education);
            dest.writeString(this.name);
            dest.writeString(this.occupation);
            dest.writeString(this.position);
            dest.writeString(this.relation_name);
            dest.writeString(this.telephone);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<User.Contact> CREATOR = new Creator<User.Contact>() {
            @Override
            public User.Contact createFromParcel(Parcel source) {
                return new User.Contact(source);
            }

            @Override
            public User.Contact[] newArray(int size) {
                return new User.Contact[size];
            }
        };

    }


    /**
     * 区分是否离园以及是否为监护人关系
     */
    public static class State implements Serializable {
        public boolean isRelationGuardian;
        public boolean isLeftSchool;
    }
}
