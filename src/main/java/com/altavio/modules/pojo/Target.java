package com.altavio.modules.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a comment is attached to.
 */
public class Target implements Parcelable {
    public String target_id;
    public String target_label;

    public Target() {
    }

    protected Target(Parcel in) {
        target_id = in.readString();
        target_label = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(target_id);
        dest.writeString(target_label);
    }

    public static final Creator<Target> CREATOR = new Creator<Target>() {
        @Override
        public Target createFromParcel(Parcel in) {
            return new Target(in);
        }

        @Override
        public Target[] newArray(int size) {
            return new Target[size];
        }
    };
}
