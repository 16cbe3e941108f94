/*
 * Holds one parent-side search result as a mutable Serializable record, and every field starts at
 * a non-null default of zero, an empty string, an empty list or true.
 */
package com.altavio.modules.pojo.search.parent

import com.altavio.modules.network.param.NewRecordSubmit

import java.io.Serializable

class ParentSearchResultData : Serializable {
    var id = 0
    var school_id = 0
    var template_id = 0
    var category: String = ""

    /**
     * Reuses the nested file and user types of NewRecordSubmit, so items share that class's
     * shapes.
     */
    var files = arrayListOf<NewRecordSubmit.NewRecordFile>()
    var users = arrayListOf<NewRecordSubmit.NewRecordUser>()
    var created_at: String = ""
    var tag_ids = arrayListOf<Int>()
    var parent_visible = true
    var content = ""
    var created_by = 0
    var limit_of_access = ""
    var class_ids = arrayListOf<Int>()
    var client_role = ""
}
