/*
 * Keys for school module actions: timetable, curriculum, album viewing, download and upload, and
 * choosing album photos for records.
 */
package com.altavio.constant

object SchoolModuleConstants {

    const val READ_TIME_TABLE = "read-timetable"
    const val CURRICULUM_VIEW = "curriculum-view"
    const val SCHOOL_ALBUM_VIEW = "view-album"
    const val SCHOOL_ALBUM_DOWNLOAD = "download-album"
    const val SCHOOL_ALBUM_EDIT_UPLOAD = "edit-and-upload-album"
    const val SCHOOL_ALBUM_SEND_RECORD_CHOOSE = "send-records-choose-from-album"

}
