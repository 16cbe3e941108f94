/*
 * Wraps a list of schools, which stays empty until filled.
 */
package com.altavio.modules.network.response

import com.altavio.modules.pojo.org.School
import java.io.Serializable

class SchoolSearchResponse : Serializable {
    var schools: ArrayList<School> = ArrayList()
}
