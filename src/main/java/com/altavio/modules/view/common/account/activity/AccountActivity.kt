/*
 * Runs the account settings screen: it hosts an AccountFragment for profile edits, shows the
 * cached phone number, handles logout and the two agreement links, and binds or unbinds WeChat and
 * magnet accounts. onCreateView sets things up in a fixed order: EventBus registration, fragment
 * attach, presenter bind, AccountDataControl.save(), then the click listeners. The presenter
 * reports back through the IAccountView callbacks, which update the bound flag and id pairs that
 * the click handlers read to choose between binding and unbinding. A WeChat bind finishes in
 * onWechatLogin through EventBus, while a magnet bind leaves the app through a URI and finishes in
 * onNewIntent. AccountDataControl holds the edit state: isChanged() gates leaving, toUserPatch()
 * builds the Done request, and clear() runs after a successful update.
 */
package com.altavio.modules.view.common.account.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.common.EventMessage
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.network.param.WeiXinOrMagnetBindParam
import com.altavio.modules.pojo.account.ui.AccountBindData
import com.altavio.modules.pojo.account.ui.MagnetQRCode
import com.altavio.modules.pojo.org.User
import com.altavio.modules.view.common.account.AccountDataControl
import com.altavio.modules.view.common.account.fragment.AccountFragment
import com.altavio.modules.view.common.account.presenter.AccountPresenter
import com.altavio.modules.view.common.account.ui.IAccountView
import com.altavio.utils.IntentUtils
import com.altavio.utils.LetuUtils
import com.altavio.utils.WXHelper
import com.altavio.utils.dialog.EtuDialog
import com.altavio.utils.statistic.statisticCountEvent
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements IAccountView so that AccountPresenter can push bind lists, errors and update results
 * back into this screen.
 */
class AccountActivity : BaseHeadActivity(), IAccountView {
    private lateinit var fragment: AccountFragment
    override fun getHeadTitle(): Int = R.string.title_account
    override fun getLayout(): Int = R.layout.account_activity_layout
    /**
     * Holds the "result" query parameter of the last intent delivered to onNewIntent. It is ""
     * when the parameter is missing, and only a value equal to RESULT_OK leads to a bind request.
     */
    private var mBindMagnetResult: String = ""

    companion object {

        /**
         * Compared by bindMagnet against the "result" query parameter of a returning intent.
         */
        const val RESULT_OK: String = "ok"

        /**
         * Starts the screen with no extras, because it reads everything it needs from OrgCache and
         * the presenter.
         */
        fun start(context: Context) = context.startActivity(Intent(context, AccountActivity::class.java))
    }

    private lateinit var mPresenter: AccountPresenter

