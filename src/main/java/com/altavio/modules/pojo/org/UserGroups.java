/*
 * Links a user to a group with a manager flag, a title and an integer role list. It passes between
 * Android components as a Parcelable; the parcel constructor reads fields back in the order
 * writeToParcel writes them.
 */
package com.altavio.modules.pojo.org;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 一般和具体用户关联
 */

public class UserGroups implements Parcelable {
    public int id;
    public int user;
    public boolean is_manager;
    public String title;
    public int group;

    private List<Integer> roles;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.user);
        // Booleans travel as one byte: written as 1 or 0, read back as true when nonzero.
        dest.writeByte(this.is_manager ? (byte) 1 : (byte) 0);
        dest.writeString(this.title);
        dest.writeInt(this.group);
        dest.writeList(this.roles);
    }

    public UserGroups() {
    }

    /**
     * Any field added here must go at the same position in writeToParcel, or later reads shift.
     */
    protected UserGroups(Parcel in) {
        this.id = in.readInt();
        this.user = in.readInt();
        this.is_manager = in.readByte() != 0;
        this.title = in.readString();
        this.group = in.readInt();
        // The list is created first because readList fills an existing list.
        this.roles = new ArrayList<Integer>();
        in.readList(this.roles, Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<UserGroups> CREATOR = new Parcelable.Creator<UserGroups>() {
        @Override
        public UserGroups createFromParcel(Parcel source) {
            return new UserGroups(source);
        }

        @Override
        public UserGroups[] newArray(int size) {
            return new UserGroups[size];
        }
    };
}
