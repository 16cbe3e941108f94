/*
 * Drives the login screen and its two third-party sign-ins: WeChat, whose result comes back as an
 * EventBus event, and magnet, whose code is fetched from the server and confirmed through a later
 * intent. On start, onCreate places the login fragment, starts two background checks that show or
 * hide the third-party buttons, and registers both the EventBus subscriber and the JPush broadcast
 * receiver; onDestroy releases the last two. Each path ends in thirdPartyLogin, which either
 * finishes the login or hands off to LoginBindPhoneActivity. A finished login passes a
 * registration-ID Observable on, which the receiver feeds when the ID is not yet known.
 */
package com.altavio.modules.view.common.login.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import cn.jpush.android.api.JPushInterface

import com.altavio.MainApplication
import com.altavio.R
import com.altavio.base.BaseActivity
import com.altavio.common.EventMessage
import com.altavio.modules.cache.UserCache
import com.altavio.modules.network.DataCallback
import com.altavio.modules.network.response.LoginResponse
import com.altavio.modules.pojo.account.ui.MagnetQRCode
import com.altavio.modules.pojo.org.User
import com.altavio.modules.service.AccountService
import com.altavio.modules.service.LoginService
import com.altavio.modules.view.common.login.fragment.LoginFragment
import com.altavio.utils.DensityUtil
import com.altavio.utils.IntentUtils
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils
import com.altavio.utils.WXHelper
import com.orhanobut.logger.Logger
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.login_activity_layout.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Response

class LoginActivity : BaseActivity() {

    /**
     * Both install flags start false, so the WeChat and magnet buttons stay hidden until the
     * matching check in onCreate reports back.
     */
    private var isMagnetInstalled = false
    private var isWeChatInstalled = false
    /**
     * Set only when a subscriber asks for the JPush ID before it exists; jPushReceiver then pushes
     * the ID into this emitter once the registration broadcast arrives.
     */
    private var jPushEmitter: ObservableEmitter<String>? = null
    /**
     * The code from the last magnet QR request. It is set in openMagnet and cleared in onNewIntent
     * after use, so only one confirmation can log in with it.
     */
    private var magnetCode: String? = null

