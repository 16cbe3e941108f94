/*
 * Stores two boolean flags in the app's shared preferences through MainApplication.getSP():
 * whether the teacher app guide is open, and whether loading school members has completed.
 */
package com.altavio.modules.cache

import com.altavio.MainApplication

object GuideCache {

    fun updateIsOpenTeacherAppGuide(isOpen: Boolean) {
        MainApplication.getSP().putBoolean("key_is_open_teacher_app_guide", isOpen)
    }

    fun getIsOpenTeacherAppGuide(): Boolean {
        return MainApplication.getSP().getBoolean("key_is_open_teacher_app_guide")
    }

    fun updateLoadSchoolMembersIsComplete(isComplete: Boolean) {
        MainApplication.getSP().putBoolean("key_load_school_members_complete", isComplete)
    }

    fun getLoadSchoolMembersIsComplete(): Boolean {
        return MainApplication.getSP().getBoolean("key_load_school_members_complete")
    }

}
