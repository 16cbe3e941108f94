package com.altavio.modules.view.common.selector.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One local or uploaded picture or video in the selector. Two beans are the same media when their
 * urls match.
 */
public class MediaBean implements Parcelable, Serializable {
    public String id;
    public String name;
    public String url;
    public String thumbnailUrl;
    public String type;
    public int duration;
    public String durationStr;
    public String media_id;
    public String extra;

    public MediaBean() {
    }

    protected MediaBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        url = in.readString();
        thumbnailUrl = in.readString();
        type = in.readString();
        duration = in.readInt();
        durationStr = in.readString();
        media_id = in.readString();
        extra = in.readString();
    }

    public boolean isPicture() {
        return "picture".equals(type);
    }

    public boolean isVideo() {
        return "video".equals(type);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaBean)) return false;
        String other = ((MediaBean) o).url;
        return url == null ? other == null : url.equals(other);
    }

    @Override
    public int hashCode() {
        return url == null ? 0 : url.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(thumbnailUrl);
        dest.writeString(type);
        dest.writeInt(duration);
        dest.writeString(durationStr);
        dest.writeString(media_id);
        dest.writeString(extra);
    }

    public static final Creator<MediaBean> CREATOR = new Creator<MediaBean>() {
        @Override
        public MediaBean createFromParcel(Parcel source) {
            return new MediaBean(source);
        }

        @Override
        public MediaBean[] newArray(int size) {
            return new MediaBean[size];
        }
    };
}
