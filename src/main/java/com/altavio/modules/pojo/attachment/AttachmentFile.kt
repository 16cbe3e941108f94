/*
 * Holds an attachment's metadata and converts it into a new Media, copying id, type and creation
 * time directly and moving size, file name and duration into a fresh MediaExtra.
 */
package com.altavio.modules.pojo.attachment

import com.altavio.modules.pojo.media.Media
import com.altavio.modules.pojo.media.MediaExtra
import com.altavio.modules.pojo.org.User

import java.io.Serializable

class AttachmentFile : Serializable {
    var id: String = ""
    var type: String = ""
    var size: Int = 0
    var created_at: String = ""
    var file_name: String = ""
    var duration: Double? = null
    var is_original: Boolean? = null
    var created_user: User? = null
    var localPath:String = ""

    fun toMedia(): Media {
        val media = Media()
        media.type = type
        media.media_id = id
        media.media_type = type
        media.created_at = created_at
        // A missing is_original becomes false in the Media.
        media.is_original = is_original ?: false
        media.extra = MediaExtra()
        media.extra.size = size
        media.extra.file_name = file_name
        // Kotlin's nullable toString turns a null duration into the text "null".
        media.extra.duation = duration.toString()
        return media
    }
}