    /**
     * Runs on the main thread because it may show alerts or start login. Only events whose action
     * matches the WeChat login action are handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWechatLogin(eventMessage: EventMessage<BaseResp>) {
        if ("hybrid.wechat.login" == eventMessage.action) {
            if (eventMessage.data is SendAuth.Resp) {
                val resp = eventMessage.data as SendAuth.Resp
                // In the WeChat SDK an errCode of 0 means success. Any other code, or a response
                // that is not a SendAuth.Resp, shows the response's error string.
                if (resp.errCode == 0) {
                    thirdPartyLogin(resp.code.toString(), "weixin")
                } else {
                    LetuUtils.showAlert(this, eventMessage.data.errStr)
                }
            } else {
                LetuUtils.showAlert(this, eventMessage.data.errStr)
            }
        }
    }

    /**
     * Acts only while a magnet code is pending. A missing intent or data URI becomes an empty
     * result, so nothing happens. A URI with the query result=ok exchanges the stored code.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (StringUtils.isNotEmpty(this.magnetCode)) {
            val result = intent?.data?.getQueryParameter("result") ?: ""
            if ("ok" == result) {
                thirdPartyLogin(this.magnetCode ?: "", "magnet")
                this.magnetCode = null
            }
        }
    }

    override fun getLayout(): Int = R.layout.login_activity_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // EventBus throws if the same subscriber registers twice, so any earlier registration is
        // removed first.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        EventBus.getDefault().register(this)

        // Listens for JPush's registration broadcast so that a registration-ID Observable created
        // before the ID existed can still emit it.
        val filter = IntentFilter("cn.jpush.android.intent.REGISTRATION")
        registerReceiver(jPushReceiver, filter)
        val loginFragment = LoginFragment.getLoginInstance()
        // Logins finished inside the fragment go through this activity's onLoginSuccess, the same
        // path third-party logins use.
        loginFragment.onLoginSuccessListener = object : LoginFragment.OnLoginSuccessListener {
            override fun onLoginSuccess(isNewUser: Boolean, token: String, user: User) {
                this@LoginActivity.onLoginSuccess(isNewUser, token, user)
            }
        }
        supportFragmentManager.beginTransaction().replace(R.id.loginFragment, loginFragment).commitAllowingStateLoss()

        val params = container.layoutParams as FrameLayout.LayoutParams
        // Places the form 12% of the screen height down. For example, a 1920-pixel-high screen
        // gives 1920 × 0.12 = 230.4, which is truncated to a 230-pixel top margin.
        params.topMargin = (DensityUtil.getScreenMetrics(this).heightPixels * 0.12).toInt()
        container.layoutParams = params

        // A role that is neither parent nor teacher keeps the logo and name from the layout.
        if (UserCache.THIS.currentRoleIsParent()) {
            logo.setImageResource(R.mipmap.icon_logo)
            tvAppName.text = getString(R.string.app_name)
        } else if (UserCache.THIS.currentRoleIsTeacher()) {
            logo.setImageResource(R.mipmap.icon_log_professor)
            tvAppName.text = getString(R.string.app_name_professor)
        }

        // On API level 21 and below, the scroll view no longer stretches its content to fill the
        // viewport.
        if (Build.VERSION.SDK_INT <= 21) {
            scrollView.isFillViewport = false
        }

        // check wechat has installed
        Observable.create(ObservableOnSubscribe<Boolean> {
            val isInstall = WXHelper.getInstance().isWXInstalled
            it.onNext(isInstall)
            it.onComplete()
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(object : Observer<Boolean> {
                    override fun onNext(isWeChatIns: Boolean) {
                        isWeChatInstalled = isWeChatIns
                        // adjustLayout reads both flags, so whichever of the two checks finishes
                        // second sets the final visibility.
                        adjustLayout()
                    }

                    override fun onError(e: Throwable) {}

                    override fun onComplete() {}

                    override fun onSubscribe(d: Disposable) {}
                })

        wechatLogin.setOnClickListener {
            if (LetuUtils.isFastClick()) { //防止短时间重复点击
                return@setOnClickListener
            }
            weChatLogin()
        }

        // check magnet has installed
        val observableMagnetInstalled = Observable.create(ObservableOnSubscribe<Boolean> {
            val scheme = if (LetuUtils.isTestMode(this)) {
                "magnetapp-staging://"
            } else {
                "magnetapp://"
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(scheme))
            val isInstall = IntentUtils.isIntentAvaileble(this, intent)
            it.onNext(isInstall)
            it.onComplete()
        })
        observableMagnetInstalled
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(object : Observer<Boolean> {
                    override fun onNext(isMag: Boolean) {
                        isMagnetInstalled = isMag
                        adjustLayout()
                    }

                    override fun onError(e: Throwable) {}

                    override fun onComplete() {}

                    override fun onSubscribe(d: Disposable) {}
                })

        magnetLogin.setOnClickListener {
            if (LetuUtils.isFastClick()) { //防止短时间重复点击
                return@setOnClickListener
            }
            openMagnet()
        }
    }

    /**
     * Shows each button only if its app is present. The shared thirdPartyLogin container is hidden
     * when neither app is installed.
     */
    private fun adjustLayout() {
        wechatLogin.visibility = if (isWeChatInstalled) View.VISIBLE else View.GONE
        magnetLogin.visibility = if (isMagnetInstalled) View.VISIBLE else View.GONE
        thirdPartyLogin.visibility = if (isWeChatInstalled || isMagnetInstalled) View.VISIBLE else View.GONE
    }

    private fun weChatLogin() {
        // The WeChat result arrives later as an EventBus event handled by onWechatLogin, not
        // through a return value.
        WXHelper.getInstance().login("snsapi_userinfo", "letu_wechat_login")
    }

