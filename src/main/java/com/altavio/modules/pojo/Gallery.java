/*
 * Paged media collection: each page's medias, tags and Media list are merged into one object
 * through addAll, and clear resets it for a fresh load. It reports the user ids of its Media items
 * and can travel in a Parcel, writing each map as a count followed by key and value pairs.
 */
package com.altavio.modules.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.altavio.common.IUser;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.pojo.media.MediaExtra;
import com.altavio.modules.view.common.slientupload.BaseSlientUploadModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Gallery extends BaseSlientUploadModel implements IUser, Parcelable, Serializable {

    /**
     * addAll replaces this rather than merging it, so it always holds the latest page's value.
     */
    public String cursor;
    public String mCurrentUser;//当前用户
    public Map<String, MediaExtra> medias = new LinkedHashMap<>();
    public Map<Integer, Tag> tags = new LinkedHashMap<>();
    public List<Media> galleries = new ArrayList<>();

    public Gallery() {

    }

    /**
     * mCurrentUser is left untouched; only the cursor and the three collections are reset.
     */
    public void clear() {
        cursor = "";
        medias.clear();
        tags.clear();
        galleries.clear();
    }

    public void addAll(Gallery data) {
        this.cursor = data.cursor;
        // Keys already present are overwritten by the incoming page's entries, while galleries is
        // appended, so duplicates there are kept.
        this.medias.putAll(data.medias);
        this.tags.putAll(data.tags);
        this.galleries.addAll(data.galleries);
    }

    @Override
    public List<Integer> getUserColumn() {
        List<Integer> userIdList = new ArrayList<>();
        // Ids are concatenated in Media order with duplicates kept, so two items by one user give
        // that id twice.
        for (Media gallery : galleries) {
            userIdList.addAll(gallery.getUserColumn());
        }
        return userIdList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cursor);
        dest.writeInt(this.medias.size());
        for (Map.Entry<String, MediaExtra> entry : this.medias.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
        dest.writeInt(this.tags.size());
        for (Map.Entry<Integer, Tag> entry : this.tags.entrySet()) {
            // Integer keys go through writeValue so they are read back as boxed values with
            // readValue.
            dest.writeValue(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
        dest.writeTypedList(this.galleries);
        dest.writeString(this.mCurrentUser);
    }

    /**
     * Reads must mirror writeToParcel in order: cursor, the medias count and pairs, the tags count
     * and pairs, galleries, then mCurrentUser.
     */
    protected Gallery(Parcel in) {
        this.cursor = in.readString();
        int medias_size = in.readInt();
        this.medias = new HashMap<>(medias_size);
        for (int i = 0; i < medias_size; i++) {
            String key = in.readString();
            MediaExtra value = in.readParcelable(MediaExtra.class.getClassLoader());
            this.medias.put(key, value);
        }
        int tags_size = in.readInt();
        this.tags = new HashMap<>(tags_size);
        for (int i = 0; i < tags_size; i++) {
            Integer key = (Integer) in.readValue(Integer.class.getClassLoader());
            Tag value = in.readParcelable(Tag.class.getClassLoader());
            this.tags.put(key, value);
        }
        this.galleries = in.createTypedArrayList(Media.CREATOR);
        this.mCurrentUser = in.readString();
    }

    public static final Creator<Gallery> CREATOR = new Creator<Gallery>() {
        @Override
        public Gallery createFromParcel(Parcel source) {
            return new Gallery(source);
        }

        @Override
        public Gallery[] newArray(int size) {
            return new Gallery[size];
        }
    };
}
