/*
 * ActiveAndroid table mapping a media_id to its downloaded, original and thumbnail file paths.
 */
package com.altavio.modules.pojo.media;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "media_storage", id = "_id")
public class MediaStorage extends Model {
    /**
     * Unique with REPLACE, so saving a row whose media_id already exists overwrites the old row
     * instead of adding a second one.
     */
    @Column(onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    public String media_id;
    @Column
    public String download_path;
    @Column
    public String original_path;
    @Column
    public String thumbnail_path;
}
