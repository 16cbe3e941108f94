/*
 * An absence request for a child, with its dates, description, approval and reply details, passed
 * between components as a Parcel. getTypeStr turns the type code into a localized label, and
 * getUserColumn gathers the ids of the creator, updater, approver, replier and child.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.altavio.modules.pojo.notification;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.altavio.R;
import com.altavio.common.IUser;

import java.util.ArrayList;
import java.util.List;

public class NotificationAbsence implements Parcelable ,IUser{


    /**
     * Label values that other code compares with a label string.
     */
    public static final String LABLE_NORMAL = "normal";
    public static final String LABLE_LESSON = "lesson";

    public int id;
    public int user; //child id
    public String begin_at;
    public String end_at;
    public String description;
    public String type; //personal
    public int created_by;
    public int updated_by;
    public String created_at;
    public String updated_at;
    public int deleted_by;
    public String deleted_at;
    public String obj_label;
    public int approved_by;
    public String approved_at;
    public boolean is_approved;
    public String approval_opinion;
    public int org_id;
    public String replied_content;
    public int replied_by;
    public int school_id;

    public String opinion;

    public String getTypeStr(Context context) {
        // Only the exact string "sick" picks the sick label; any other type, including null, shows
        // the personal label.
        return context.getString("sick".equals(type) ? R.string.absent_type_sick : R.string.absent_type_personal);
    }

    public NotificationAbsence() {

    }

    @Override
    public List<Integer> getUserColumn() {
        // Order is creator, updater, approver, replier, child, e.g. created_by 4, updated_by 4,
        // nothing approved or replied, user 12 gives [4, 4, 0, 0, 12]; zeros and duplicates are
        // kept.
        List<Integer> ids = new ArrayList<>();
        ids.add(created_by);
        ids.add(updated_by);
        ids.add(approved_by);
        ids.add(replied_by);
        ids.add(user);
        return ids;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these in the same order; obj_label is not among them, so it
        // does not survive parceling.
        dest.writeInt(this.id);
        dest.writeInt(this.user);
        dest.writeString(this.begin_at);
        dest.writeString(this.end_at);
        dest.writeString(this.description);
        dest.writeString(this.type);
        dest.writeInt(this.created_by);
        dest.writeInt(this.updated_by);
        dest.writeString(this.created_at);
        dest.writeString(this.updated_at);
        dest.writeInt(this.deleted_by);
        dest.writeString(this.deleted_at);
        dest.writeInt(this.approved_by);
        dest.writeString(this.approved_at);
        // Approval flag carried as one byte, 1 for true and 0 for false.
        dest.writeByte(this.is_approved ? (byte) 1 : (byte) 0);
        dest.writeString(this.approval_opinion);
        dest.writeInt(this.org_id);
        dest.writeString(this.replied_content);
        dest.writeInt(this.replied_by);
        dest.writeInt(this.school_id);
        // opinion is written last and read last, so new fields belong after it in both methods.
        dest.writeString(this.opinion);
    }

    protected NotificationAbsence(Parcel in) {
        this.id = in.readInt();
        this.user = in.readInt();
        this.begin_at = in.readString();
        this.end_at = in.readString();
        this.description = in.readString();
        this.type = in.readString();
        this.created_by = in.readInt();
        this.updated_by = in.readInt();
        this.created_at = in.readString();
        this.updated_at = in.readString();
        this.deleted_by = in.readInt();
        this.deleted_at = in.readString();
        this.approved_by = in.readInt();
        this.approved_at = in.readString();
        this.is_approved = in.readByte() != 0;
        this.approval_opinion = in.readString();
        this.org_id = in.readInt();
        this.replied_content = in.readString();
        this.replied_by = in.readInt();
        // school_id precedes opinion here just as in writeToParcel.
        this.school_id = in.readInt();
        this.opinion = in.readString();
    }

    public static final Creator<NotificationAbsence> CREATOR = new Creator<NotificationAbsence>() {
        @Override
        public NotificationAbsence createFromParcel(Parcel source) {
            return new NotificationAbsence(source);
        }

        @Override
        public NotificationAbsence[] newArray(int size) {
            return new NotificationAbsence[size];
        }
    };
}
