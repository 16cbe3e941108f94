/*
 * Holds one media item as sent by the server, plus local file paths, and carries it between
 * components as a Parcel, through Java serialization, or as a row in a multi-type list adapter.
 * Thumbnail URLs are built from media_id and a pixel width taken from the current screen width.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, with extra
 * nested as a Parcelable and ratings as a Serializable. toNewRecordFile and toMediaDraft copy the
 * id and a type into submission and draft objects, and getUserColumn gathers user ids, including
 * the one held by extra.
 */
package com.altavio.modules.pojo.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.altavio.MainApplication;
import com.altavio.common.IUser;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.network.param.NewRecordSubmit;
import com.altavio.modules.pojo.Rating;
import com.altavio.modules.pojo.draftbox.RecordDraft;
import com.altavio.modules.view.common.slientupload.BaseSlientUploadModel;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.UrlUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Media extends BaseSlientUploadModel implements Parcelable, IUser, Serializable,MultiItemEntity {

    /**
     * Key for this item: thumbnail URLs are built from it, and it is copied as the file id by both
     * converters below.
     */
    public String media_id;

    public String bulk_id;

    public MediaExtra extra;
    /**
     * type is what isPicture tests and toMediaDraft copies, while media_type is what
     * toNewRecordFile copies; the two are kept apart.
     */
    public String type, media_type;
    public int id;
    public int user;
    public int created_by;
    public String created_at;
    public String taken_at;
    public String cachePath;
    public boolean is_original;
    /**
     * Starts as an empty page, so a Media built with the no-arg constructor never has null
     * ratings; after unparceling it holds whatever was serialized.
     */
    public PagingResponse<Rating> ratings = new PagingResponse<>();

    public List<Integer> tags;

    public List<Integer> users;

    public String localPath;

    /**
     * Returned by getItemType to pick the list layout; it is not written to the parcel, so an
     * unparceled Media reports 0.
     */
    public int itemType = 0;

    public MediaExtra getExtra() {
        return extra;
    }

    public String getItemThumbnailUrl(int divNum) {
        // Splits the screen width into divNum equal columns after taking 1dp per column for gaps,
        // e.g. 1080px wide, 1dp = 3px, divNum 3 gives (1080 - 9) / 3 = 357 by integer division;
        // divNum 0 throws ArithmeticException.
        int picWidth = (DensityUtil.getScreenMetrics(MainApplication.getInstance()).widthPixels
                - DensityUtil.dip2px(MainApplication.getInstance(), 1.0F) * divNum) / divNum;
        return UrlUtils.getThumbnailUrl(media_id, picWidth);
    }

    public String getItemThumbnailUrl() {
        // Fixed 270x270 request, independent of the screen size.
        return UrlUtils.getThumbnailUrl(media_id, 270, 270);
    }

    public String getPreviewThumbnailUrl() {
        // Uses the full screen width so the preview fills the display horizontally.
        int picWidth = DensityUtil.getScreenMetrics(MainApplication.getInstance()).widthPixels;
        return UrlUtils.getThumbnailUrl(media_id, picWidth);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these in exactly this order, so any new field must be added
        // at the same position in both places.
        dest.writeString(this.media_id);
        dest.writeParcelable(this.extra, flags);
        dest.writeString(this.type);
        dest.writeString(this.media_type);
        dest.writeInt(this.id);
        dest.writeInt(this.user);
        dest.writeInt(this.created_by);
        dest.writeString(this.created_at);
        dest.writeString(this.taken_at);
        dest.writeString(this.cachePath);
        // Parcel has no boolean writer here, so the flag travels as one byte, 1 for true and 0 for
        // false.
        dest.writeByte(this.is_original ? (byte) 1 : (byte) 0);
        dest.writeSerializable(this.ratings);
        dest.writeList(this.tags);
        dest.writeString(this.bulk_id);
        dest.writeList(this.users);
        dest.writeString(this.localPath);
    }

    public Media() {
    }

    protected Media(Parcel in) {
        this.media_id = in.readString();
        this.extra = in.readParcelable(MediaExtra.class.getClassLoader());
        this.type = in.readString();
        this.media_type = in.readString();
        this.id = in.readInt();
        this.user = in.readInt();
        this.created_by = in.readInt();
        this.created_at = in.readString();
        this.taken_at = in.readString();
        this.cachePath = in.readString();
        this.is_original = in.readByte() != 0;
        // Unchecked cast; the object must have been written by writeSerializable at the matching
        // position above.
        this.ratings = (PagingResponse<Rating>) in.readSerializable();
        // readList appends into an existing list, so a fresh list is created first; a null list
        // written by writeList comes back as this empty list.
        this.tags = new ArrayList<>();
        in.readList(this.tags, Integer.class.getClassLoader());
        this.bulk_id = in.readString();

        this.users = new ArrayList<>();
        in.readList(this.users, Integer.class.getClassLoader());
        this.localPath = in.readString();
    }

    /**
     * Required by Parcelable so the platform can rebuild Media objects and arrays from a Parcel.
     */
    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel source) {
            return new Media(source);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    @Override
    public List<Integer> getUserColumn() {
        // Order is user, created_by, then extra's ids, e.g. user 5, created_by 7, extra.created_by
        // 9 gives [5, 7, 9]; duplicates and zeros are kept, and extra must be non-null.
        List<Integer> ids = new ArrayList<>();
        ids.add(user);
        ids.add(created_by);
        ids.addAll(extra.getUserColumn());
        return ids;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public NewRecordSubmit.NewRecordFile toNewRecordFile() {
        NewRecordSubmit.NewRecordFile file = new NewRecordSubmit.NewRecordFile();
        // Takes media_type here, whereas toMediaDraft takes type.
        file.setFile_id(this.media_id);
        file.setType(this.media_type);
        return file;
    }
    public RecordDraft.UploadFileAttribute.File toMediaDraft() {
        RecordDraft.UploadFileAttribute.File file = new RecordDraft.UploadFileAttribute.File();
        file.setFile_id(this.media_id);
        file.setFile_type(this.type);
        return file;
    }

    public boolean isPicture(){
        // Exact, case-sensitive match; a null type gives false.
        return "picture".equals(type);
    }

}
