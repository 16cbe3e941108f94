/*
 * Saves class membership rows in ActiveAndroid and passes any user data embedded in a membership
 * to OrgCache.THIS.updateUserCache. updateClassUsers simply delegates to addClassUsers, so adding
 * and updating behave the same.
 */
package com.altavio.modules.cache

import com.activeandroid.ActiveAndroid
import com.activeandroid.query.Delete
import com.altavio.modules.pojo.org.OrgClass
import com.altavio.modules.pojo.org.User
import com.altavio.utils.StringUtils
import com.orhanobut.logger.Logger
import java.util.Arrays

object ClassUserCache {

    /**
     * All saves share one transaction. Any exception, such as null roles, is logged and swallowed,
     * and the database writes made in the batch roll back because success is never marked.
     */
    fun addClassUsers(classUsers: Collection<OrgClass.ClassUser>) {
        if (classUsers.isEmpty()) {
            return
        }
        ActiveAndroid.beginTransaction()
        try {
            for (cu in classUsers) {
                // Copies group into orgClass and flattens roles with Arrays.toString, matching how
                // ClassCache.updateClasses stores members.
                cu.orgClass = cu.group
                cu.rolesStr = Arrays.toString(cu.roles!!.toTypedArray())
                cu.save()
                if (cu.user_data != null) {
                    OrgCache.THIS.updateUserCache(listOf<User>(cu.user_data!!))
                }
            }
            ActiveAndroid.setTransactionSuccessful()
        } catch (e: Exception) {
            Logger.e(e.message?:"")
        } finally {
            ActiveAndroid.endTransaction()
        }
    }

    fun updateClassUsers(classUsers: Collection<OrgClass.ClassUser>) {
        addClassUsers(classUsers)
    }

    fun deleteClassUsers(classUsers: Collection<OrgClass.ClassUser>) {
        if (classUsers.isEmpty()) {
            return
        }
        // Deletes by row id without a transaction and leaves OrgCache untouched.
        Delete().from(OrgClass.ClassUser::class.java).where("id in ( " + StringUtils.join(ArrayList(classUsers.map { it.id }.toList()).iterator(), ",") + " ) ").execute<OrgClass>()
    }

}
