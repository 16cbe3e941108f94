/*
 * One upload entry with a path, type and id; copy returns a field-by-field duplicate.
 */
package com.altavio.modules.view.common.slientupload;

import com.altavio.utils.StringUtils;

public class AddScheduleParamFile {
  public String path;
  public String type;
  public String fileId;

  public boolean isNetworkFile() {
    // Any non-empty path starting with http counts, including https; a null or empty path counts
    // as local.
    return StringUtils.isNotEmpty(path) && path.startsWith("http");
  }

  public AddScheduleParamFile copy() {
    AddScheduleParamFile file = new AddScheduleParamFile();
    file.path = path;
    file.type = type;
    file.fileId = fileId;
    return file;
  }
}
