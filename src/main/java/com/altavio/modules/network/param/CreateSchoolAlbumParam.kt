/*
 * Mutable, Serializable holder describing one file or folder entry; every field is nullable and
 * starts null, so callers must set each value they need.
 */
package com.altavio.modules.network.param

import java.io.Serializable

class CreateSchoolAlbumParam : Serializable {
    var file_id: String? = null
    var file_name: String? = null
    var parent_id: String? = null
    var file_type: String? = null
    var school_id : Int? = null
    var is_folder: Boolean? = null
    var size: Long? = null

}