    /**
     * Gets a QR code from the server and keeps its code for onNewIntent. It then opens the
     * returned text as a URI, with a callback parameter added after '&'. A null body does nothing.
     * If no app can handle the URI, the not-installed alert is shown instead.
     */
    private fun openMagnet() {
        AccountService.getMagnetQRCode()
                .compose(bindToLifecycle())
                .subscribe(object : DataCallback<MagnetQRCode>() {
                    override fun successful(magnetQRCode: MagnetQRCode?, response: Response<*>?) {
                        if (magnetQRCode != null) {
                            this@LoginActivity.magnetCode = magnetQRCode.code
                            val scheme = magnetQRCode.text + "&callback=etu-parent-login://login"
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(scheme))
                            if (!IntentUtils.isIntentAvaileble(this@LoginActivity, intent)) {
                                LetuUtils.showAlert(this@LoginActivity, getString(R.string.dialog_not_install_magnet))
                            } else {
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(scheme)))
                            }
                        }
                    }

                    override fun failed(message: String?, call: Call<MagnetQRCode>?) {
                        if (message != null) {
                            LetuUtils.showAlert(this@LoginActivity, message)
                        }
                    }
                })
    }

    /**
     * Sends the provider name ("weixin" or "magnet") and its code to the server, with a loading
     * dialog shown meanwhile. A non-empty bind_phone_ticket_id means the account still needs a
     * phone number, so the ticket goes to LoginBindPhoneActivity and this screen closes. Otherwise
     * login completes here. A null body only dismisses the dialog.
     */
    private fun thirdPartyLogin(code: String, provide: String) {
        showLoadingDialog()
        LoginService.THIS.thirdPartyLogin(provide, code)
                .compose(bindToLifecycle())
                .subscribe(object : DataCallback<LoginResponse>() {
                    override fun successful(loginResponse: LoginResponse?, response: Response<*>?) {
                        dismissDialog()
                        if (loginResponse != null) {
                            if (StringUtils.isEmpty(loginResponse.bind_phone_ticket_id)) {
                                this@LoginActivity.onLoginSuccess(loginResponse.is_new_user, loginResponse.token, loginResponse.user)
                            } else {
                                LoginBindPhoneActivity.openLoginBindPhoneActivity(this@LoginActivity, loginResponse.bind_phone_ticket_id)
                                finish()
                            }
                        }
                    }

                    override fun failed(message: String?, call: Call<LoginResponse>?) {
                        dismissDialog()
                        LetuUtils.showAlert(this@LoginActivity, message)
                    }
                })
    }

    /**
     * Any registration broadcast emits the current JPush ID to the waiting emitter, if there is
     * one; otherwise it does nothing.
     */
    private val jPushReceiver = object : BroadcastReceiver() {
        override fun onReceive(p0: Context?, p1: Intent?) {
            jPushEmitter?.onNext(JPushInterface.getRegistrationID(MainApplication.getInstance()))
        }
    }

    /**
     * Undoes both registrations made in onCreate before the activity is destroyed.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        unregisterReceiver(jPushReceiver)
        super.onDestroy()
    }

    fun onLoginSuccess(isNewUser: Boolean, token: String, user: User) {
        Logger.v("jpushId = " + JPushInterface.getRegistrationID(MainApplication.getInstance()))
        LetuUtils.onLoginSuccess(this@LoginActivity, isNewUser, user, token, getRegistrationIDObservable())
    }

    /**
     * On subscription, emits the JPush registration ID at once if it is non-empty. Otherwise it
     * stores the emitter in jPushEmitter so that jPushReceiver can emit the ID later.
     */
    private fun getRegistrationIDObservable(): Observable<String> {
        return Observable.create(
                ObservableOnSubscribe<String> {
                    val registrationID = JPushInterface.getRegistrationID(MainApplication.getInstance())
                    if (StringUtils.isNotEmpty(registrationID)) {
                        it.onNext(registrationID)
                    } else {
                        jPushEmitter = it
                    }
                }
        )
    }

}
