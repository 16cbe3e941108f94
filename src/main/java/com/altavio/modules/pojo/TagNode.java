package com.altavio.modules.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class TagNode implements Parcelable, Serializable{
    public List<Tag> path;
    public Integer id;
    public String name;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(path);
        // writeValue stores a type marker with the value, so a null id comes back as null.
        dest.writeValue(id);
        dest.writeString(name);
    }

    public TagNode() {
    }

    protected TagNode(Parcel in) {
        path = in.createTypedArrayList(Tag.CREATOR);
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        name = in.readString();
    }

    public static final Parcelable.Creator<TagNode> CREATOR = new Parcelable.Creator<TagNode>() {
        @Override
        public TagNode createFromParcel(Parcel source) {
            return new TagNode(source);
        }

        @Override
        public TagNode[] newArray(int size) {
            return new TagNode[size];
        }
    };
}
