/*
 * Drives a phone-number-plus-SMS-code form that serves three flows, chosen by the "page_type"
 * argument: signing in, binding a phone to a ticket, and changing the account phone. The factory
 * methods store the type in the arguments, onCreateView reads it, and onViewCreated labels the
 * submit button and routes its clicks to login, bindPhoneNumber or changePhoneNumber.
 * getVerifyCode asks for a code and starts a 60-second CountDownTimer that locks the verify button
 * through isCountingDown. Each submit path validates the input, stops that timer, shows a loading
 * dialog and calls a service on the io scheduler, observing on the main thread. Results go out
 * through OnLoginSuccessListener or OnChangePhoneListener, and errors become alerts.
 */
package com.altavio.modules.view.common.login.fragment

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View

import androidx.core.content.ContextCompat

import cn.jpush.android.api.JPushInterface

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.utils.KeyboardUtils
import com.altavio.MainApplication
import com.altavio.R
import com.altavio.base.BaseSupportFragment
import com.altavio.constant.C
import com.altavio.modules.network.DataCallbackWithError
import com.altavio.modules.network.error.LoginError
import com.altavio.modules.network.response.BindPhoneResponse
import com.altavio.modules.network.response.GetVerifyCodeResponse
import com.altavio.modules.network.response.LoginResponse
import com.altavio.modules.network.response.PhoneCredentialResponse
import com.altavio.modules.pojo.org.User
import com.altavio.modules.service.AccountService
import com.altavio.modules.service.LoginService
import com.altavio.utils.LetuUtils
import com.altavio.utils.PhoneNumUtils
import com.altavio.utils.StringUtils
import com.altavio.utils.statistic.statisticCountEvent
import com.orhanobut.logger.Logger

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.login_fragment_layout.*

import retrofit2.Call
import retrofit2.Response

class LoginFragment: BaseSupportFragment() {

