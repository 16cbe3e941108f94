/*
 * Plain holder for the binding fields that AccountBindResponse.toAccountBindData fills in.
 */
package com.altavio.modules.pojo.account.ui

class AccountBindData {
    var avatar: String = ""
    var id: Int = 0
    var name: String = ""
    var provider: String = ""
}
