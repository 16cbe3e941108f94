/*
 * Wraps either a section header title or an upload model as one list row, and maps each row to an
 * UploadCenterAdapter view type chosen by the model's runtime class. It also finds a row's index
 * by upload schedule id.
 */
package com.altavio.modules.view.common.slientupload.adapter;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.altavio.modules.pojo.Gallery;
import com.altavio.modules.pojo.draftbox.DraftBox;
import com.altavio.modules.pojo.newrecord.NewRecord;
import com.altavio.modules.view.common.slientupload.BaseSlientUploadModel;

import java.util.List;

public class BaseUploadSectionEntity<T extends BaseSlientUploadModel> implements MultiItemEntity {

    public boolean isHeader;
    public String header;
    public T data;

    public BaseUploadSectionEntity() {
    }

    public BaseUploadSectionEntity(boolean isHeader, String header) {
        this.header = header;
        this.isHeader = isHeader;
    }

    public BaseUploadSectionEntity(BaseSlientUploadModel data) {
        // Because of erasure this cast is unchecked; the model's real class is only tested later
        // in getItemType.
        this.data = (T) data;
    }


    // 1: section header, 3: gallery, 5: new record, 6: draft box, 0: other
    @Override
    public int getItemType() {
        // The header flag is tested first, so a header row keeps the header type even when data is
        // also set.
        if (isHeader) {
            return UploadCenterAdapter.ITEM_TYPE_HEADER;
        } else if (data instanceof Gallery) {
            return UploadCenterAdapter.ITEM_TYPE_GALLERY;

        } else if (data instanceof NewRecord) {
            return UploadCenterAdapter.ITEM_TYPE_TIMELINE;
        } else if (data instanceof DraftBox) {
            return UploadCenterAdapter.ITEM_TYPE_DRAFT;
        }
        return 0;
    }

    /**
     * Returns the index of the first row whose data has a matching uploadScheduleId, or -1 for a
     * null, empty or non-matching list; for [header, gallery with id 7], id 7 gives 1.
     */
    public static int getPostionByScheduleId(long id, List<? extends BaseUploadSectionEntity> uploadDataList) {
        if (uploadDataList == null || uploadDataList.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < uploadDataList.size(); i++) {
            // Header rows usually have no data, so they are skipped rather than dereferenced.
            if (uploadDataList.get(i).data == null) {
                continue;
            }
            if (id == uploadDataList.get(i).data.uploadScheduleId) {
                return i;
            }
        }
        return -1;
    }

}
