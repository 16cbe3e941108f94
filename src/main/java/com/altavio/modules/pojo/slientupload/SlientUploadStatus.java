/*
 * One file of an upload job persisted as an ActiveAndroid row, holding its status, local path,
 * original flag and the bos id and media text.
 */
package com.altavio.modules.pojo.slientupload;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Upload state of one file of a SlientUploadSchedule.
 */
@Table(name = "slient_upload_status", id = "_id")
public class SlientUploadStatus extends Model {
    /**
     * A long, matching the type of the schedule row's _id that it refers to.
     */
    @Column
    public long schedule_id;
    @Column
    public String status;
    @Column
    public String file_path;
    @Column
    public boolean is_original;
    @Column
    public String bos_id;
    @Column
    public String bos_media;
}
