/*
 * Shared upload state for list items: a schedule id, a status string and a percent, with status
 * checks against the Status constants.
 */
package com.altavio.modules.view.common.slientupload;

import java.util.List;

public class BaseSlientUploadModel {
  public long uploadScheduleId;
  public String uploadStatus;
  public int uploadPercent;


  public boolean isUploading() {
    // Calling equals on the constant keeps a null status from throwing; a null status then matches
    // no state.
    return SlientUploadConstant.Status.UPLOADING.equals(this.uploadStatus);
  }

  public boolean isFailed() {
    return SlientUploadConstant.Status.FAILED.equals(this.uploadStatus);
  }

  public boolean isSuccess() {
    return SlientUploadConstant.Status.SUCCESS.equals(this.uploadStatus);
  }


  /**
   * 获取positon
   */
  public static int getPostionByScheduleId(long scheduleId, List<? extends BaseSlientUploadModel> baseSlientUploadRecord) {
    // Linear scan that returns the first index whose schedule id matches, or -1 for a null or
    // empty list or no match.
    if (baseSlientUploadRecord == null || baseSlientUploadRecord.isEmpty()) {
      return -1;
    }
    for (int i = 0; i < baseSlientUploadRecord.size(); i++) {
      if (scheduleId == baseSlientUploadRecord.get(i).uploadScheduleId) {
        return i;
      }
    }
    return -1;
  }
}
