/*
 * Models a class both as a locally stored ActiveAndroid row in table "class" and as a
 * Parcelable/Serializable object that a multi-type list adapter can show and that sorts by its
 * pinyin name. Membership lives in the separate "class_user" table of the nested ClassUser model,
 * linked through its "class" column to this class's id. getMembers reloads that table into the
 * members field, and the three user-id helpers call it first, so they reflect stored rows rather
 * than whatever members held before. Logo display falls back to LetuUtils' default group avatar
 * when no logo is set.
 */
package com.altavio.modules.pojo.org;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.altavio.common.Sortable;
import com.altavio.constant.C;
import com.altavio.utils.GlideHelper;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The row key is named _id so the server id field can be its own column; that column is unique,
 * and REPLACE makes saving a class with an existing id overwrite the old row instead of failing.
 */
@Table(name = "class", id = "_id")
public class OrgClass extends Model implements Parcelable, MultiItemEntity, Sortable,Serializable {
    @Column(unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int id;
    @Column
    public String name;
    @Column
    public String logo;
    @Column
    public int parent;
    public int school_id;
    @Column
    public int created_by;
    @Column
    public String created_at;
    @Column
    public int updated_by;
    @Column
    public String updated_at;
    @Column
    public int geo_id;
    @Column
    public boolean is_verified;
    @Column
    public boolean subgroup_transparent;
    @Column
    public String name_pinyin;

    public List<ClassUser> members;

    @Column
    public String type;

    /**
     * Joins class names with the given separator placed only between items, e.g. names A, B, C
     * with ", " give "A, B, C"; null or empty input gives an empty string, and a null name is
     * appended as the text null.
     */
    public static String classesToString(List<OrgClass> classes, String comma) {
        if (classes == null || classes.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Iterator<OrgClass> it = classes.iterator();
        while (it.hasNext()) {
            OrgClass item = it.next();
            sb.append(item.name);
            if (it.hasNext()) {
                sb.append(comma);
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "OrgClass{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", logo='" + logo + '\'' +
                ", parent=" + parent +
                ", school_id=" + school_id +
                ", created_by=" + created_by +
                ", created_at='" + created_at + '\'' +
                ", updated_by=" + updated_by +
                ", updated_at='" + updated_at + '\'' +
                ", geo_id=" + geo_id +
                ", is_verified=" + is_verified +
                ", subgroup_transparent=" + subgroup_transparent+
                ", members=" + members +
                ", type=" + type +
                '}';
    }

    /**
     * Queries class_user rows whose class column equals this id, stores the result in members and
     * returns it, so every call hits the database and discards any list set earlier, including one
     * restored from a Parcel.
     */
    public List<ClassUser> getMembers() {
        members = new Select().from(ClassUser.class).where("class = ?", id).execute();
        return members;

    }

    /**
     * Reloads members, then collects the user ids of rows whose character is exactly "student";
     * the set drops duplicates, and a null members list gives an empty set.
     */
    public Set<Integer> getStudentUserIds() {
        getMembers();
        Set<Integer> members = new HashSet<>();
        if (this.members != null) {
            for (ClassUser classUser : this.members) {
                if ("student".equals(classUser.character)) {
                    members.add(classUser.user);
                }
            }
        }
        return members;
    }

    /**
     * Same walk as getStudentUserIds but keeps rows whose character is "teacher"; the match is
     * case sensitive and a null character is skipped.
     */
    public Set<Integer> getTeacherUserIds() {
        getMembers();
        Set<Integer> members = new HashSet<>();
        if (this.members != null) {
            for (ClassUser classUser : this.members) {
                if ("teacher".equals(classUser.character)) {
                    members.add(classUser.user);
                }
            }
        }
        return members;
    }

    /**
     * Every stored member's user id regardless of character, deduplicated, e.g. rows for users 3,
     * 3 and 8 give {3, 8}.
     */
    public Set<Integer> getMemberUserIds() {
        getMembers();
        Set<Integer> members = new HashSet<>();
        if (this.members != null) {
            for (ClassUser classUser : this.members) {
                members.add(classUser.user);
            }
        }
        return members;
    }

    /**
     * An empty logo, as judged by StringUtils.isEmpty, loads the default group avatar for this
     * class instead; both paths draw a round shape.
     */
    public void displayLogo(ImageView imageView) {
        if (StringUtils.isEmpty(logo)) {
            GlideHelper.displayWithRoundShape(imageView.getContext(), LetuUtils.getDefaultGroupAvatar(this), imageView);
        } else {
            GlideHelper.displayWithRoundShape(imageView.getContext(), logo, imageView);
        }
    }

    /**
     * Gray-toned twin of displayLogo with the same fallback rule.
     */
    public void displayLogoGray(ImageView imageView) {
        if (StringUtils.isEmpty(logo)) {
            GlideHelper.displayWithRoundShapeGray(imageView.getContext(), LetuUtils.getDefaultGroupAvatar(this), imageView);
        } else {
            GlideHelper.displayWithRoundShapeGray(imageView.getContext(), logo, imageView);
        }
    }

    /**
     * A null pinyin sorts as an empty string, so comparisons never receive null.
     */
    @Override
    public String sortValue() {
        return name_pinyin == null?"":name_pinyin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format: the Parcel constructor must read the same types in the
     * same order, booleans travel as one byte each, and members goes as a typed list that
     * ClassUser.CREATOR rebuilds.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.logo);
        dest.writeInt(this.parent);
        dest.writeInt(this.school_id);
        dest.writeInt(this.created_by);
        dest.writeString(this.created_at);
        dest.writeInt(this.updated_by);
        dest.writeString(this.updated_at);
        dest.writeInt(this.geo_id);
        dest.writeByte(this.is_verified ? (byte) 1 : (byte) 0);
        dest.writeByte(this.subgroup_transparent ? (byte) 1 : (byte) 0);
        dest.writeString(this.name_pinyin);
        dest.writeTypedList(this.members);
        dest.writeString(this.type);
    }

    public OrgClass() {
    }

    protected OrgClass(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.logo = in.readString();
        this.parent = in.readInt();
        this.school_id = in.readInt();
        this.created_by = in.readInt();
        this.created_at = in.readString();
        this.updated_by = in.readInt();
        this.updated_at = in.readString();
        this.geo_id = in.readInt();
        this.is_verified = in.readByte() != 0;
        this.subgroup_transparent = in.readByte() != 0;
        this.name_pinyin = in.readString();
        this.members = in.createTypedArrayList(ClassUser.CREATOR);
        this.type = in.readString();
    }

    public static final Parcelable.Creator<OrgClass> CREATOR = new Parcelable.Creator<OrgClass>() {
        @Override
        public OrgClass createFromParcel(Parcel source) {
            return new OrgClass(source);
        }

        @Override
        public OrgClass[] newArray(int size) {
            return new OrgClass[size];
        }
    };

    /**
     * Returns the CLASS view type so a multi-item adapter can choose how to render this entry.
     */
    @Override
    public int getItemType() {
        return C.MultiAdapterType.CLASS;
    }

    @Table(name = "class_user", id = "_id")
    public static class ClassUser extends Model implements Parcelable, Serializable {
        @Column(unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
        public int id;
        @Column
        public int user;
        @Column
        public String title;
        @Column(name = "n_group")
        public int group;
        @Column
        public String rolesStr;
        /**
         * The column is named "class" rather than orgClass, and getMembers filters on that name,
         * so renaming it breaks the lookup.
         */
        @Column(name = "class")
        public int orgClass;
        @Column
        public String character;

        public List<Integer> roles;
        public User user_data;
        public OrgClass class_data ;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Unlike the outer class, the nested objects go in as Serializable and roles as a generic
         * list, so the constructor must cast them back in this same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeInt(this.user);
            dest.writeString(this.title);
            dest.writeInt(this.group);
            dest.writeString(this.rolesStr);
            dest.writeInt(this.orgClass);
            dest.writeString(this.character);
            dest.writeList(this.roles);
            dest.writeSerializable(this.user_data);
            dest.writeSerializable(this.class_data);
        }

        public ClassUser() {
        }

        protected ClassUser(Parcel in) {
            this.id = in.readInt();
            this.user = in.readInt();
            this.title = in.readString();
            this.group = in.readInt();
            this.rolesStr = in.readString();
            this.orgClass = in.readInt();
            this.character = in.readString();
            // readList appends into an existing list, so an empty one is created first.
            this.roles = new ArrayList<Integer>();
            in.readList(this.roles, Integer.class.getClassLoader());
            this.user_data = (User) in.readSerializable();
            this.class_data = (OrgClass) in.readSerializable();
        }

        public static final Parcelable.Creator<ClassUser> CREATOR = new Parcelable.Creator<ClassUser>() {
            @Override
            public ClassUser createFromParcel(Parcel source) {
                return new ClassUser(source);
            }

            @Override
            public ClassUser[] newArray(int size) {
                return new ClassUser[size];
            }
        };
    }
}
