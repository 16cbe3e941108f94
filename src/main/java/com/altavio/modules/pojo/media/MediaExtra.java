/*
 * File-level details of a media item: pixel size, names, CDN location, file size, hash and
 * creator. It is parceled in a fixed field order, with the nested attrs parceled in turn, reports
 * its creator through getUserColumn, and can copy its descriptive fields into a new
 * MediaExtraAttr.
 */
package com.altavio.modules.pojo.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.altavio.common.IUser;
import com.altavio.utils.DateTimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MediaExtra implements Parcelable ,IUser, Serializable {


    public int height;
    public String file_name;
    public String cdn_uid;
    public int width;
    public String cdn_url;
    public String media_type;
    public String duation;
    public MediaExtraAttr attrs;
    public String url;
    public String created_at;

    /**
     * Returns the formatted time, while the field keeps the raw UTC string that is parceled and
     * serialized.
     */
    public String getCreated_at(){
        return DateTimeUtils.formatUTCToyyyyMMddHHmmss(this.created_at);
    }

    public int size; //文件大小
    public String hash_sha1;
    public String id;
    public boolean is_original;
    public int created_by;

    public MediaExtra() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor mirrors this exact order; changing one without the other shifts
        // every later field.
        dest.writeInt(this.height);
        dest.writeString(this.file_name);
        dest.writeString(this.cdn_uid);
        dest.writeInt(this.width);
        dest.writeString(this.cdn_url);
        dest.writeString(this.media_type);
        dest.writeString(this.duation);
        dest.writeParcelable(this.attrs, flags);
        dest.writeString(this.url);
        dest.writeString(this.created_at);
        dest.writeInt(this.size);
        dest.writeString(this.hash_sha1);
        dest.writeString(this.id);
        dest.writeByte(this.is_original ? (byte) 1 : (byte) 0);
        dest.writeInt(this.created_by);
    }

    protected MediaExtra(Parcel in) {
        this.height = in.readInt();
        this.file_name = in.readString();
        this.cdn_uid = in.readString();
        this.width = in.readInt();
        this.cdn_url = in.readString();
        this.media_type = in.readString();
        this.duation = in.readString();
        // attrs is a nested Parcelable, so it needs its own class loader to be rebuilt.
        this.attrs = in.readParcelable(MediaExtraAttr.class.getClassLoader());
        this.url = in.readString();
        this.created_at = in.readString();
        this.size = in.readInt();
        this.hash_sha1 = in.readString();
        this.id = in.readString();
        this.is_original = in.readByte() != 0;
        this.created_by = in.readInt();
    }

    public static final Creator<MediaExtra> CREATOR = new Creator<MediaExtra>() {
        @Override
        public MediaExtra createFromParcel(Parcel source) {
            return new MediaExtra(source);
        }

        @Override
        public MediaExtra[] newArray(int size) {
            return new MediaExtra[size];
        }
    };

    @Override
    public List<Integer> getUserColumn() {
        // Only the creator is reported; an unset created_by yields [0].
        List<Integer> ids = new ArrayList<>();
        ids.add(created_by);
        return ids;
    }

    /**
     * Builds a new object on each call and copies seven fields, mapping duation onto duration;
     * rotation stays 0, and url, size and hash_sha1 are not carried over.
     */
    public MediaExtraAttr toExtraAttr() {
        MediaExtraAttr extraAttr = new MediaExtraAttr();
        extraAttr.cdn_uid = this.cdn_uid;
        extraAttr.cdn_url = this.cdn_url;
        extraAttr.duration = this.duation;
        extraAttr.file_name = this.file_name;
        extraAttr.height = this.height;
        extraAttr.media_type = this.media_type;
        extraAttr.width = this.width;
        return extraAttr;
    }
}
