/*
 * Event message that adds an upload schedule id and progress percent to the base type and data.
 */
package com.altavio.modules.view.common.slientupload;

import com.altavio.common.EventMessage;

public class UploadScheduleEvent<T> extends EventMessage<T> {
  public long scheduleId;
  public int uploadPercent;

  public UploadScheduleEvent(String type) {
    super(type);
  }

  public UploadScheduleEvent(String type, T data) {
    super(type, data);
  }


}
