/*
 * Models one staff record and derives display text from it: subjectsText and rolesText flatten
 * lists into single strings, and gender() localizes the stored code. Both lists are nullable, and
 * a null or empty list yields an empty string.
 */
package com.altavio.modules.pojo.archive.response

import com.altavio.MainApplication
import com.altavio.R
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils

class StaffInfoResponse {
    var name = ""
    var nickname = ""
    var gender = ""
    var telephone = ""
    var subjects: ArrayList<Subjects>? = ArrayList()
    var roles: ArrayList<String>? = ArrayList()

    /**
     * Collects each subject's displayName in list order and passes them to StringUtils.join with a
     * single-space separator.
     */
    val subjectsText: String
        get() {
            if (subjects != null && !subjects!!.isEmpty()) {
                val subjectList = ArrayList<String>()
                for (subject in subjects!!) {
                    subjectList.add(subject.displayName)
                }
                return StringUtils.join(subjectList.toTypedArray<Any>(), " ")
            }
            return ""
        }

    val rolesText: String
        get() {
            if (roles != null && !roles!!.isEmpty()) {
                return StringUtils.join(roles!!.toTypedArray<Any>(), " ")
            }
            return ""
        }

    /**
     * Only the exact values male and female are replaced by string resources; any other value is
     * returned unchanged.
     */
    fun gender(): String {
        when (gender) {
            "male" -> return MainApplication.getInstance().getString(R.string.male)
            "female" -> return MainApplication.getInstance().getString(R.string.female)
        }
        return gender
    }

    class Subjects {
        var name = ""
        var color = ""
        var created_at = ""
        var created_by = ""
        var recommended = ""
        var name_en = ""
        var id = ""

        /**
         * Outside the China language setting, an empty name_en falls back to name.
         */
        val displayName: String
            get() = if (LetuUtils.isCurrentLanguageChina()) {
                name
            } else if (name_en.length != 0) {
                name_en
            } else {
                name
            }
    }
}
