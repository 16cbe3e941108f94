/*
 * Shows the phone-binding step when a third-party login returns a bind ticket. The ticket arrives
 * as an intent extra, is read in onCreateView and is passed to the bind-phone fragment. A login
 * finished by that fragment goes through LetuUtils.onLoginSuccess, together with a JPush
 * registration-ID Observable that a broadcast receiver feeds if the ID was not yet known. Back
 * navigation, from the toolbar or the system, returns to LoginActivity and closes this screen.
 */
package com.altavio.modules.view.common.login.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import cn.jpush.android.api.JPushInterface

import com.melsadex.santu.R
import com.altavio.MainApplication
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.pojo.org.User
import com.altavio.modules.view.common.login.fragment.LoginFragment
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils
import com.orhanobut.logger.Logger

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class LoginBindPhoneActivity : BaseHeadActivity() {

    /**
     * Filled in onCreateView from the extra that openLoginBindPhoneActivity writes under the same
     * key; any access before that throws.
     */
    private lateinit var bindPhoneTicketId: String

    companion object {
        /**
         * The ticket is passed as an intent extra, and the key must match the one onCreateView
         * reads.
         */
        fun openLoginBindPhoneActivity(context: Context, bindPhoneTickerId: String) {
            val intent = Intent(context, LoginBindPhoneActivity::class.java)
            intent.putExtra("bind_phone_ticket_id", bindPhoneTickerId)
            context.startActivity(intent)
        }
    }

    private var jPushEmitter: ObservableEmitter<String>? = null

    private val jPushReceiver = object : BroadcastReceiver() {
        override fun onReceive(p0: Context?, p1: Intent?) {
            jPushEmitter?.onNext(JPushInterface.getRegistrationID(MainApplication.getInstance()))
        }
    }

    override fun getLayout(): Int = com.altavio.R.layout.login_bind_phone_layout

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        bindPhoneTicketId = intent.getStringExtra("bind_phone_ticket_id")

        // Registered here and unregistered in onDestroy, so the broadcast can reach a pending
        // emitter while this screen exists.
        val filter = IntentFilter("cn.jpush.android.intent.REGISTRATION")
        registerReceiver(jPushReceiver, filter)

        val bindPhoneFragment = LoginFragment.getBindPhoneInstance(bindPhoneTicketId)
        bindPhoneFragment.onLoginSuccessListener = object : LoginFragment.OnLoginSuccessListener {
            override fun onLoginSuccess(isNewUser: Boolean, token: String, user: User) {
                this@LoginBindPhoneActivity.onLoginSuccess(isNewUser, token, user)
            }
        }
        // The fragment is added, not replaced, into the container, and commitAllowingStateLoss
        // lets the commit go ahead even after state has been saved.
        supportFragmentManager.beginTransaction().add(R.id.container, bindPhoneFragment).commitAllowingStateLoss()

        toolbar.setNavigationIcon(com.altavio.R.mipmap.icon_return)
        toolbar.setNavigationOnClickListener {
            jumpToLoginPage()
        }
    }

    override fun getHeadTitle(): Int = com.altavio.R.string.login_bind_phone_title

    /**
     * The system back button takes the same route as the toolbar icon, so leaving this step always
     * reopens LoginActivity.
     */
    override fun onBackPressed() {
        jumpToLoginPage()
    }

    private fun jumpToLoginPage() {
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    override fun onDestroy() {
        unregisterReceiver(jPushReceiver)
        super.onDestroy()
    }

    fun onLoginSuccess(isNewUser: Boolean, token: String, user: User) {
        Logger.v("jpushId = " + JPushInterface.getRegistrationID(MainApplication.getInstance()))
        LetuUtils.onLoginSuccess(this@LoginBindPhoneActivity, isNewUser, user, token, getRegistrationIDObservable())
    }

    /**
     * If the JPush ID is already non-empty, it is emitted at once. Otherwise the emitter is kept
     * so that jPushReceiver can emit the ID when registration completes.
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