    /**
     * The three type strings are both the "page_type" values the factories write and what
     * onViewCreated and the submit click compare against, so a factory and its handler only match
     * when they use the same constant.
     */
    companion object{
        private var TYPE_LOGIN: String = "type_login"
        private var TYPE_BIND_PHONE = "type_bind_phone"
        private var TYPE_CHANGE_PHONE = "type_change_phone"

        fun getLoginInstance(): LoginFragment {
            val fragment = LoginFragment()
            val bundle = Bundle()
            bundle.putString("page_type", TYPE_LOGIN)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Only this factory stores "bind_phone_ticket_id"; onCreateView reads it back only when
         * the type is TYPE_BIND_PHONE, and bindPhoneNumber sends it along with the code.
         */
        fun getBindPhoneInstance(ticketId: String): LoginFragment {
            val fragment = LoginFragment()
            val bundle = Bundle()
            bundle.putString("page_type", TYPE_BIND_PHONE)
            bundle.putString("bind_phone_ticket_id", ticketId)
            fragment.arguments = bundle
            return fragment
        }

        fun getChangePhoneInstance(): LoginFragment {
            val fragment = LoginFragment()
            val bundle = Bundle()
            bundle.putString("page_type", TYPE_CHANGE_PHONE)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Created lazily by startCountDown and then reused for every later code request; each submit
     * path cancels it.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * True from the first onTick until resetCountDown runs; while it is true, verify button clicks
     * are dropped and startCountDown does not restart the timer.
     */
    private var isCountingDown = false
    /**
     * LinkedHashMap keeps the insertion order 86, 1, 65, which is the order the country dialog
     * lists its items; each value is a localized country name followed by its dial code, for
     * example "... (+65)".
     */
    val TYPE_TEXT_ARRAY: Map<String, String> = object : LinkedHashMap<String, String>() {
        init {
            put("86", MainApplication.getInstance().getString(R.string.login_country_code_cn_zh) + " (+86)")
            put("1", MainApplication.getInstance().getString(R.string.login_country_code_us) + " (+1)")
            put("65", MainApplication.getInstance().getString(R.string.login_country_code_sg) + " (+65)")
        }
    }
    /**
     * Dial code without the plus sign; every request prefixes "+", so the default sends "+86".
     */
    private var mCountryCode: String = "86"
    private lateinit var currentPageType: String
    /**
     * Assigned only in the bind flow and read only by bindPhoneNumber, which runs only in that
     * flow; reading it elsewhere would throw because the lateinit was never set.
     */
    private lateinit var bindPhoneTicketId: String
    var onLoginSuccessListener: OnLoginSuccessListener? = null
    var onChangePhoneListener: OnChangePhoneListener? = null

    override fun getLayout(): Int {
        return R.layout.login_fragment_layout
    }

    override fun onCreateView(container: View?, savedInstanceState: Bundle?) {
        // currentPageType must be assigned here before onViewCreated reads it; with no argument it
        // becomes an empty string, which gives the button the generic OK label and makes submit
        // clicks do nothing.
        currentPageType = arguments?.getString("page_type") ?: ""
        if (TYPE_BIND_PHONE == currentPageType) {
            bindPhoneTicketId = arguments?.getString("bind_phone_ticket_id") ?: ""
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Chooses the submit label by page type; any unrecognised type falls through to the
        // generic OK text.
        if (TYPE_LOGIN == currentPageType) {
            loginButton.text = getString(R.string.login_submit)
        } else if (TYPE_BIND_PHONE == currentPageType) {
            loginButton.text = getString(R.string.login_bind_phone_sure)
        } else if (TYPE_CHANGE_PHONE == currentPageType) {
            loginButton.text = getString(R.string.login_change_phone_sure)
        } else {
            loginButton.text = getString(R.string.ok)
        }

        // The initial label is the +86 entry, matching the default mCountryCode; changing one
        // without the other would show a code that is not the one sent.
        countryText.text = TYPE_TEXT_ARRAY["86"]
        // While the field has focus, its hint is cleared and its floating label is forced visible;
        // losing focus restores the hint string.
        phoneNumberEditText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            phoneNumberEditText.isFloatingLabelAlwaysShown = hasFocus
            if (hasFocus) {
                phoneNumberEditText.hint = ""
            } else {
                phoneNumberEditText.hint = getString(R.string.login_input_phone_number)
            }
        }
        // Same focus handling as the phone field, applied to the verify code field with its own
        // hint.
        verifyCodeEditText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            verifyCodeEditText.isFloatingLabelAlwaysShown = hasFocus
            if (hasFocus) {
                verifyCodeEditText.hint = ""
            } else {
                verifyCodeEditText.hint = getString(R.string.login_input_verify_code)
            }
        }
        // A click that LetuUtils.isFastClick reports as too quick is ignored, so rapid taps open
        // at most one dialog.
        countryContainer.setOnClickListener(View.OnClickListener {
            if (LetuUtils.isFastClick()) return@OnClickListener
            showSelectCountryDialog()
        })
        // Clicks during a countdown are dropped, so a new code can only be requested once the 60
        // seconds end or resetCountDown clears the flag.
        verifyButton.setOnClickListener(View.OnClickListener {
            if (LetuUtils.isFastClick() || isCountingDown) return@OnClickListener
            getVerifyCode()
        })
        // There is no branch for an unrecognised page type, so the click then has no effect.
        loginButton.setOnClickListener(View.OnClickListener {
            if (LetuUtils.isFastClick()) return@OnClickListener
            if (TYPE_LOGIN == currentPageType) {
                login()
            } else if (TYPE_BIND_PHONE == currentPageType) {
                bindPhoneNumber()
            } else if (TYPE_CHANGE_PHONE == currentPageType) {
                changePhoneNumber()
            }
        })
    }

    private fun showSelectCountryDialog() {
        activity?.let {
            val builder = MaterialDialog.Builder(it)
                .items(ArrayList<CharSequence>(TYPE_TEXT_ARRAY.values))
                .itemsCallback { dialog, itemView, position, text ->
                    dialog?.dismiss()
                    // The dialog position indexes C.LoginCountryCode.KEY_ARRAY, not this map, so
                    // that array must list codes in the same order as TYPE_TEXT_ARRAY; picking the
                    // second item sets the code to KEY_ARRAY[1], and the label is then looked up
                    // by that code.
                    mCountryCode = C.LoginCountryCode.KEY_ARRAY[position]
                    countryText.text = TYPE_TEXT_ARRAY[mCountryCode]
                }
            builder.show()
        }
    }

    /**
     * Validates the number, then keeps the verify button unclickable while the request runs;
     * success starts the countdown and moves focus and the keyboard to the code field, while every
     * failure path re-enables the button and restores its idle text.
     */
    private fun getVerifyCode() {
        val phoneNum = phoneNumberEditText.text.toString()
        if (!isValidPhoneNumber(mCountryCode, phoneNum)) {
            LetuUtils.showAlert(activity, getString(R.string.login_phone_number_validate))
            return
        }
        verifyButton.isClickable = false
        LoginService.THIS
                .getVerifyCode("+" + mCountryCode, phoneNum)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle<GetVerifyCodeResponse>())
                .subscribe(object : DataCallbackWithError<GetVerifyCodeResponse, LoginError>() {
                    override fun successful(t: GetVerifyCodeResponse?, response: Response<*>?) {
                        verifyButton.isClickable = true
                        startCountDown()
                        verifyCodeEditText.requestFocus()
                        KeyboardUtils.showSoftInput(activity, verifyCodeEditText)
                    }

                    override fun failed(message: String?, call: Call<GetVerifyCodeResponse>?) {
                        verifyButton.isClickable = true
                        resetCountDown()
                        LetuUtils.showAlert(activity, message)
                    }

                    override fun error(code: Int, error: com.altavio.modules.network.error.Error<LoginError>?) {
                        verifyButton.isClickable = true
                        resetCountDown()
                        // A 403 shows a fixed forbidden message; a 400 shows the detail in a
                        // Chinese locale or the first error reason otherwise, and only when errors
                        // is non-empty; any other code shows no alert.
                        when (code) {
                            403 -> LetuUtils.showAlert(activity, MainApplication.getInstance().getString(R.string.http_error_message_not_forbidden))
                            400 -> {
                                error?.let {
                                    // parseErrorContent runs on this same error object before its
                                    // errors list is read.
                                    parseErrorContent(it, LoginError::class.java)
                                    if (!it.errors.isNullOrEmpty()) {
                                        LetuUtils.showAlert(activity, if (LetuUtils.isCurrentLanguageChina()) it.detail else it.errors[0].reason)
                                    }
                                }
                            }
                        }
                    }
                })
    }

    private fun startCountDown() {
        if (countDownTimer == null) {
            // Total length 60000 ms with a tick every 1000 ms; the object is built once and later
            // requests call start on it again.
            countDownTimer = object : CountDownTimer(60 * 1000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    isCountingDown = true
                    // Ticks can still arrive after the view is gone, when the synthetic lookup
                    // yields null, so the button is only updated when it still exists.
                    if (verifyButton != null) {
                        verifyButton.setTextColor(Color.parseColor("#b4b4b4"))
                        // Remaining seconds come from integer division, so 42500 ms left shows 42.
                        verifyButton.text = String.format(getString(R.string.login_get_verify_code_timer), millisUntilFinished / 1000)
                    }
                }

                override fun onFinish() {
                    resetCountDown()
                }
            }
        }
        // Calling start while a countdown runs would restart it from 60 seconds; the flag, set by
        // onTick, prevents that.
        if (!isCountingDown) {
            countDownTimer?.start()
        }
    }

