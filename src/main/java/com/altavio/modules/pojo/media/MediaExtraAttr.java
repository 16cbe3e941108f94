/*
 * Descriptive attributes of a media file: CDN location, file name, pixel size, duration, type and
 * rotation. They travel between components as a Parcel or through Java serialization.
 * writeToParcel and the Parcel constructor handle the eight fields in the same order, so a new
 * field has to go at the same position in both.
 */
package com.altavio.modules.pojo.media;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MediaExtraAttr implements Parcelable, Serializable {


    /**
     * cdn_uid : 2a4e63d9f1abc6441a7abed98ddff693
     * file_name : huya_720p.mp4
     * height : 576
     * width : 960
     * duration : 34.167
     * media_type : video
     * rotation : 0
     */

    public String cdn_url;
    public String cdn_uid;
    public String file_name;
    public int height;
    public int width;
    /**
     * Kept as a string, so fractional seconds such as the sample above are passed on unchanged.
     */
    public String duration;
    public String media_type;
    public int rotation;

    public MediaExtraAttr() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back in this same order by the Parcel constructor below.
        dest.writeString(this.cdn_url);
        dest.writeString(this.cdn_uid);
        dest.writeString(this.file_name);
        dest.writeInt(this.height);
        dest.writeInt(this.width);
        dest.writeString(this.duration);
        dest.writeString(this.media_type);
        dest.writeInt(this.rotation);
    }

    protected MediaExtraAttr(Parcel in) {
        this.cdn_url = in.readString();
        this.cdn_uid = in.readString();
        this.file_name = in.readString();
        this.height = in.readInt();
        this.width = in.readInt();
        this.duration = in.readString();
        this.media_type = in.readString();
        this.rotation = in.readInt();
    }

    public static final Creator<MediaExtraAttr> CREATOR = new Creator<MediaExtraAttr>() {
        @Override
        public MediaExtraAttr createFromParcel(Parcel source) {
            return new MediaExtraAttr(source);
        }

        @Override
        public MediaExtraAttr[] newArray(int size) {
            return new MediaExtraAttr[size];
        }
    };
}
