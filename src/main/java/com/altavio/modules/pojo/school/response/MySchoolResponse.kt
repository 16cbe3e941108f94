/*
 * Holds the three school lists returned for the current user and flattens them into one list.
 * Joined schools come first, then pending joins, then trial applications, each of them relabelled
 * as a demo school.
 */
package com.altavio.modules.pojo.school.response

import com.altavio.MainApplication
import com.altavio.R
import com.altavio.modules.pojo.org.School
import io.reactivex.functions.Function

class MySchoolResponse {
    var schools = ArrayList<School>()
    var pending_join_schools = ArrayList<School>()
    var pending_trial_applications = ArrayList<School>()

    class MySchoolsFunction : Function<MySchoolResponse, ArrayList<School>> {

        override fun apply(myschoolResponse: MySchoolResponse): ArrayList<School> {
            val schoolNotCompleted: ArrayList<School> = ArrayList<School>()
            schoolNotCompleted.addAll(myschoolResponse.schools)
            schoolNotCompleted.addAll(myschoolResponse.pending_join_schools)
            // Trial entries are changed in place, so the objects in pending_trial_applications
            // also keep the demo name and flag afterwards.
            for (school in myschoolResponse.pending_trial_applications) {
                school.name = MainApplication.getInstance().getString(R.string.title_demo_school)
                school.isDemoSchool = true
            }
            schoolNotCompleted.addAll(myschoolResponse.pending_trial_applications)
            return schoolNotCompleted
        }


    }
}