    /**
     * Order matters here: every click handler uses mPresenter, which is lateinit, so it must be
     * set before any listener can fire.
     */
    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        //注册EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // After the activity is recreated, the fragment manager has already restored the fragment
        // into frameLayout, so reusing it avoids stacking a second copy.
        val restoredFragment = supportFragmentManager.findFragmentById(R.id.frameLayout) as? AccountFragment
        fragment = restoredFragment ?: AccountFragment.getInstance(false, true)
        if (restoredFragment == null) {
            // commitNowAllowingStateLoss attaches the fragment at once, before the rest of setup
            // runs, and does not throw if state has already been saved.
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.frameLayout, fragment)
                    .commitNowAllowingStateLoss()
        }

        mPresenter = AccountPresenter(this)
        mPresenter.bind()
        // Runs before the user can edit anything, so later isChanged() checks in quitActivity
        // measure edits made on this screen.
        AccountDataControl.save()
        initPhoneNumber()
        logoutClickListener()
        bindWeiXin()
        skipMagnet()
        viewProtocol()
    }


    /**
     * Receives later intents for this instance. For example, data ending in ?result=ok sets
     * mBindMagnetResult to "ok" and posts a magnet bind; data without that parameter, or no data
     * at all, gives "" and posts nothing.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        mBindMagnetResult = intent?.data?.getQueryParameter("result") ?: ""
        bindMagnet()
    }


    //初始化手机号码栏
    private fun initPhoneNumber() {
        // Shows the phone number as OrgCache currently holds it; the field is not refreshed while
        // this screen is open.
        findViewById<TextView>(R.id.phoneNumber).text = OrgCache.THIS.getPhoneNumber()

        findViewById<LinearLayout>(R.id.phoneLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //这里采用抖动时间间隔，防止重复点击呼出多个界面
                if (LetuUtils.isFastClick()) return
                // Counted only after the fast-click check passes, so repeated taps are not
                // counted.
                statisticCountEvent(this@AccountActivity, "changePhoneNumber_click")
                PhoneChangeConfirmActivity.start(this@AccountActivity)
            }
        })
    }


    /**
     * Depends on openUri having stored AccountDataControl.magnetCode before the app was left; the
     * returning intent carries only the result flag, not the code.
     */
    private fun bindMagnet() {
        if (mBindMagnetResult == RESULT_OK) {
            val magnetData = WeiXinOrMagnetBindParam().apply {
                // Lower-cased so the server receives the build role in one consistent case,
                // whatever getCurrentBuildRole returns.
                app_name = LetuUtils.getCurrentBuildRole().toLowerCase()
                provider = "magnet"
                code = AccountDataControl.magnetCode
            }
            mPresenter.postBindMagnet(magnetData)
        }
    }

    //退出登录点击处理
    private fun logoutClickListener() {
        findViewById<CardView>(R.id.quitView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                statisticCountEvent(this@AccountActivity, "logout_click")
                // The dialog cannot be dismissed by tapping outside it, so only the positive
                // button logs out and only cancel leaves the user signed in.
                EtuDialog.Builder(this@AccountActivity)
                        .content(getString(R.string.dialog_is_logout))
                        .cancelable(false)
                        .positiveText(getString(R.string.ok))
                        .onPositive(object : EtuDialog.EtuDialogButtonClickListener {
                            override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                                logout()
                                dialog.dismiss()
                            }
                        })
                        .negativeText(getString(R.string.cancel))
                        .show()
            }
        })
    }

    //退出登录
    private fun logout() {
        LetuUtils.onLogout(this@AccountActivity)
    }

    /**
     * The id of the WeChat binding that deleteUnBindWeiXin sends. It is 0 while unbound, set by
     * getBindDataList or bindWeiXinSuccess and reset by unbindWeiXin.
     */
    private var mBindWeiXinId = 0
    /**
     * Decides what a tap on wxLayout does: true asks to unbind, false starts the WeChat login.
     */
    private var mIsBindWeiXin = false
    //绑定微信
    private fun bindWeiXin() {
        findViewById<LinearLayout>(R.id.wxLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                statisticCountEvent(this@AccountActivity, "profileWeChat_click")
                // The flag can be stale until the presenter's bind list arrives, so a tap before
                // then takes the bind branch.
                if (mIsBindWeiXin) {
                    EtuDialog.Builder(this@AccountActivity)
                            .content(getString(R.string.dialog_is_unbind))
                            .cancelable(false)
                            .positiveText(getString(R.string.ok))
                            .onPositive(object : EtuDialog.EtuDialogButtonClickListener {
                                override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                                    mPresenter.deleteUnBindWeiXin(mBindWeiXinId)
                                    dialog.dismiss()
                                }
                            })
                            .negativeText(getString(R.string.cancel))
                            .show()
                } else {
                    if (WXHelper.getInstance().isWXInstalled) {
                        // Only sends the login request. The reply comes back later as an
                        // EventMessage handled in onWechatLogin, which makes the actual bind call.
                        WXHelper.getInstance().login("snsapi_userinfo", "letu_wechat_login")
                    } else {
                        EtuDialog.Builder(this@AccountActivity)
                                .content(getString(R.string.dialog_not_install_weixin))
                                .cancelable(false)
                                .positiveText(getString(R.string.ok))
                                .onPositive(object : EtuDialog.EtuDialogButtonClickListener {
                                    override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                                        dialog.dismiss()
                                    }
                                })
                                .show()
                    }
                }
            }
        })

    }

    /**
     * Works the same way as the WeChat pair: 0 and false while unbound, set by getBindDataList or
     * bindMagnetSuccess, reset by unbindMagnet.
     */
    private var mBindMagnetId = 0
    private var mIsBindMagnet = false
    private fun skipMagnet() {
        findViewById<LinearLayout>(R.id.magnetLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                statisticCountEvent(this@AccountActivity, "profileMagnet_click")
                if (mIsBindMagnet) {
                    EtuDialog.Builder(this@AccountActivity)
                            .content(getString(R.string.dialog_is_unbind))
                            .cancelable(false)
                            .positiveText(getString(R.string.ok))
                            .onPositive(object : EtuDialog.EtuDialogButtonClickListener {
                                override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                                    mPresenter.deleteUnBindMagnet(mBindMagnetId)
                                    dialog.dismiss()
                                }
                            })
                            .negativeText(getString(R.string.cancel))
                            .show()
                } else {
                    // Binding starts by fetching a QR code; the presenter passes it to openUri,
                    // which leaves the app.
                    mPresenter.getMagnetQRCode()
                }
            }
        })

    }


    /**
     * Builds the text "service agreement and privacy agreement". Each name carries its own
     * ClickableSpan that covers the whole string, from 0 to its length, and opens its agreement
     * page.
     */
    private fun viewProtocol() {

        val protocol1 = getString(R.string.hint_service_agreement)
        val protocol2 = getString(R.string.hint_privacy_agreement)

        val link1 = SpannableStringBuilder(protocol1)
        link1.setSpan(object : ClickableSpan() {
            //可点击文字
            override fun onClick(widget: View?) {
                IntentUtils.openUrl(this@AccountActivity, "https://sso.company.example/agreements/SA.html")
            }

            //可点击文字颜色和样式
            override fun updateDrawState(ds: TextPaint?) {
                super.updateDrawState(ds)
                // Uses the app's base colour with no underline in place of the default link style.
                ds!!.setColor(ContextCompat.getColor(this@AccountActivity, R.color.baseColor))
                ds.setUnderlineText(false)
            }
        }, 0, protocol1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val link2 = SpannableStringBuilder(protocol2)
        link2.setSpan(object : ClickableSpan() {
            //可点击文字
            override fun onClick(widget: View?) {
                IntentUtils.openUrl(this@AccountActivity, "https://sso.company.example/agreements/PA.html")
            }

            //可点击文字颜色和样式
            override fun updateDrawState(ds: TextPaint?) {
                super.updateDrawState(ds)
                ds!!.setColor(ContextCompat.getColor(this@AccountActivity, R.color.baseColor))
                ds.setUnderlineText(false)
            }
        }, 0, protocol2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // append adds to the text already in userProtocol, so the layout's initial text comes
        // before the links.
        findViewById<TextView>(R.id.userProtocol).append(link1)
        findViewById<TextView>(R.id.userProtocol).append(" ")
        findViewById<TextView>(R.id.userProtocol).append(getString(R.string.and))
        findViewById<TextView>(R.id.userProtocol).append(" ")
        findViewById<TextView>(R.id.userProtocol).append(link2)
        // Without LinkMovementMethod the TextView never sends touches to ClickableSpan.onClick,
        // and the links would not respond.
        findViewById<TextView>(R.id.userProtocol).movementMethod = LinkMovementMethod.getInstance()

    }

    /**
     * The toolbar arrow and the back key both go through quitActivity, so neither one can drop
     * unsaved edits without asking.
     */
    override fun getNavigationClick(): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(v: View?) {
                quitActivity()
            }
        }
    }

    override fun onBackPressed() {
        quitActivity()
    }

    private fun quitActivity() {
        // If nothing changed it finishes at once; otherwise a non-cancelable dialog must be
        // confirmed first.
        if (AccountDataControl.isChanged()) {
            EtuDialog.Builder(this@AccountActivity)
                    .content(getString(R.string.dialog_is_giveup_edit))
                    .cancelable(false)
                    .positiveText(getString(R.string.ok))
                    .onPositive(object : EtuDialog.EtuDialogButtonClickListener {
                        override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                            finish()
                            dialog.dismiss()
                        }
                    })
                    .negativeText(getString(R.string.cancel))
                    .show()
        } else {
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Adds one text item, always shown in the toolbar, that submits the edits through
        // onOptionsItemSelected.
        menu?.add(getString(R.string.done))?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Every selected item triggers the patch, and this menu adds only the Done item. A fast repeat
     * tap returns false without sending anything.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (LetuUtils.isFastClick()) return false
        // A successful update comes back through refreshSuccesss, which also closes the screen;
        // failures come through showError.
        mPresenter.patchUser(AccountDataControl.toUserPatch())
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only the "weixin" and "magnet" providers are handled, and other entries are skipped. An
     * entry can only mark a provider bound, so a provider missing from the list keeps its current
     * state. With two "weixin" entries, ids 5 and 9, the last one wins and mBindWeiXinId ends as
     * 9.
     */
    override fun getBindDataList(accountList: ArrayList<AccountBindData>) {
        for (data in accountList) {
            when (data.provider) {
                "weixin" -> {
                    findViewById<TextView>(R.id.wxBindText).text = getString(R.string.hint_account_bind)
                    mIsBindWeiXin = true
                    mBindWeiXinId = data.id

                    findViewById<ImageView>(R.id.weixinImg).setImageResource(if (mIsBindWeiXin) R.mipmap.icon_weixin_bind else R.mipmap.icon_weixin_unbind)
                }

                "magnet" -> {
                    findViewById<TextView>(R.id.magnetBindText).text = getString(R.string.hint_account_bind)
                    mIsBindMagnet = true
                    mBindMagnetId = data.id
                    
                    findViewById<ImageView>(R.id.magnetImg).setImageResource(if (mIsBindMagnet) R.mipmap.icon_magnet_bind else R.mipmap.icon_magnet_unbind)
                }
            }
        }
    }


    override fun showError(message: String) {
        showToast(message)
    }


    /**
     * Order matters: the cache is updated before the broadcast so listeners read the new user, and
     * the edit record is cleared before finish so nothing is left marked as changed.
     */
    override fun refreshSuccesss(user: User) {
        //数据刷新成功了
        OrgCache.THIS.updateUserCache(arrayListOf(user))
        //发送Eventbus通知用户数据已更新
        EventBus.getDefault().post(EventMessage<Any>("user_profile_update"))
        //清除我的修改数据记录
        AccountDataControl.clear()
        finish()
    }

    /**
     * Keeps the id so that a later tap can unbind without reloading the bind list.
     */
    override fun bindWeiXinSuccess(bindId: Int) {
        mIsBindWeiXin = true
        mBindWeiXinId = bindId
        findViewById<ImageView>(R.id.weixinImg).setImageResource(R.mipmap.icon_weixin_bind)
        findViewById<TextView>(R.id.wxBindText).text = getString(R.string.hint_account_bind)
    }

    /**
     * Resets the id to 0 and the flag to false, so the next tap on wxLayout starts a new login.
     */
    override fun unbindWeiXin() {
        mIsBindWeiXin = false
        mBindWeiXinId = 0
        findViewById<ImageView>(R.id.weixinImg).setImageResource(R.mipmap.icon_weixin_unbind)
        findViewById<TextView>(R.id.wxBindText).text = getString(R.string.hint_account_unbind)
    }

    override fun openUri(magnetQRCode: MagnetQRCode) {
        AccountDataControl.magnetCode = magnetQRCode.code
        val url = magnetQRCode.text + "&callback=etu-parent-bind://account"
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)

        } catch (e: Exception) {
            EtuDialog.Builder(this@AccountActivity)
                    .content(getString(R.string.dialog_not_install_magnet))
                    .cancelable(false)
                    .positiveText(getString(R.string.ok))
                    .onPositive(object : EtuDialog.EtuDialogButtonClickListener {
                        override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                            dialog.dismiss()
                        }
                    })
                    .show()
        }
    }

    /**
     * Called after the bind posted from onNewIntent succeeds; it keeps the id for a later unbind.
     */
    override fun bindMagnetSuccess(bindId: Int) {
        mIsBindMagnet = true
        mBindMagnetId = bindId
        findViewById<ImageView>(R.id.magnetImg).setImageResource(R.mipmap.icon_magnet_bind)
        findViewById<TextView>(R.id.magnetBindText).text = getString(R.string.hint_account_bind)
    }

    /**
     * Resets the id and flag, so the next tap on magnetLayout requests a new QR code.
     */
    override fun unbindMagnet() {
        mIsBindMagnet = false
        mBindMagnetId = 0
        findViewById<ImageView>(R.id.magnetImg).setImageResource(R.mipmap.icon_magnet_unbind)
        findViewById<TextView>(R.id.magnetBindText).text = getString(R.string.hint_account_unbind)
    }


    /**
     * Runs on the main thread because it may touch views through showToast. Other EventMessage
     * actions posted with a BaseResp payload are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWechatLogin(eventMessage: EventMessage<BaseResp>) {
        if (eventMessage.action == "hybrid.wechat.login") {
            if (eventMessage.data is SendAuth.Resp) {
                val resp = eventMessage.data as SendAuth.Resp
                val wxData = WeiXinOrMagnetBindParam().apply {
                    app_name = LetuUtils.getCurrentBuildRole().toLowerCase()
                    provider = "weixin"
                }
                // In the WeChat SDK, errCode 0 means success. Only then is the auth code sent for
                // binding; any other code shows the SDK's error string.
                if (resp.errCode == 0) {
                    wxData.code = resp.code.toString()
                    mPresenter.postBindWeiXin(wxData)
                } else {
                    showToast(resp.errStr)
                }
            } else {
                // Covers replies of another BaseResp type under the same action, which shows their
                // error string.
                showToast(eventMessage.data.errStr)
            }
        }
    }

    override fun onDestroy() {
        //解注册EventBus
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

}
