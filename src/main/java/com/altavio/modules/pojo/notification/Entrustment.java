/*
 * An entrustment record covering a time range, a reason, who ordered it, the school and the child
 * ids it applies to. It is passed between components as a Parcel and reports its creator through
 * getUserColumn.
 */
package com.altavio.modules.pojo.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.altavio.common.IUser;

import java.util.ArrayList;
import java.util.List;

public class Entrustment implements Parcelable,IUser {

    /**
     * begin_at : 2016-05-08T14:00:00Z
     * order_by : parent
     * school_id : 1
     * created_at : 2016-05-09T09:03:46.871750Z
     * child_ids : [1]
     * created_by : 11
     * end_at : 2016-05-08T16:00:00Z
     * reason : reason
     * id : 3
     * is_canceled : false
     */

    public String begin_at;
    public String order_by;
    public int school_id;
    public String created_at;
    public int created_by;
    public String end_at;
    public String reason;
    public int id;
    public boolean is_canceled;
    public List<Integer> child_ids;

    public Entrustment() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // child_ids sits between created_at and created_by in this order, and the Parcel
        // constructor reads it at the same point; moving it in only one place shifts every later
        // field.
        dest.writeString(this.begin_at);
        dest.writeString(this.order_by);
        dest.writeInt(this.school_id);
        dest.writeString(this.created_at);
        dest.writeList(this.child_ids);
        dest.writeInt(this.created_by);
        dest.writeString(this.end_at);
        dest.writeString(this.reason);
        dest.writeInt(this.id);
        // Boolean carried as a single byte, read back as nonzero means true.
        dest.writeByte(this.is_canceled ? (byte) 1 : (byte) 0);
    }

    protected Entrustment(Parcel in) {
        this.begin_at = in.readString();
        this.order_by = in.readString();
        this.school_id = in.readInt();
        this.created_at = in.readString();
        // readList fills an existing list, so it is created first; a null list written above comes
        // back empty rather than null.
        this.child_ids = new ArrayList<Integer>();
        in.readList(this.child_ids, Integer.class.getClassLoader());
        this.created_by = in.readInt();
        this.end_at = in.readString();
        this.reason = in.readString();
        this.id = in.readInt();
        this.is_canceled = in.readByte() != 0;
    }

    public static final Creator<Entrustment> CREATOR = new Creator<Entrustment>() {
        @Override
        public Entrustment createFromParcel(Parcel source) {
            return new Entrustment(source);
        }

        @Override
        public Entrustment[] newArray(int size) {
            return new Entrustment[size];
        }
    };

    @Override
    public List<Integer> getUserColumn() {
        List<Integer> ids = new ArrayList<>();
        // Only the creator id is reported, 0 when the server omitted it.
        ids.add(created_by);
        return ids;
    }
}
