/*
 * Models one entry of the kindergarten cloud album, which may be a folder or a file. It exposes
 * display strings for its date and size and converts itself into the generic MediaBean.
 */
package com.altavio.modules.pojo.school.album

import android.content.Context
import android.text.format.Formatter
import com.altavio.modules.view.common.selector.bean.MediaBean
import com.altavio.utils.DateTimeUtils
import com.altavio.utils.UrlUtils
import java.io.Serializable

/**
 * 幼稚园云相册
 */
class SchoolAlbumFile : Serializable {

    var id = ""

    var file_name = ""

    var file_type = ""

    var file_id = ""

    var parent_id = ""

    var created_by: Int = 0

    var created_at = ""

    var updated_by: Int = 0

    var updated_at = ""

    var deteled_by: Int = 0

    var deteled_at = ""

    var size: Long = 0

    var school_id: Int = 0

    var canSelectable: Boolean = false

    var isChecked: Boolean = false

    fun getFileDateStr(): String {
        return DateTimeUtils.formatUTCToyyyyMMdd(created_at)
    }

    fun getFileSizeStr(context: Context): String {
        // Folders get an empty size string; any other type has its byte count formatted by the
        // Android Formatter using the given context.
        return if ("folder" == file_type) {
            ""
        } else Formatter.formatFileSize(context, size)
    }

    /**
     * 转换成通用的MediaBean
     */
    fun toMediaBean(): MediaBean {
        val mediaBean = MediaBean()
        mediaBean.media_id = file_id
        mediaBean.type = file_type
        // Both URLs are derived from file_id alone, so file_name and size play no part in the
        // resulting MediaBean.
        mediaBean.url = UrlUtils.getUrl(file_id)
        mediaBean.thumbnailUrl = UrlUtils.getThumbnailUrl(file_id, 540)
        return mediaBean
    }

}
