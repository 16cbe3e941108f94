/*
 * A school role stored as an ActiveAndroid row, with a nested Count that pairs a role id with how
 * many members hold it and can be passed as a Parcelable or Serializable.
 */
package com.altavio.modules.pojo.org;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = Role.TABLE_NAME, id = "_id")
public class Role extends Model implements Serializable {
    public static final String TABLE_NAME = "role";

    /**
     * Saving a role whose id is already stored replaces the old row.
     */
    @Column(name = "id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int id;

    @Column(name = "name")
    public String name;

    @Column(name = "name_en")
    public String name_en;

    @Column(name = "school")
    public int school;

    /**
     * Number of members holding one role in a group.
     */
    public static class Count implements Parcelable, Serializable {
        public int role;
        public int count;

        public Count() {
        }

        /**
         * Reads the fields in the order writeToParcel writes them, role then count; changing one
         * order without the other swaps the values.
         */
        protected Count(Parcel in) {
            role = in.readInt();
            count = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(role);
            dest.writeInt(count);
        }

        /**
         * Android builds Count instances from a parcel through this static CREATOR field, which
         * every Parcelable needs.
         */
        public static final Parcelable.Creator<Count> CREATOR = new Parcelable.Creator<Count>() {
            @Override
            public Count createFromParcel(Parcel source) {
                return new Count(source);
            }

            @Override
            public Count[] newArray(int size) {
                return new Count[size];
            }
        };
    }
}
