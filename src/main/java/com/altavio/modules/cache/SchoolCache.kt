/*
 * Answers school-level questions from several stores: a key-value cache for the current school id,
 * shared preferences for the enabled module list, the ActiveAndroid class table, and the school
 * data and roles held by UserCache. Member searches take OrgCache's text-matched user map and keep
 * only users whose school member entry has the wanted character, then sort by pinyin. When
 * UserCache has no school or no members, searches and role lookups return empty lists.
 */
package com.altavio.modules.cache

import com.activeandroid.query.Select
import com.altavio.MainApplication
import com.altavio.modules.pojo.org.OrgClass
import com.altavio.modules.pojo.org.SchoolRole
import com.altavio.modules.pojo.org.User
import com.altavio.utils.SortUtils
import com.altavio.utils.StringUtils

object SchoolCache {

    fun updateCurrentSchool(schoolId: Int) {
        MainApplication.getCache().put("cache_current_school", schoolId.toString())
    }

  fun hasClasses(): Boolean {
    // Bookable classes are not counted
    return Select().from(OrgClass::class.java).where(" type != ?", "bookable").count() > 0
  }

    /**
     * Stored as one comma-joined string; for example {"a","b"} becomes "a,b", which
     * hasSchoolModule splits back into a set.
     */
    fun updateSchoolModuleConfig(configs: Set<String>) {
        val array = configs.toTypedArray()
        val config = StringUtils.join(array, ",")
        MainApplication.getSP().putString("cache_school_module_config", config)
    }

    fun hasSchoolModule(module: String): Boolean {
        val config = MainApplication.getSP().getString("cache_school_module_config")
        // An unset or empty config means no module is enabled.
        if (StringUtils.isEmpty(config)) {
            return false
        }
        val configs = config.split(",")
        val configSet = HashSet(configs)
        return configSet.contains(module)
    }

    fun getSchoolStudentsBySearchText(text: String): List<User> {
        val result = ArrayList<User>()
        val map = OrgCache.THIS.getUserCacheMapBySearchText(text)
        val ids = HashSet<Int>()
        for (schoolUser in UserCache.THIS.schoolData?.school?.members ?: return result) {
            if ("student" == schoolUser.character) {
                ids.add(schoolUser.user)
            }
        }
        // A user must both match the search text and appear as a student member; a matched user
        // who is not a school member is dropped.
        for (key in map.keys) {
            if (ids.contains(key)) {
                map[key]?.let { result.add(it) }
            }
        }
        if (result.isEmpty()) {
            return result
        }
        SortUtils.sortByPinyin(result)
        return result
    }

    fun getSchoolTeachersBySearchText(text: String): List<User> {
        val result = ArrayList<User>()
        val map = OrgCache.THIS.getUserCacheMapBySearchText(text)
        val ids = HashSet<Int>()
        for (schoolUser in UserCache.THIS.schoolData?.school?.members ?: return result) {
            if ("teacher" == schoolUser.character) {
                ids.add(schoolUser.user)
            }
        }
        for (key in map.keys) {
            if (ids.contains(key)) {
                map[key]?.let { result.add(it) }
            }
        }
        if (result.isEmpty()) {
            return result
        }
        SortUtils.sortByPinyin(result)
        return result
    }

    fun getSchoolRolesBySearchText(text: String): List<SchoolRole> {
        val result = ArrayList<SchoolRole>()
        for (role in UserCache.THIS.schoolRoles ?: return result) {
            // Case-insensitive substring match, so an empty text matches every role.
            if (role.name.toLowerCase().contains(text.toLowerCase())) {
                result.add(role)
            }
        }
        return result
    }

    fun getSchoolMemberIdsByRole(role: Int): ArrayList<Int> {
        val result = ArrayList<Int>()
        val schoolData = UserCache.THIS.schoolData
        if (schoolData?.school == null) {
            return result
        }
        for (schoolUser in schoolData.school.members ?: return result) {
            if (schoolUser.roles.contains(role)) {
                result.add(schoolUser.user)
            }
        }
        return result
    }

    fun getSchoolRoleById(role: Int): SchoolRole? {
        val roles = UserCache.THIS.schoolRoles
        // Picks the first role whose id equals the argument, or null when none does.
        val index = roles.map { it.id }.indexOf(role)
        return if (index != -1) roles[index] else null
    }
}
