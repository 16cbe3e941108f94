/*
 * Parcelable holder of tag names for one bulk tag creation.
 */
package com.altavio.modules.network.param;

import android.os.Parcel;
import android.os.Parcelable;

public class BulkCreateTagParam implements Parcelable {
    public String[] names;

    public BulkCreateTagParam() {

    }

    public BulkCreateTagParam(String[] names) {
        this.names = names;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the names array, which the Parcel constructor reads back with createStringArray,
     * so both must change together if fields are added.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(names);
    }

    public BulkCreateTagParam(Parcel in) {
        names = in.createStringArray();
    }

    /**
     * Used by the Parcel framework to rebuild single instances and arrays.
     */
    public static final Creator<BulkCreateTagParam> CREATOR = new Creator<BulkCreateTagParam>() {
        public BulkCreateTagParam createFromParcel(Parcel source) {
            return new BulkCreateTagParam(source);
        }

        public BulkCreateTagParam[] newArray(int size) {
            return new BulkCreateTagParam[size];
        }
    };
}
