/*
 * Merges or removes school members inside UserCache's school data and writes the result back
 * through updateSchoolData. Adding first drops existing members with the same ids, so repeated
 * calls replace entries rather than duplicate them. It then pushes each member's user data into
 * OrgCache; updating is the same operation.
 */
package com.altavio.modules.cache

import com.altavio.modules.pojo.org.School

object SchoolUserCache {

    fun addSchoolUsers(schoolUsers: Collection<School.SchoolUser>) {
        if (schoolUsers.isEmpty()) {
            return
        }
        val ids = schoolUsers.map { it.id }
        val schoolData = UserCache.THIS.schoolData
        schoolData?.school?.members?.iterator()?.let {
            while (it.hasNext()) {
                if (it.next()?.id in ids) {
                    it.remove()
                }
            }
        }
        schoolData?.school?.members?.addAll(schoolUsers)
        UserCache.THIS.updateSchoolData(schoolData)

        val userData = schoolUsers.map { it.user_data }
        OrgCache.THIS.updateUserCache(userData)
    }

    fun updateSchoolUsers(schoolUsers: Collection<School.SchoolUser>) {
        addSchoolUsers(schoolUsers)
    }

    /**
     * Unlike adding, deletion leaves OrgCache's user entries as they are.
     */
    fun deleteSchoolUsers(schoolUsers: Collection<School.SchoolUser>) {
        if (schoolUsers.isEmpty()) {
            return
        }
        val ids = schoolUsers.map { it.id }
        val schoolData = UserCache.THIS.schoolData
        schoolData?.school?.members?.iterator()?.let {
            while (it.hasNext()) {
                if (it.next()?.id in ids) {
                    it.remove()
                }
            }
        }
        UserCache.THIS.updateSchoolData(schoolData)
    }
}
