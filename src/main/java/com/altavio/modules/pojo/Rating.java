/*
 * Rating record that can be parcelled, serialized and asked for the user who created it.
 * writeToParcel and the Parcel constructor cover the same nine fields in the same order.
 */
package com.altavio.modules.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.altavio.common.IUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * TYPE_LIKE holds the type value for a like; compare type against it rather than against a
 * literal.
 */
public class Rating implements Parcelable, IUser, Serializable {

    /** 点赞类型 */
    public static final String TYPE_LIKE = "thumbup";

    /**
     * id : 589a23f4a26b9f5598397f3c
     * created_by : 2840
     * created_at : 2017-02-10T07:26:28.844Z
     * updated_at : 2017-02-10T07:26:28.844Z
     * rate : 5
     * type : thumbup
     * obj_id : 35
     * obj_label : sweetberry
     * app_name : babystory
     */

    public int id;
    public int created_by;
    public String created_at;
    public String updated_at;
    /**
     * rate is a plain int, and no range is enforced here.
     */
    public int rate;
    public String type;
    public String obj_id;
    public String obj_label;
    public String app_name;

    @Override
    public List<Integer> getUserColumn() {
        List<Integer> userIdList = new ArrayList<>();

        // Only the creator is reported, so the list always has exactly one entry.
        userIdList.add(created_by);

        return userIdList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor read for read; changing one side alone
        // misreads every later field.
        dest.writeInt(this.id);
        dest.writeInt(this.created_by);
        dest.writeString(this.created_at);
        dest.writeString(this.updated_at);
        dest.writeInt(this.rate);
        dest.writeString(this.type);
        dest.writeString(this.obj_id);
        dest.writeString(this.obj_label);
        dest.writeString(this.app_name);
    }

    /**
     * The no-argument constructor leaves the ints at 0 and the strings null.
     */
    public Rating() {
    }

    protected Rating(Parcel in) {
        this.id = in.readInt();
        this.created_by = in.readInt();
        this.created_at = in.readString();
        this.updated_at = in.readString();
        this.rate = in.readInt();
        this.type = in.readString();
        this.obj_id = in.readString();
        this.obj_label = in.readString();
        this.app_name = in.readString();
    }

    /**
     * Creator required by Parcelable; createFromParcel goes through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Rating> CREATOR = new Parcelable.Creator<Rating>() {
        @Override
        public Rating createFromParcel(Parcel source) {
            return new Rating(source);
        }

        @Override
        public Rating[] newArray(int size) {
            return new Rating[size];
        }
    };
}
