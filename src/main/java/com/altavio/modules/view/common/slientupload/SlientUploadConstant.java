/*
 * String constants for upload statuses, business types and the upload cache directory name.
 */
package com.altavio.modules.view.common.slientupload;

public interface SlientUploadConstant {

  /**
   * Values compared by the status checks in BaseSlientUploadModel.
   */
  interface Status {
    String UPLOADING = "uploading";
    String FAILED = "failed";
    String SUCCESS = "success";
  }

  interface BusinessType {
    String TYPE_GALLERY = "gallery";
    String TYPE_RECORD = "record";
    String TYPE_DRAFT = "draft";
  }

  interface UploadCacheDir {
    String DIR_NAME = "media-upload";
  }
}
