/*
 * Serializable upload request holding file paths, extra details, a business type and an original
 * flag, plus a helper that picks out local files.
 */
package com.altavio.modules.view.common.slientupload;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddScheduleParam implements Serializable {
  public List<String> files; //原文件
  public AddScheduleParamExtra extra;
  public String buinessType;
  public boolean isOriginal;

  /**
   * For one local path /a.jpg and one path starting with http, it returns [/a.jpg]; null or empty
   * input gives an empty list.
   */
  public static List<String> getNeedUploadFilePaths(List<AddScheduleParamFile> files) {
    List<String> needUploadFiles = new ArrayList<>();
    if (files == null || files.isEmpty()) return needUploadFiles;
    for (AddScheduleParamFile file : files) {
      if (!file.isNetworkFile()) {
        needUploadFiles.add(file.path);
      }
    }
    return needUploadFiles;
  }

}