    private fun resetCountDown() {
        // The flag is cleared before any view checks, so the countdown state resets even when the
        // button update below is skipped.
        isCountingDown = false
        activity?.let {
            // This return leaves resetCountDown itself, not just the let block, so a finishing
            // activity or missing button gets no text or colour change.
            if (it.isFinishing || verifyButton == null) return
            verifyButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.baseColor))
            verifyButton.text = getString(R.string.login_get_verify_code)
        }
    }

    // Numbers starting with "555" are accepted without further validation
    private fun isValidPhoneNumber(countryCode: String, phoneNum: String): Boolean {
        return phoneNum.startsWith("555") || PhoneNumUtils.isValidMobilePhone(phoneNum.trim(), countryCode.trim())
    }

    /**
     * Requires a valid number and a non-empty code before any network call; each failed check
     * shows its own alert and sends nothing.
     */
    private fun login() {
        val phoneNumText = phoneNumberEditText.text.toString()
        if (!isValidPhoneNumber(mCountryCode, phoneNumText)) {
            LetuUtils.showAlert(activity, getString(R.string.login_phone_number_validate))
            return
        }
        val verifyCode = verifyCodeEditText.text.toString()
        if (StringUtils.isEmpty(verifyCode)) {
            LetuUtils.showAlert(activity, getString(R.string.login_verify_code_validate))
            return
        }
        // CountDownTimer.cancel does not call onFinish, so resetCountDown is called directly to
        // restore the verify button's text and colour.
        isCountingDown = false
        countDownTimer?.cancel()
        resetCountDown()
        showLoadingDialog()
        // The registration ID is fetched only to be logged and is not part of the login request.
        val jpushId = JPushInterface.getRegistrationID(activity)
        Logger.v("jpushId = $jpushId")
        LoginService.THIS
                .login("+" + mCountryCode, phoneNumText, verifyCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle<LoginResponse>())
                .subscribe(object : DataCallbackWithError<LoginResponse, LoginError>() {
                    override fun successful(t: LoginResponse?, response: Response<*>?) {
                        // A null body only dismisses the loading dialog, with no alert; a non-null
                        // body leaves the dialog open and passes is_new_user, token and user to
                        // the listener, and with no listener nothing further happens.
                        if (t == null) {
                            dismissDialog()
                        } else {
                            onLoginSuccessListener?.onLoginSuccess(t.is_new_user, t.token, t.user)
                        }
                    }

                    override fun failed(message: String?, call: Call<LoginResponse>?) {
                        dismissDialog()
                        LetuUtils.showAlert(activity, message)
                    }

                    // Every error code dismisses the loading dialog first; the 403 and 400 alerts
                    // then follow the same rules as in getVerifyCode.
                    override fun error(code: Int, error: com.altavio.modules.network.error.Error<LoginError>?) {
                        dismissDialog()
                        when (code) {
                            403 -> LetuUtils.showAlert(activity, MainApplication.getInstance().getString(R.string.http_error_message_not_forbidden))
                            400 -> {
                                error?.let {
                                    parseErrorContent(error, LoginError::class.java)
                                    if (!it.errors.isNullOrEmpty()) {
                                        LetuUtils.showAlert(activity, if (LetuUtils.isCurrentLanguageChina()) it.detail else it.errors[0].reason)
                                    }
                                }
                            }
                        }
                    }
                })
    }

    /**
     * Follows the same validation, countdown reset and loading steps as login, but sends
     * bindPhoneTicketId with the code and reports success through OnLoginSuccessListener as well.
     */
    private fun bindPhoneNumber() {
        val phoneNumText = phoneNumberEditText.text.toString()
        if (!isValidPhoneNumber(mCountryCode, phoneNumText)) {
            LetuUtils.showAlert(activity, getString(R.string.login_phone_number_validate))
            return
        }
        val verifyCode = verifyCodeEditText.text.toString()
        if (StringUtils.isEmpty(verifyCode)) {
            LetuUtils.showAlert(activity, getString(R.string.login_verify_code_validate))
            return
        }
        isCountingDown = false
        countDownTimer?.cancel()
        resetCountDown()
        showLoadingDialog()

        LoginService.THIS
                .bindPhone("+" + mCountryCode, phoneNumText, verifyCode, bindPhoneTicketId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle<BindPhoneResponse>())
                .subscribe(object : DataCallbackWithError<BindPhoneResponse, LoginError>() {
                    override fun successful(t: BindPhoneResponse?, response: Response<*>?) {
                        if (t == null) {
                            dismissDialog()
                        } else {
                            onLoginSuccessListener?.onLoginSuccess(t.is_new_user, t.token, t.user)
                        }
                    }

                    override fun failed(message: String?, call: Call<BindPhoneResponse>?) {
                        dismissDialog()
                        LetuUtils.showAlert(activity, message)
                    }

                    override fun error(code: Int, error: com.altavio.modules.network.error.Error<LoginError>?) {
                        dismissDialog()
                        when (code) {
                            403 -> LetuUtils.showAlert(activity, MainApplication.getInstance().getString(R.string.http_error_message_not_forbidden))
                            400 -> {
                                error?.let {
                                    parseErrorContent(error, LoginError::class.java)
                                    if (!it.errors.isNullOrEmpty()) {
                                        LetuUtils.showAlert(activity, if (LetuUtils.isCurrentLanguageChina()) it.detail else it.errors[0].reason)
                                    }
                                }
                            }
                        }
                    }
                })
    }

    /**
     * Validates like the other submit paths but calls AccountService instead of LoginService; its
     * success handler dismisses the loading dialog in both branches before passing the whole
     * response on.
     */
    private fun changePhoneNumber() {
        val phoneNumText = phoneNumberEditText.text.toString()
        if (!isValidPhoneNumber(mCountryCode, phoneNumText)) {
            LetuUtils.showAlert(activity, getString(R.string.login_phone_number_validate))
            return
        }
        // The click event is recorded after the number passes validation but before the code is
        // checked, so attempts with an empty code are counted too.
        statisticCountEvent("confirmToChange_click")
        val verifyCode = verifyCodeEditText.text.toString()
        if (StringUtils.isEmpty(verifyCode)) {
            LetuUtils.showAlert(activity, getString(R.string.login_verify_code_validate))
            return
        }
        isCountingDown = false
        countDownTimer?.cancel()
        resetCountDown()
        showLoadingDialog()

        AccountService
                .checkPhoneNumberAndCreateCredential("+" + mCountryCode, phoneNumText, verifyCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle<PhoneCredentialResponse>())
                .subscribe(object : DataCallbackWithError<PhoneCredentialResponse, LoginError>() {
                    override fun successful(t: PhoneCredentialResponse?, response: Response<*>?) {
                        if (t == null) {
                            dismissDialog()
                        } else {
                            dismissDialog()
                            // The listener receives the full PhoneCredentialResponse; with no
                            // listener set, the dialog simply closes.
                            onChangePhoneListener?.onChangePhoneSuccess(t)
                        }
                    }

                    override fun failed(message: String?, call: Call<PhoneCredentialResponse>?) {
                        dismissDialog()
                        LetuUtils.showAlert(activity, message)
                    }

                    override fun error(code: Int, error: com.altavio.modules.network.error.Error<LoginError>?) {
                        dismissDialog()
                        when (code) {
                            403 -> LetuUtils.showAlert(activity, MainApplication.getInstance().getString(R.string.http_error_message_not_forbidden))
                            400 -> {
                                error?.let {
                                    parseErrorContent(error, LoginError::class.java)
                                    if (!it.errors.isNullOrEmpty()) {
                                        LetuUtils.showAlert(activity, if (LetuUtils.isCurrentLanguageChina()) it.detail else it.errors[0].reason)
                                    }
                                }
                            }
                        }
                    }
                })
    }

    /**
     * Shared by the login and bind flows; both pass the response fields straight through, and the
     * fragment does nothing further after calling it.
     */
    interface OnLoginSuccessListener {
        fun onLoginSuccess(isNewUser: Boolean, token: String, user: User)
    }

    /**
     * Called only from changePhoneNumber after a non-null credential response, and only once the
     * loading dialog has been dismissed.
     */
    interface OnChangePhoneListener {
        fun onChangePhoneSuccess(response: PhoneCredentialResponse)
    }

}
