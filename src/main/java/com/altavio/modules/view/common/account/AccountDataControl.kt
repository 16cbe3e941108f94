/*
 * Keeps the profile edit fields in one process-wide object shared by the edit screens. save()
 * copies the cached profile's avatar, name and gender into private old values and seeds the
 * editable new values from them, so it must run before editing starts. isChanged compares the
 * fields, toUserPatch turns the new values into a request and clear resets the state.
 */
package com.altavio.modules.view.common.account

import com.altavio.modules.cache.OrgCache
import com.altavio.modules.network.param.UserPatchParam
import com.altavio.utils.StringUtils

/**
 * 以全局变量存储个人资料编辑字段
 */
object AccountDataControl {

    // 用户新输入的头像
    var newAvatar: String = ""
    // 用户新输入的姓名
    var newName: String = ""
    // 用户新输入的性别
    var newGender: String = ""

    // 用户原有的头像
    private var oldAvatar: String = ""
    // 用户原有的姓名
    private var oldName: String = ""
    // 用户原有的性别
    private var oldGender: String = ""

    // 用户新选择的头像路径，不为空代表用户本次修改了头像
    var avatarFilePath: String = ""
    // 用户磁力码
    var magnetCode: String = ""

    /**
     * 保存用户原有数据，并以其初始化新数据
     */
    fun save() {
        // If the cached profile is null, nothing is assigned and every field keeps what an earlier
        // save or clear left in it.
        OrgCache.THIS.myProfile?.let {
            oldAvatar = it.avatar_id
            oldName = it.name
            oldGender = it.gender
            newAvatar = oldAvatar
            newName = oldName
            newGender = oldGender
        }

    }

    /**
     * 个人资料是否发生变更
     */
    fun isChanged(): Boolean {
        // A new avatar counts only through a chosen file path, not through newAvatar; picking a
        // file makes this true even when name and gender still equal the old values.
        return StringUtils.isNotEmpty(avatarFilePath)
                || newName != oldName
                || newGender != oldGender
    }

    /**
     * 头像是否发生变更
     */
    fun isAvatarChanged(): Boolean {
        return StringUtils.isNotEmpty(avatarFilePath)
    }


    fun toUserPatch(): UserPatchParam {
        val param = UserPatchParam()

        // All three values are sent whether changed or not, so an untouched field goes out as the
        // old value that save copied in.
        param.avatar_id = newAvatar
        param.name = newName
        param.gender = newGender
        return param
    }

    /**
     * 释放复用信息
     */
    fun clear() {
        newAvatar = ""
        newName = ""
        newGender = ""

        oldAvatar = ""
        oldName = ""
        oldGender = ""

        avatarFilePath = ""
    }

}
