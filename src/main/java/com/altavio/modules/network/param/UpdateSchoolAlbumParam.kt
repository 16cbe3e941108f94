/*
 * Serializable holder for a school_id and a file_name, both starting null.
 */
package com.altavio.modules.network.param

import java.io.Serializable

class UpdateSchoolAlbumParam : Serializable {
    var school_id: Int? = null
    var file_name: String? = null
}
