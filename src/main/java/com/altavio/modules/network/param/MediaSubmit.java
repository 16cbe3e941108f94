/*
 * Describes one media item to submit, with ids, type, owner and timestamps, and can be passed in a
 * Parcel. writeToParcel and the Parcel constructor handle the same eight fields in the same order.
 * extra is not among them, so an instance read back from a Parcel has extra set to null.
 */
package com.altavio.modules.network.param;

import android.os.Parcel;
import android.os.Parcelable;

import com.altavio.modules.pojo.media.MediaExtra;

public class MediaSubmit implements Parcelable {

    /**
     * media_id : 016f9c8b8b2d45a7aac7b1cda83533ea
     * type : picture
     * media_type : taken
     * id : 016f9c8b8b2d45a7aac7b1cda83533ea
     * created_by : 1
     * created_at : 2018-03-28T11:08:45.18+08:00
     * taken_at : 2017-02-18T00:00:00+08:00
     */

    public String media_id;
    public String type;
    public String media_type;
    public String id;
    public int user;
    public int created_by;
    public String created_at;
    public String taken_at;
    public MediaExtra extra;

    public MediaExtra getExtra() {
        return this.extra;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel values are read by position, so this write order must match MediaSubmit(Parcel)
     * exactly. Inserting or swapping a field here shifts every later value on the reading side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.media_id);
        dest.writeString(this.type);
        dest.writeString(this.media_type);
        dest.writeString(this.id);
        dest.writeInt(this.user);
        dest.writeInt(this.created_by);
        dest.writeString(this.created_at);
        dest.writeString(this.taken_at);
    }

    public MediaSubmit() {
    }

    /**
     * Protected; other classes rebuild instances through CREATOR.
     */
    protected MediaSubmit(Parcel in) {
        this.media_id = in.readString();
        this.type = in.readString();
        this.media_type = in.readString();
        this.id = in.readString();
        this.user = in.readInt();
        this.created_by = in.readInt();
        this.created_at = in.readString();
        this.taken_at = in.readString();
    }

    public static final Creator<MediaSubmit> CREATOR = new Creator<MediaSubmit>() {
        @Override
        public MediaSubmit createFromParcel(Parcel source) {
            return new MediaSubmit(source);
        }

        @Override
        public MediaSubmit[] newArray(int size) {
            return new MediaSubmit[size];
        }
    };
}
