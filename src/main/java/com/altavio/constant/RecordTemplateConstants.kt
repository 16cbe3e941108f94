/*
 * String identifiers for the field types, selection limits and permission kinds of record
 * templates. The trailing comments name the broader category that each field type falls into.
 */
package com.altavio.constant

object RecordTemplateConstants {

    object FiledTypes {
        const val DATE = "date"
        const val HAPPENED_TIME = "happened-time"
        const val DATETIME = "datetime"
        /**
         * According to their comments, the teacher, student and lesson people pickers are used
         * only inside select-knowledge fields.
         */
        const val SELECT_PEOPLE_TEACHER = "select-people-teacher" //select-people,只用于select-knowledge
        const val SELECT_PEOPLE_STUDENT = "select-people-student" //select-people,只用于select-knowledge
        const val SELECT_TEACHER = "select-teacher" //select-people
        const val SELECT_STUDENT = "select-student" //select-people
        const val SELECT_CHILDREN = "select-children" //select-people
        const val LOCATION = "location"
        const val TAG = "tag" //select-single
        const val UPLOAD_FILE = "upload-file" //file
        const val SELECT_LESSON = "select-lesson" //select-people,只用于select-knowledge
        const val SELECT_KNOWLEDGE = "select-knowledge" //select-knowledge
        const val INPUT_MULTIPLE = "input-multiple" //text
        const val INPUT_MULTIPLE_NO_TITLE = "input-multiple-no-title" //text
        const val SELECT_SINGLE = "select-single" //text
        const val SELECT_MULTIPLE = "select-multiple" //text
        /**
         * These two entries are settings fields: one for access permission and one for visibility
         * to parents.
         */
        const val LIMIT_OF_ACCESS = "limit-of-access";//访问权限
        const val PARENT_VISIBILITY = "parent-visibility";//家长端可见
    }

    /**
     * Sets whether a select field takes one option or several.
     */
    object LimitTypes {
        const val SINGLE = "single"
        const val MULTIPLE = "multiple" //select的时候多选
    }

    /**
     * Permission-related values used by templates.
     */
    object PermissionTypes {
        const val VISIBILITY = "visibility"
        const val COMMENT = "comment"
        const val PUBLIC = "public"
        const val PRIVATE = "private"
        const val OPTIONAL = "optional"
    }

}
