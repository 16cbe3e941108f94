/*
 * Second step of changing the phone number. It reuses LoginFragment in its change-phone mode to
 * verify the new number. When the fragment reports a credential, there are two paths: if an
 * existing user was found, the flow moves on to the selection screen with the whole response;
 * otherwise the credential id is sent through AccountService. On success, a dialog that cannot be
 * cancelled makes the user log out. On failure, the server message is shown as a toast.
 */
package com.altavio.modules.view.common.account.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.network.DataCallback
import com.altavio.modules.network.response.PhoneCredentialResponse
import com.altavio.modules.service.AccountService
import com.altavio.modules.view.common.login.fragment.LoginFragment
import com.altavio.utils.LetuUtils
import com.altavio.utils.dialog.EtuDialog
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

/**
 *  更新手机号2，验证手机号 走快捷登录步骤
 */
class PhoneChangeVerifyPhoneActivity : BaseHeadActivity() {

    override fun getHeadTitle(): Int = R.string.account_change_phone_verify_phone_title

    override fun getLayout(): Int = R.layout.account_change_phone_verify_phone_layout

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, PhoneChangeVerifyPhoneActivity::class.java))
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        toolBar?.let {
            toolBar.setNavigationIcon(R.mipmap.icon_back_green_new)
            toolBar.setTitleTextColor(ContextCompat.getColor(this, R.color.black))
        }
        // The listener is attached before the transaction commits, so the fragment has a callback
        // in place by the time it can report success.
        val fragment = LoginFragment.getChangePhoneInstance()
        fragment.onChangePhoneListener = object : LoginFragment.OnChangePhoneListener {
            override fun onChangePhoneSuccess(response: PhoneCredentialResponse) {
                // found_user is nullable. Only an explicit true leads to selection, while false
                // and null both submit the credential here.
                if (response.found_user == true) {
                    PhoneChangeSelectPhoneActivity.start(this@PhoneChangeVerifyPhoneActivity, response)
                } else {
                    submitPhoneCredential(response)
                }
            }
        }
        // commitAllowingStateLoss does not throw when the activity state is already saved; in that
        // case the fragment swap may be lost.
        supportFragmentManager?.beginTransaction()?.replace(com.melsadex.santu.R.id.container, fragment)?.commitAllowingStateLoss()
    }

    /**
     * 提交手机号凭证
     */
    private fun submitPhoneCredential(response: PhoneCredentialResponse) {
        // The loading dialog opened here is closed in both the success and the failure callback.
        showLoadingDialog()
        // A missing credential or id is sent as 0. compose(bindToLifecycle()) ties the request to
        // this activity's lifecycle.
        AccountService.putChangePhoneCredential(response.credential?.id ?: 0)
                .compose(bindToLifecycle())
                .subscribe(object : DataCallback<ResponseBody>() {
                    override fun successful(t: ResponseBody?, r: Response<*>?) {
                        dismissDialog()
                        showChangeSuccessDialog(response)
                    }

                    override fun failed(message: String?, call: Call<ResponseBody>?) {
                        dismissDialog()
                        // A null message closes the loading dialog with no feedback.
                        message?.let { showToast(it) }
                    }
                })
    }

    /**
     * 手机号更换成功，提示重新登录
     */
    private fun showChangeSuccessDialog(response: PhoneCredentialResponse) {
        val builder = EtuDialog.Builder(this)
        builder.title(R.string.tip)
        // The dialog cannot be dismissed by the user, so relogin is the only way out. With
        // autoDismiss off, the click handler closes the dialog itself.
        builder.autoDismiss(false)
        builder.canceledOnTouchOutside(false)
        // The success text is filled with the credential's uid, which may be null.
        builder.content(String.format(getString(R.string.account_change_phone_change_success), response.credential?.uid))
        builder.positiveText(getString(R.string.account_change_phone_change_relogin))
        builder.positiveColor(ContextCompat.getColor(this, R.color.baseColor))
        builder.onPositive(object : EtuDialog.EtuDialogButtonClickListener {
            override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                // Logout runs before the dialog closes, so the session ends and the user has to
                // log in again with the new number.
                LetuUtils.onLogout(this@PhoneChangeVerifyPhoneActivity)
                dialog.dismiss()
            }

        })
        builder.build().show()
    }

}
