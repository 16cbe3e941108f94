package com.altavio.modules.view.common.account.ui

import com.altavio.base.IBaseView
import com.altavio.modules.pojo.account.ui.AccountBindData
import com.altavio.modules.pojo.account.ui.MagnetQRCode
import com.altavio.modules.pojo.org.User

import java.util.ArrayList

/**
 * 我的帐号页面的View
 */

interface IAccountView : IBaseView {

    //刷新用户信息成功
    fun refreshSuccesss(user: User)

    //绑定信息
    fun getBindDataList(accountList: ArrayList<AccountBindData>)

    //解绑微信成功
    fun unbindWeiXin()

    //解绑雷达成功
    fun unbindMagnet()

    //获取二维码成功
    fun openUri(magnetQRCode: MagnetQRCode)

    //绑定雷达成功
    fun bindMagnetSuccess(bindId: Int)

    //绑定微信成功
    fun bindWeiXinSuccess(bindId: Int)

    //错误显示
    fun showError(message:String)
}
