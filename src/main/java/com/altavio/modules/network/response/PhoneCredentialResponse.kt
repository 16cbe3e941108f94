/*
 * Holds the result of a phone credential lookup: a found flag, the found user's info, the
 * credential and the current user's info. Three nested Serializable classes hold these records,
 * with their lists starting empty and their counts at zero.
 */
package com.altavio.modules.network.response

import com.altavio.modules.pojo.org.School
import java.io.Serializable

class PhoneCredentialResponse: Serializable {

    /**
     * Being a Boolean?, an unset value stays null, which is distinct from an explicit false.
     */
    var found_user: Boolean? = null
    var found_user_info: UserInfo? = null
    var credential: PhoneCredential? = null
    var current_user_info: UserInfo? = null

    class UserInfo: Serializable {
        var schools: ArrayList<School> = ArrayList()
        var children: ArrayList<Children> = ArrayList()
        var record_count = 0
        var media_count = 0
        var report_count = 0
        var telephone: String? = null
        var date_joined: String? = null
        var class_count = 0
        var isChecked = false
    }

    class PhoneCredential: Serializable {

        var id = 0
        var original_uid: String = ""
        var created_by = 0
        var uid: String = ""
        var app_name: String = ""
        var created_at: String = ""
        var is_valid = false
        var extra_data: String = ""
    }

    class Children: Serializable {
        var id = 0
        var role = 0
        var relation_type: String = ""
        var relation_name: String = ""
        var username: String = ""
        var nickname: String = ""
    }
}
