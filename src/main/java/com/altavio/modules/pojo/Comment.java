/*
 * Comment record that can travel in a Parcel and reports the user ids it mentions. writeToParcel
 * and the Parcel constructor walk the fields in one fixed order, and the comment being replied to
 * is nested as another Comment written the same way. getCreatedAt reformats the raw created_at
 * string through DateTimeUtils.
 */
package com.altavio.modules.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.altavio.common.IUser;
import com.altavio.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class Comment implements Parcelable, IUser {

    /**
     * created_at : 2016-10-18T09:49:52.629Z
     * id : 57e4c540b6f634713ba9d006
     * created_by : 2840
     * type : comment
     * content : 1231232131233
     * reply_comment_id : 0
     * reply_user : 3078
     * app_name : 1231231
     */


    public String created_at;
    public int id;
    public int created_by;
    public String type;
    public String content;
    public String extras;
    public int reply_comment_id;
    public int reply_user;
    public String app_name;
    public Target target;
    public boolean deleted;
    public Comment reply_comment;//被回复内容

    public String getCreatedAt() {
        return DateTimeUtils.formatUTCToyyyyMMddHHmmss(this.created_at);
    }

    @Override
    public List<Integer> getUserColumn() {
        // Returns reply_user then created_by, two entries every time, even when both ids are
        // equal.
        List<Integer> userIdList = new ArrayList<>();
        userIdList.add(reply_user);
        userIdList.add(created_by);

        return userIdList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly; moving one write without its
        // read shifts every later field.
        dest.writeInt(this.reply_user);
        dest.writeParcelable(this.target, flags);
        // The boolean is stored as one byte: 1 for true, 0 for false.
        dest.writeByte(this.deleted ? (byte) 1 : (byte) 0);
        dest.writeString(this.created_at);
        dest.writeInt(this.created_by);
        dest.writeString(this.content);
        dest.writeString(this.extras);
        dest.writeString(this.type);
        dest.writeInt(this.id);
        // The nested reply is written recursively through this class's own writeToParcel; a null
        // reply is written as null and read back as null.
        dest.writeParcelable(this.reply_comment, flags);
        dest.writeInt(this.reply_comment_id);
        dest.writeString(this.app_name);
    }

    public Comment() {
    }

    protected Comment(Parcel in) {
        this.reply_user = in.readInt();
        this.target = in.readParcelable(Target.class.getClassLoader());
        this.deleted = in.readByte() != 0;
        this.created_at = in.readString();
        this.created_by = in.readInt();
        this.content = in.readString();
        this.extras = in.readString();
        this.type = in.readString();
        this.id = in.readInt();
        this.reply_comment = in.readParcelable(Comment.class.getClassLoader());
        this.reply_comment_id = in.readInt();
        this.app_name = in.readString();
    }

    /**
     * Creator required by Parcelable; it rebuilds a Comment through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
