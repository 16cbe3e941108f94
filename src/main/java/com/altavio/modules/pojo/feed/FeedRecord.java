/*
 * Represents one feed entry: ratings, comments, id lists and a FeedRecordData payload. It can be
 * carried through an Android Parcel and shown in a multi-item list. getItemType picks the layout
 * from the payload's media and from whether book_ids has entries. getUserColumn and getClassColumn
 * supply ids for the IUser and IClass interfaces. writeToParcel and the Parcel constructor must
 * keep one shared field order, which is not the declaration order.
 */
package com.altavio.modules.pojo.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.altavio.common.IClass;
import com.altavio.common.IUser;
import com.altavio.common.MediaAdapterHelper;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.pojo.Comment;
import com.altavio.modules.pojo.Rating;
import com.altavio.modules.view.common.slientupload.BaseSlientUploadModel;

import java.util.ArrayList;
import java.util.List;

public class FeedRecord extends BaseSlientUploadModel implements Parcelable, IUser, MultiItemEntity,IClass {
    public static final String FEED_TYPE_RECORD = "record";
    public int id;
    public int record_id;
    public int behavior_id;
    public int lesson_id;
    public PagingResponse<Rating> ratings;
    public PagingResponse<Comment> comments;
    public boolean is_behavior;
    public List<Integer> tags;
    public List<Integer> tag_nodes;
    public List<Integer> types;
    public String updated_at;
    public String created_at;
    public int created_by;
    public int updated_by;
    public int school_id;
    public FeedRecordData data;
    public String access;
    public List<Integer> access_roles;
    public List<Integer> visible_class_ids;
    public List<Integer> class_ids;

    public List<Integer> book_ids;

    public FeedRecord() {
    }

    @Override
    public List<Integer> getUserColumn() {
        // Creator and updater ids come first, then the payload's users, then ids from each rating
        // and comment. data must be non-null here, while null ratings or comments, or null
        // results, are skipped.
        List<Integer> list = new ArrayList<>();
        list.add(created_by);
        list.add(updated_by);

        list.addAll(data.getUserColumn());

        if (ratings != null && ratings.results != null) {
            for (Rating r : ratings.results) {
                list.addAll(r.getUserColumn());
            }
        }

        if (comments != null && comments.results != null) {
            for (Comment c : comments.results) {
                list.addAll(c.getUserColumn());
            }
        }

        return list;
    }

    /**
     * True only when book_ids is non-null and holds at least one id.
     */
    private boolean hasReadRecords(){
        if (book_ids != null && !book_ids.isEmpty()){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public int getItemType() {
        // Requires data to be set; its medias list and the book flag are passed to
        // MediaAdapterHelper, which chooses the view type.
        return MediaAdapterHelper.getViewType(data.medias,hasReadRecords());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        // Ratings and comments go through Java serialization rather than Parcelable, so everything
        // they contain must be serializable.
        dest.writeSerializable(this.ratings);
        dest.writeSerializable(this.comments);
        dest.writeByte(this.is_behavior ? (byte) 1 : (byte) 0);
        dest.writeList(this.tags);
        dest.writeList(this.tag_nodes);
        dest.writeList(this.types);
        dest.writeString(this.updated_at);
        dest.writeString(this.created_at);
        dest.writeInt(this.created_by);
        dest.writeInt(this.updated_by);
        dest.writeInt(this.school_id);
        dest.writeParcelable(this.data, flags);
        dest.writeString(this.access);
        dest.writeList(this.access_roles);
        dest.writeList(this.visible_class_ids);
        // Must mirror the constructor below read for read; e.g. record_id comes right after
        // visible_class_ids there too, and any mismatch shifts every later value.
        dest.writeInt(this.record_id);
        dest.writeList(this.class_ids);
        dest.writeInt(this.behavior_id);
        dest.writeInt(this.lesson_id);
        dest.writeList(this.book_ids);
    }

    /**
     * Each list field gets a new ArrayList before readList fills it, so every list here is
     * non-null after unparceling.
     */
    protected FeedRecord(Parcel in) {
        this.id = in.readInt();
        // Unchecked casts: a parcel written by another type at this slot fails only when the
        // elements are used.
        this.ratings = (PagingResponse<Rating>) in.readSerializable();
        this.comments = (PagingResponse<Comment>) in.readSerializable();
        this.is_behavior = in.readByte() != 0;
        this.tags = new ArrayList<>();
        in.readList(this.tags, Integer.class.getClassLoader());
        this.tag_nodes = new ArrayList<>();
        in.readList(this.tag_nodes, Integer.class.getClassLoader());
        this.types = new ArrayList<>();
        in.readList(this.types, Integer.class.getClassLoader());
        this.updated_at = in.readString();
        this.created_at = in.readString();
        this.created_by = in.readInt();
        this.updated_by = in.readInt();
        this.school_id = in.readInt();
        // Uses FeedRecordData's class loader so its Parcelable creator can be found when reading
        // the nested object.
        this.data = in.readParcelable(FeedRecordData.class.getClassLoader());
        this.access = in.readString();
        this.access_roles = new ArrayList<>();
        in.readList(this.access_roles, Integer.class.getClassLoader());
        this.visible_class_ids = new ArrayList<>();
        in.readList(this.visible_class_ids, Integer.class.getClassLoader());
        this.record_id = in.readInt();
        this.class_ids = new ArrayList<Integer>();
        in.readList(this.class_ids, Integer.class.getClassLoader());
        this.behavior_id = in.readInt();
        this.lesson_id = in.readInt();
        this.book_ids = new ArrayList<>();
        in.readList(this.book_ids, Integer.class.getClassLoader());
    }

    /**
     * Parcelable needs this creator; it builds records through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<FeedRecord> CREATOR = new Parcelable.Creator<FeedRecord>() {
        @Override
        public FeedRecord createFromParcel(Parcel source) {
            return new FeedRecord(source);
        }

        @Override
        public FeedRecord[] newArray(int size) {
            return new FeedRecord[size];
        }
    };

    @Override
    public List<Integer> getClassColumn() {
        // Returns a new list, empty when class_ids is null, so callers can change it without
        // touching this record.
        List<Integer> list = new ArrayList<>();
        if (class_ids != null){
            list.addAll(class_ids);
        }

        return list;
    }
}
