/*
 * Carries the input of the participant selection screen through a Bundle: the two mode flags, the
 * candidate classes and users, and the ids already chosen. writeToParcel and the Parcel
 * constructor must handle the fields in the same order: two flag bytes, the two typed lists, then
 * the two id lists. Changing one side without the other misreads every later field.
 */
package com.altavio.modules.view.teacher.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 来帖 - 选择发送人时，传递使用的Item
 */

public class ChooseParticipantDTO implements Parcelable {

    // 是否可以选择
    public boolean selectable;
    // 是否展示班级
    public boolean showGroup;
    // 班级
    public List<OrgClass> groups;
    // 学生
    public List<User> users;
    // 已选择的班级
    public List<Integer> selectedGroups;
    // 已选择的学生
    public List<Integer> selectedUsers;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is stored as one byte, 1 for true and 0 for false.
        dest.writeByte(this.selectable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showGroup ? (byte) 1 : (byte) 0);
        // Typed lists are written with each element's own Parcelable form and are rebuilt with
        // that class's CREATOR.
        dest.writeTypedList(this.groups);
        dest.writeTypedList(this.users);
        dest.writeList(this.selectedGroups);
        dest.writeList(this.selectedUsers);
    }

    public ChooseParticipantDTO() {
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them.
     */
    protected ChooseParticipantDTO(Parcel in) {
        this.selectable = in.readByte() != 0;
        this.showGroup = in.readByte() != 0;
        this.groups = in.createTypedArrayList(OrgClass.CREATOR);
        this.users = in.createTypedArrayList(User.CREATOR);
        // The id lists are read into freshly made ArrayLists. Integer's class loader is used to
        // resolve the element values.
        this.selectedGroups = new ArrayList<>();
        in.readList(this.selectedGroups, Integer.class.getClassLoader());
        this.selectedUsers = new ArrayList<Integer>();
        in.readList(this.selectedUsers, Integer.class.getClassLoader());
    }

    /**
     * Needed by Parcel and Bundle to rebuild this object, for example when getParcelable is
     * called.
     */
    public static final Creator<ChooseParticipantDTO> CREATOR = new Creator<ChooseParticipantDTO>() {
        @Override
        public ChooseParticipantDTO createFromParcel(Parcel source) {
            return new ChooseParticipantDTO(source);
        }

        @Override
        public ChooseParticipantDTO[] newArray(int size) {
            return new ChooseParticipantDTO[size];
        }
    };
}
