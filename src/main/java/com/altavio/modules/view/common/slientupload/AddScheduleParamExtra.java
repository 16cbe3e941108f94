/*
 * Serializable extra payload for an upload request, assembled by one factory from the caller's
 * data, users, tags and file lists.
 */
package com.altavio.modules.view.common.slientupload;

import com.altavio.modules.pojo.Tag;

import java.io.Serializable;
import java.util.List;

public class AddScheduleParamExtra implements Serializable {
  public List<Integer> userIds;
  public List<Tag> tags;
  public String data;
  public List<String> files; //原文件
  public List<String> sourceFiles;
  public List<AddScheduleParamFile> sourceUploadFiles;
  public List<AddScheduleParamFile> uploadFiles;


  public static AddScheduleParamExtra createAddScheduleParamExtra(
      String data,
      List<Integer> userIdList,
      List<Tag> selectTags,
      List<AddScheduleParamFile> uploadOriginalFiles,
      List<AddScheduleParamFile> thumbFiles) {
    // The factory stores the lists as given, so later changes by the caller show through.
    // Thumbnails go into sourceUploadFiles and originals into uploadFiles, while files keeps only
    // the original paths that still need uploading.
    AddScheduleParamExtra extra = new AddScheduleParamExtra();
    extra.data = data;
    extra.tags = selectTags;
    extra.userIds = userIdList;
    extra.sourceUploadFiles = thumbFiles;
    extra.uploadFiles = uploadOriginalFiles;
    extra.files = AddScheduleParam.getNeedUploadFilePaths(uploadOriginalFiles);
    return extra;
  }

}
