/*
 * Mutable, Serializable holder for a record: who it concerns, its classes and school, its
 * visibility and parent interaction switches, attached files, tags, knowledge tree nodes and
 * per-template text fields. Every field starts null, and the three nested classes are the element
 * types of the users, files and content_fields lists.
 */
package com.altavio.modules.network.param

import java.io.Serializable

class NewRecordSubmit : Serializable {
    companion object {
        /**
         * 家长模板 id
         * */
        const val PARENT_TEMPLATE_ID = 3
    }
    var id: String? = null
    var geo_id: Int? = null
    var users: MutableList<NewRecordUser>? = null
    var class_ids: MutableList<Int>? = null
    var school_id: Int? = null
    var category: String? = null
    var limit_of_access: String? = null
    var happened_at: String? = null
    var happened_at_origin: String? = null
    var client_role: String? = null
    var template_id: Int? = null
    var parent_visible: Boolean? = null
    var parent_like: Boolean? = null
    var parent_comment: Boolean? = null
    var lesson_id: Int? = null
    var allow_top: Boolean? = null
    var visible_class_ids : MutableList<Int>? = null
    var files: MutableList<NewRecordFile>? = null
    var tag_ids: MutableList<Int>? = null
    /**
     * Typed as a read-only List, unlike the other list fields, so elements cannot be added through
     * this reference.
     */
    var knowledge_tree_nodes: List<AbilitySubmit>? = null
    var content_fields: MutableList<ContentTextField>? = null
    var draft_box_id: Int? = null

    /**
     * One entry of files, pairing a file id with its type.
     */
    class NewRecordFile : Serializable {
        var file_id: String? = null /* 文件ID */
        var type: String? = null /* 文件类型 */
    }

    class NewRecordUser : Serializable {
        var role: String? = null
        var user_id: Int? = null
    }

    /**
     * One entry of content_fields, tying a template_field_id to its title and text.
     */
    class ContentTextField : Serializable {
        var template_field_id: Int? = null
        var title: String? = null
        var content: String? = null
    }
}
