/*
 * Confirms a web sign-in using a code passed in the launching intent, sent when the user taps the
 * login button. The request goes through CodeService.webLogin and is bound to the activity
 * lifecycle, with a loading dialog shown while it runs. On success a toast appears and the screen
 * closes half a second later. On failure the server message is toasted and the screen stays open
 * for another try.
 */
package com.altavio.modules.view.teacher.scan.activity

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.network.DataCallback
import com.altavio.modules.network.rx.VoidFunction.VoidData
import com.altavio.modules.service.CodeService

import io.reactivex.disposables.Disposable

import retrofit2.Call
import retrofit2.Response

class ScanTeacherWebLoginActivity : BaseHeadActivity() {

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar) {
        toolBar.setBackgroundColor(Color.WHITE)
        toolbar.setNavigationIcon(R.mipmap.icon_close_basecolor_new)

        findViewById<TextView>(R.id.scanTeacherWebLoginTvLogin).setOnClickListener {
            webLogin()
        }
    }

    private fun webLogin() {
        // The code is read at tap time from the "code" extra; if the intent has no such extra,
        // getStringExtra gives null and that null is passed on as is.
        val code = intent.getStringExtra("code")
        CodeService.webLogin(code)
                .compose(bindToLifecycle<VoidData>())
                .subscribe(object : DataCallback<VoidData>() {

                    override fun onSubscribe(disposable: Disposable) {
                        showLoadingDialog()
                    }

                    override fun successful(t: VoidData?, response: Response<*>?) {
                        dismissDialog()
                        showToast(getString(R.string.hint_web_login_success))
                        // The 500 ms delay keeps the screen up briefly after the success toast
                        // before finish runs.
                        Handler().postDelayed({
                            finish()
                        }, 500)
                    }

                    override fun failed(message: String?, call: Call<VoidData>?) {
                        dismissDialog()
                        showToast(message)
                    }
                })
    }

    /**
     * Returns 0, so no string resource id is given for the header title.
     */
    override fun getHeadTitle(): Int = 0

    override fun getLayout(): Int = R.layout.scan_teacher_web_login_layout

}
