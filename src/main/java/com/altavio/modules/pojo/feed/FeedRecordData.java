/*
 * Carries the content of one feed entry, such as text, translation, media, time, linked users,
 * visibility, classes, attachments and lesson, and moves it through Android Parcels. writeToParcel
 * and the Parcel constructor must handle fields in the same order. Media items use Media's own
 * Parcelable creator, and attachments use Java serialization. getUserColumn exposes the linked
 * user ids.
 */
package com.altavio.modules.pojo.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.altavio.common.IUser;
import com.altavio.modules.pojo.Attachment;
import com.altavio.modules.pojo.media.Media;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FeedRecordData implements Parcelable, IUser {

    public int id;
    // 笔记内容
    public String text;
    public String translate_text;
    public boolean isTranslateTextVisible = false;
    // 外部分享
    public String share_id;
    // 地理
    public int geo_id;
    //附加多媒体
    public ArrayList<Media> medias = new ArrayList<>();
    // 发生时间
    public String happened_at;
    /**
     * Only a default for objects built with the no-argument constructor; unparceling replaces it
     * with whatever was written, null included.
     */
    public String happened_at_type = "creation-time";
    // 联系人
    public List<Integer> users;
    // 可见家长
    public boolean parent_visible;
    // 权限
    public String access;
    // 班级内私有 id
    public int access_group;
    // 多分班id
    public List<Integer> classes;

    public List<Attachment> attachments;

    // 是否关联了知识点考核
    public boolean knowledge_evaluated;

    public int lesson_id;

    public FeedRecordData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.text);
        dest.writeString(this.translate_text);
        dest.writeByte(this.isTranslateTextVisible ? (byte) 1 : (byte) 0);
        dest.writeString(this.share_id);
        dest.writeInt(this.geo_id);
        // Pairs with createTypedArrayList below, which rebuilds a new list of Media through
        // Media.CREATOR.
        dest.writeTypedList(this.medias);
        dest.writeString(this.happened_at);
        dest.writeString(this.happened_at_type);
        dest.writeList(this.users);
        dest.writeByte(this.parent_visible ? (byte) 1 : (byte) 0);
        dest.writeString(this.access);
        dest.writeInt(this.access_group);
        dest.writeList(this.classes);
        // The cast needs the runtime list to be Serializable, as ArrayList is; reading casts it
        // back to List<Attachment> without a check.
        dest.writeSerializable((Serializable) this.attachments);
        dest.writeByte(this.knowledge_evaluated ? (byte) 1 : (byte) 0);
        dest.writeInt(this.lesson_id);
    }

    /**
     * Reads strictly in write order; swapping two reads of the same kind, such as text and
     * translate_text, would silently swap their values rather than fail.
     */
    protected FeedRecordData(Parcel in) {
        this.id = in.readInt();
        this.text = in.readString();
        this.translate_text = in.readString();
        this.isTranslateTextVisible = in.readByte() != 0;
        this.share_id = in.readString();
        this.geo_id = in.readInt();
        this.medias = in.createTypedArrayList(Media.CREATOR);
        this.happened_at = in.readString();
        this.happened_at_type = in.readString();
        // users and classes get fresh ArrayLists before readList, so both are non-null after
        // reading.
        this.users = new ArrayList<>();
        in.readList(this.users, Integer.class.getClassLoader());
        this.parent_visible = in.readByte() != 0;
        this.access = in.readString();
        this.access_group = in.readInt();
        this.classes = new ArrayList<>();
        in.readList(this.classes, Integer.class.getClassLoader());
        this.attachments = (List<Attachment>) in.readSerializable();
        this.knowledge_evaluated = in.readByte() != 0;
        this.lesson_id = in.readInt();
    }

    public static final Parcelable.Creator<FeedRecordData> CREATOR = new Parcelable.Creator<FeedRecordData>() {
        @Override
        public FeedRecordData createFromParcel(Parcel source) {
            return new FeedRecordData(source);
        }

        @Override
        public FeedRecordData[] newArray(int size) {
            return new FeedRecordData[size];
        }
    };

    @Override
    public List<Integer> getUserColumn() {
        // Returns a copy of users, empty when users is null; repeated ids are kept.
        List<Integer> list = new ArrayList<>();
        if (users != null) {
            list.addAll(users);
        }

        return list;
    }
}
