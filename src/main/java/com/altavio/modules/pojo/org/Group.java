/*
 * Plain group record that is both Serializable and Parcelable so it can be passed between Android
 * components. writeToParcel flattens every field in a fixed sequence, and the protected Parcel
 * constructor reads them back in that same sequence, so the two lists must stay aligned field for
 * field. CREATOR is the hook Android calls to rebuild single instances or arrays from a Parcel.
 */
package com.altavio.modules.pojo.org;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class Group implements Parcelable, Serializable{
    public int id;
    public String name;
    public String logo;
    public int school;
    public int created_by;
    public String created_at;
    public int updated_by;
    public String updated_at;
    public int deleted_by;
    public String deleted_at;
    public List<Role.Count> counts;
    public String avatar;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.logo);
        dest.writeInt(this.school);
        dest.writeInt(this.created_by);
        dest.writeString(this.created_at);
        dest.writeInt(this.updated_by);
        dest.writeString(this.updated_at);
        dest.writeInt(this.deleted_by);
        dest.writeString(this.deleted_at);
        // A typed list is written as a length followed by each Count's own writeToParcel output,
        // so the reading side must use Role.Count.CREATOR at this same position or every later
        // field shifts.
        dest.writeTypedList(this.counts);
        dest.writeString(this.avatar);
    }

    public Group() {
    }

    protected Group(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.logo = in.readString();
        this.school = in.readInt();
        this.created_by = in.readInt();
        this.created_at = in.readString();
        this.updated_by = in.readInt();
        this.updated_at = in.readString();
        this.deleted_by = in.readInt();
        this.deleted_at = in.readString();
        this.counts = in.createTypedArrayList(Role.Count.CREATOR);
        this.avatar = in.readString();
    }

    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel source) {
            return new Group(source);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
