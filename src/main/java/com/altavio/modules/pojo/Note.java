/*
 * Story behavior model shared by network responses, list adapters and Android screens. It is
 * Parcelable through a hand-written constructor and writeToParcel that must handle the same fields
 * in the same order. Booleans travel as bytes, the nested data is preceded by a presence byte, and
 * ratings, comments and attachments go through Java serialization. It also reports its list view
 * type from its media and bound books, and hands out copies of its user and class ids through
 * IUser and IClass.
 */
package com.altavio.modules.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.altavio.common.IClass;
import com.altavio.common.IUser;
import com.altavio.common.MediaAdapterHelper;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.view.common.slientupload.BaseSlientUploadModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Note extends BaseSlientUploadModel implements IUser, IClass ,Parcelable ,MultiItemEntity {

    public static final String NOTE_TYPE_BEHAVIOR = "behavior";

    public int id;
    public String type;
    public List<Integer> users;
    public List<Integer> tags;
    public List<Integer> classes;
    public String text;
    public String translate_text; // 翻译出来的文字
    /**
     * Client-side flag, yet it is parcelled, so a shown translation stays shown when the note
     * moves between screens.
     */
    public boolean isTranslateTextVisible =false ; // 是否点击了翻译
    public boolean parent_visible; // true表示家长可见，false表示家长不可见
    public int created_by;
    public int updated_by;
    public int deleted_by;
    public String happened_at;
    public String updated_at;
    public String updated_at_type;
    public String created_at;
    public String deleted_at;
    public String permission;
    public ArrayList<Media> medias = new ArrayList<>();
    public PagingResponse<Rating> ratings;
    public PagingResponse<Comment> comments;
    public int geo_id;
    public String share_id;
    public int school_id; //学校ID
    public String access;  //权限分类分组
    public int access_group;
    public int record_id;
    public List<Attachment> attachments;
    public int behavior_id;

    public List<Integer> book_ids;  //绑定的书籍id
    public List<Integer> read_log_ids; //已阅读的书籍
    public boolean is_behavior;
    public NoteData data;

    public List<Integer> class_ids; //班级id

    public int lesson_id; //课程ID


    /**
     * Inner non-static class, so it can only be built through a Note instance, as the parcel
     * constructor does with new NoteData().
     */
    public class NoteData{
        public String text;
        public ArrayList<Media> medias;
        public int geo_id;
        public String share_id;
    }


    /**
     * A freshly built Note has an empty, non-null media list.
     */
    public Note(){
        this.medias = new ArrayList<>();
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side only misaligns every later read.
     */
    protected Note(Parcel in) {
        id = in.readInt();
        type = in.readString();
        users = new ArrayList<>();
        // readList fills a supplied list, so each id list is created first. A list written as null
        // comes back empty, because its size is stored as -1 and no elements follow.
        in.readList(users, Integer.class.getClassLoader());

        tags = new ArrayList<>();
        in.readList(tags, Integer.class.getClassLoader());

        classes = new ArrayList<>();
        in.readList(classes,Integer.class.getClassLoader());
        text = in.readString();
        translate_text = in.readString();
        isTranslateTextVisible = in.readByte() != 0;
        parent_visible = in.readByte() != 0;
        created_by = in.readInt();
        updated_by = in.readInt();
        deleted_by = in.readInt();
        happened_at = in.readString();
        updated_at = in.readString();
        updated_at_type = in.readString();
        created_at = in.readString();
        deleted_at = in.readString();
        permission = in.readString();
        // Unlike the id lists, createTypedArrayList returns null when medias was written as null,
        // so medias can be null after unparcelling.
        medias = in.createTypedArrayList(Media.CREATOR);
        // Unchecked casts: the parcel holds only the serialized object, so the generic types rest
        // on what writeToParcel stored.
        ratings = (PagingResponse<Rating>) in.readSerializable();
        comments = (PagingResponse<Comment>) in.readSerializable();
        geo_id = in.readInt();
        share_id = in.readString();
        school_id = in.readInt();
        access = in.readString();
        access_group = in.readInt();
        record_id = in.readInt();
        attachments = (List<Attachment>) in.readSerializable();

        book_ids = new ArrayList<>(); //已绑定的书籍ID
        in.readList(book_ids, Integer.class.getClassLoader());

        read_log_ids = new ArrayList<>(); //阅读记录的日志id
        in.readList(read_log_ids, Integer.class.getClassLoader());

        class_ids = new ArrayList<>();
        in.readList(class_ids,Integer.class.getClassLoader());

        lesson_id = in.readInt(); //课程ID
        behavior_id = in.readInt();
        is_behavior = in.readByte() != 0;
        // Presence byte from writeToParcel: data is rebuilt only when it was non-null when
        // written, and otherwise stays null.
        if (in.readByte() != 0) {
            data = new NoteData();
            data.text = in.readString();
            data.medias = in.createTypedArrayList(Media.CREATOR);
            data.geo_id = in.readInt();
            data.share_id = in.readString();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeList(users);
        dest.writeList(tags);
        dest.writeList(classes);
        dest.writeString(text);
        dest.writeString(translate_text);
        dest.writeByte((byte) (isTranslateTextVisible ? 1 : 0));
        dest.writeByte((byte) (parent_visible ? 1 : 0));
        dest.writeInt(created_by);
        dest.writeInt(updated_by);
        dest.writeInt(deleted_by);
        dest.writeString(happened_at);
        dest.writeString(updated_at);
        dest.writeString(updated_at_type);
        dest.writeString(created_at);
        dest.writeString(deleted_at);
        dest.writeString(permission);
        dest.writeTypedList(medias);
        dest.writeSerializable(ratings);
        dest.writeSerializable(comments);
        dest.writeInt(geo_id);
        dest.writeString(share_id);
        dest.writeInt(school_id);
        dest.writeString(access);
        dest.writeInt(access_group);
        dest.writeInt(record_id);
        // The cast requires the runtime list to implement Serializable, as ArrayList does;
        // otherwise it throws ClassCastException.
        dest.writeSerializable((Serializable) attachments);
        dest.writeList(book_ids);
        dest.writeList(read_log_ids);
        dest.writeList(class_ids);
        dest.writeInt(lesson_id);
        dest.writeInt(behavior_id);
        dest.writeByte((byte) (is_behavior ? 1 : 0));
        dest.writeByte((byte) (data != null ? 1 : 0));
        if (data != null) {
            dest.writeString(data.text);
            dest.writeTypedList(data.medias);
            dest.writeInt(data.geo_id);
            dest.writeString(data.share_id);
        }
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel source) {
            return new Note(source);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };

    //判断是否有阅读记录
    public boolean hasReadRecords() {
        // True only when at least one book id is bound; read_log_ids is not consulted.
        if (book_ids != null && !book_ids.isEmpty()){
            return true;
        }
        return false;
    }

    @Override
    public int getItemType() {

        // The view type depends on the media list and on whether books are bound, and
        // MediaAdapterHelper resolves both into one value.
        return MediaAdapterHelper.getViewType(medias,hasReadRecords());
    }

    @Override
    public List<Integer> getUserColumn() {
        List<Integer> userList = new ArrayList<>();
        // Returns a new list, so callers can change it without touching users; addAll requires
        // users to be non-null.
        userList.addAll(this.users);
        return userList;
    }

    @Override
    public List<Integer> getClassColumn() {
        List<Integer> classList = new ArrayList<>();
        // Copies class_ids, not the classes field, and requires class_ids to be non-null.
        classList.addAll(this.class_ids);
        return classList;
    }
}
