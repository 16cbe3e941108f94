/*
 * Describes one relation record. ActiveAndroid stores it in the user_relation table, and it passes
 * between components as a Parcelable. The integer fields me, kith, target and source, the type and
 * relation_name strings, and the four can_ flags are copied one by one. The parcel constructor and
 * writeToParcel keep these in matching order. getItemType lets these records sit in multi-type
 * list adapters.
 */
package com.altavio.modules.pojo.org;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * The ActiveAndroid key column is _id, so the id field below is an ordinary column holding the
 * record's own id.
 */
@Table(id = "_id", name = "user_relation")
public class UserRelation extends Model implements Parcelable, Serializable, MultiItemEntity {
    /**
     * Unique with REPLACE, so saving a relation whose id already has a row overwrites that row.
     */
    @Column(onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    public int id;
    @Column
    public int me;
    @Column
    public int kith;
    @Column
    public String type;
    @Column
    public String relation_name;
    @Column
    public int target;
    @Column
    public int source;
    @Column
    public int create_at;
    @Column
    public int role;
    @Column
    public boolean can_pickup_child;
    @Column
    public boolean can_comment_teacher_record;
    @Column
    public boolean can_add_record;
    @Column
    public boolean can_view_teacher_record;
    /**
     * ActiveAndroid stores a Model-typed column as the key of the referenced row, so this links to
     * a row in the user table.
     */
    @Column
    public User me_data;

    public UserRelation() {
    }

    /**
     * Reads fields in the order writeToParcel writes them; booleans come back from single bytes,
     * true when nonzero.
     */
    protected UserRelation(Parcel in) {
        this.id = in.readInt();
        this.me = in.readInt();
        this.kith = in.readInt();
        this.type = in.readString();
        this.relation_name = in.readString();
        this.target = in.readInt();
        this.source = in.readInt();
        this.create_at = in.readInt();
        this.can_pickup_child = in.readByte() != 0;
        this.can_comment_teacher_record = in.readByte() != 0;
        this.can_add_record = in.readByte() != 0;
        this.can_view_teacher_record = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.me);
        dest.writeInt(this.kith);
        dest.writeString(this.type);
        dest.writeString(this.relation_name);
        dest.writeInt(this.target);
        dest.writeInt(this.source);
        dest.writeInt(this.create_at);
        dest.writeByte(this.can_pickup_child ? (byte) 1 : (byte) 0);
        dest.writeByte(this.can_comment_teacher_record ? (byte) 1 : (byte) 0);
        dest.writeByte(this.can_add_record ? (byte) 1 : (byte) 0);
        dest.writeByte(this.can_view_teacher_record ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UserRelation> CREATOR = new Parcelable.Creator<UserRelation>() {
        @Override
        public UserRelation createFromParcel(Parcel source) {
            return new UserRelation(source);
        }

        @Override
        public UserRelation[] newArray(int size) {
            return new UserRelation[size];
        }
    };

    /**
     * Every relation reports item type 0 to multi-type adapters.
     */
    @Override
    public int getItemType() {
        return 0;
    }
}
