/*
 * Mutable, Serializable holder pairing one school_id with a list of string ids, both starting
 * null.
 */
package com.altavio.modules.network.param

import java.io.Serializable
import java.util.ArrayList

class BulkDeleteSchoolAlbumParam : Serializable {
    var school_id: Int? = null
    var ids: ArrayList<String>? = null
}
