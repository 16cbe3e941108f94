/*
 * Timeline entry that adds Serializable to BaseSlientUploadModel and stays open.
 */
package com.altavio.modules.pojo.timeline

import com.altavio.modules.view.common.slientupload.BaseSlientUploadModel

import java.io.Serializable

public open class TimelineData : BaseSlientUploadModel(), Serializable
