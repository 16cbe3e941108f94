/*
 * A queued background upload job persisted as an ActiveAndroid row: owner, business type,
 * progress, parameters and error text. Its file list and its map of already-uploaded media live
 * only in memory, and the helpers report whether the job is uploading and list its local file
 * paths.
 */
package com.altavio.modules.pojo.slientupload;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.altavio.modules.pojo.media.Media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One queued upload job; its files are SlientUploadStatus rows pointing at this row's _id.
 */
@Table(name = "slient_upload_schedule", id = "_id")
public class SlientUploadSchedule extends Model {
    @Column
    public int school_id;
    @Column
    public int user_id;
    @Column
    public String status;
    @Column
    public String business_type;
    @Column
    public int percent;
    @Column
    public boolean is_original;
    @Column
    public String params;
    @Column
    public String exception_message;

    /**
     * Not a column, so the file rows are not stored with this row and have to be put into this
     * list separately.
     */
    public List<SlientUploadStatus> files = new ArrayList<>();

    /**
     * Media already uploaded, keyed by local file path.
     */
    public Map<String, Media> uploadedMediaMap = new HashMap<>();

    public boolean isUploading() {
        // Compared from the constant side, so a null status gives false.
        return "uploading".equals(status);
    }

    public List<String> getFilePaths() {
        List<String> paths = new ArrayList<>();
        if (files != null) {
            for (SlientUploadStatus file : files) {
                // One path per file in list order; a null file_path is added as null.
                paths.add(file.file_path);
            }
        }
        return paths;
    }
}
