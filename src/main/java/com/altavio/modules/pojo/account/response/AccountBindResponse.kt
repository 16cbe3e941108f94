/*
 * Holds the fields of an account-binding response and copies a subset of them into AccountBindData
 * through toAccountBindData.
 */
package com.altavio.modules.pojo.account.response

import com.altavio.modules.pojo.account.ui.AccountBindData

class AccountBindResponse {
    var avatar: String = ""
    var id: Int = 0
    var created_at: String= ""
    var extra_data: String= ""
    var name: String= ""
    var provider: String= ""
    var uid: String= ""
    var updated_at: String= ""
    var user_id: String= ""


    /**
     * Only avatar, id, name and provider reach the new AccountBindData; the timestamps, uid,
     * user_id and extra_data are left behind.
     */
    fun toAccountBindData(): AccountBindData {
        val accountBindData = AccountBindData()
        accountBindData.avatar = avatar
        accountBindData.id = id
        accountBindData.name = name
        accountBindData.provider = provider
        return accountBindData
    }
}
