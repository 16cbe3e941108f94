/*
 * Shows the screen where the user confirms a phone-number change and, when the response reports a
 * found user, picks whether the current account or the found account keeps the number. The
 * PhoneCredentialResponse that start() puts in the intent is held in one field; onCreateView reads
 * it, and initView fills the old and new account panels and wires their clicks. resetCheckbox
 * moves the selection by flipping the isChecked flags on the two UserInfo objects along with their
 * views. onSubmitClick reads those flags to choose between submitPhoneCredential and
 * showChangeSuccessDialog, and each panel's info text comes from the parent or teacher builder
 * through buildSpannableString.
 */
package com.altavio.modules.view.common.account.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.network.DataCallback
import com.altavio.modules.network.response.PhoneCredentialResponse
import com.altavio.modules.service.AccountService
import com.altavio.utils.DateTimeUtils
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils
import com.altavio.utils.dialog.EtuDialog
import com.altavio.utils.statistic.statisticCountEvent

import java.text.DateFormat

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response

class PhoneChangeSelectPhoneActivity : BaseHeadActivity() {

    /**
     * Set once in onCreateView and never reassigned. The isChecked flags on its current_user_info
     * and found_user_info objects are the only selection state the screen keeps, and onSubmitClick
     * reads them.
     */
    private var mPhoneCredentialResponse: PhoneCredentialResponse? = null

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        toolBar?.let {
            it.setNavigationIcon(R.mipmap.icon_back_green_new)
            it.setTitleTextColor(ContextCompat.getColor(this, R.color.black))
        }

        // The key must match the one start() writes. A missing extra gives null, which shows a
        // toast and closes the screen before initView runs.
        mPhoneCredentialResponse = intent.getSerializableExtra("phone_credential_response") as PhoneCredentialResponse?
        if (mPhoneCredentialResponse == null) {
            showToast(getString(R.string.hint_get_data_failure))
            finish()
            return
        }
        initView()
    }

    private fun initView() {
        // Copied into a val so the null check smart-casts. The click listeners below capture this
        // same object, so flag changes that resetCheckbox makes through the field are visible to
        // them.
        val phoneCredentialResponse = mPhoneCredentialResponse
        if (phoneCredentialResponse != null) {
            // found_user is nullable, and only true shows the conflict panels. False or null hides
            // the layout and wires no listeners, including the confirm button's.
            if (phoneCredentialResponse.found_user == true) {
                findViewById<RelativeLayout>(R.id.conflictLayout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.conflictHintTextView).let {
                    it.text = String.format(getString(R.string.account_change_phone_conflict_hint), phoneCredentialResponse.credential?.uid)
                }

                val currentUserInfo = phoneCredentialResponse.current_user_info

                // The current account starts selected. Only the checkbox images follow from this
                // here; the container backgrounds keep their layout defaults until resetCheckbox
                // runs.
                currentUserInfo?.isChecked = true
                phoneCredentialResponse.found_user_info?.isChecked = false


                findViewById<ImageView>(R.id.iconOld).let {
                    it.setImageResource(if (LetuUtils.isCurrentLanguageChina()) R.mipmap.icon_old else R.mipmap.icon_old_en)
                }

                findViewById<ImageView>(R.id.oldCheckbox).let {
                    it.setImageResource(if (currentUserInfo?.isChecked == true) R.mipmap.change_phone_confirm_checked else R.mipmap.change_phone_confirm_default)
                }

                findViewById<TextView>(R.id.oldPhoneTextView).let {
                    it.text = String.format(getString(R.string.account_change_phone_confirm_phone), currentUserInfo?.telephone)
                }

                findViewById<TextView>(R.id.oldInfoTextView).let {
                    // The info text depends on the build role. A build that is neither parent nor
                    // teacher shows an empty string.
                    it.text = when {
                        LetuUtils.isCurrentBuildRoleParent() -> {
                            getParentUserInfoString(phoneCredentialResponse.current_user_info)
                        }
                        LetuUtils.isCurrentBuildRoleTeacher() -> {
                            getTeacherUserInfoString(phoneCredentialResponse.current_user_info)
                        }
                        else -> {
                            ""
                        }
                    }
                }

                // Clicks are ignored when isFastClick reports a rapid repeat or when this panel is
                // already selected. resetCheckbox therefore only runs when the selection actually
                // moves.
                findViewById<FrameLayout>(R.id.oldPhoneContainer).setOnClickListener {
                    if (LetuUtils.isFastClick()) {
                        return@setOnClickListener
                    }
                    if (phoneCredentialResponse.current_user_info?.isChecked == true) {
                        return@setOnClickListener
                    }
                    resetCheckbox(true)
                }

                findViewById<ImageView>(R.id.iconNew).let {
                    it.setImageResource(if (LetuUtils.isCurrentLanguageChina()) R.mipmap.icon_new else R.mipmap.icon_new_en)
                }

                findViewById<ImageView>(R.id.newCheckbox).let {
                    it.setImageResource(if (phoneCredentialResponse.found_user_info?.isChecked == true) R.mipmap.change_phone_confirm_checked else R.mipmap.change_phone_confirm_default)
                }

                findViewById<TextView>(R.id.newPhoneTextView).let {
                    it.text = String.format(getString(R.string.account_change_phone_confirm_phone), phoneCredentialResponse.found_user_info?.telephone)
                }

                findViewById<TextView>(R.id.newInfoTextView).let {
                    it.text = when {
                        LetuUtils.isCurrentBuildRoleParent() -> {
                            getParentUserInfoString(phoneCredentialResponse.found_user_info)
                        }
                        LetuUtils.isCurrentBuildRoleTeacher() -> {
                            getTeacherUserInfoString(phoneCredentialResponse.found_user_info)
                        }
                        else -> {
                            ""
                        }
                    }
                }

                // Same guard as the old panel. Passing false selects the found account.
                findViewById<FrameLayout>(R.id.newPhoneContainer).setOnClickListener {
                    if (LetuUtils.isFastClick()) {
                        return@setOnClickListener
                    }
                    if (phoneCredentialResponse.found_user_info?.isChecked == true) {
                        return@setOnClickListener
                    }
                    resetCheckbox(false)
                }

                // This listener is attached only in the conflict branch, so onSubmitClick is
                // reached only when found_user is true.
                findViewById<TextView>(R.id.confirmTextView).let {
                    it.setOnClickListener {
                        if (LetuUtils.isFastClick()) {
                            return@setOnClickListener
                        }
                        onSubmitClick()
                    }
                }

            } else {
                findViewById<RelativeLayout>(R.id.conflictLayout).visibility = View.GONE
            }
        }
    }

    /**
     * Treats the two panels as a mutually exclusive pair. True checks the old panel and unchecks
     * the new one, false does the reverse, and each side's checkbox image, container background
     * and UserInfo flag are updated. Because of the safe calls, a null UserInfo keeps no flag
     * while its views still change.
     */
    fun resetCheckbox(isOldChecked: Boolean) {
        findViewById<ImageView>(R.id.oldCheckbox).let {
            it.setImageResource(if (isOldChecked) R.mipmap.change_phone_confirm_checked else R.mipmap.change_phone_confirm_default)
        }
        findViewById<FrameLayout>(R.id.oldPhoneContainer).let {
            it.setBackgroundResource(if (isOldChecked) R.drawable.bg_change_phone_checked else R.drawable.bg_change_phone_default)
        }
        mPhoneCredentialResponse?.current_user_info?.isChecked = isOldChecked

        findViewById<ImageView>(R.id.newCheckbox).let {
            it.setImageResource(if (isOldChecked) R.mipmap.change_phone_confirm_default else R.mipmap.change_phone_confirm_checked)
        }
        findViewById<FrameLayout>(R.id.newPhoneContainer).let {
            it.setBackgroundResource(if (isOldChecked) R.drawable.bg_change_phone_default else R.drawable.bg_change_phone_checked)
        }
        mPhoneCredentialResponse?.found_user_info?.isChecked = !isOldChecked
    }

    /**
     * A null user returns null, which leaves the TextView with null text. Otherwise it builds
     * label/value pairs: the registration date parsed from date_joined as UTC and formatted in
     * medium style for the current locale, school names joined with "、", and the class, record,
     * media and report counts formatted through string resources.
     */
    private fun getTeacherUserInfoString(userInfo: PhoneCredentialResponse.UserInfo?): SpannableStringBuilder? {
        if (userInfo == null) {
            return null
        }
        val list = mutableListOf<Pair<String, String>>()
        list.add(Pair(getString(R.string.account_change_phone_info_registration_date), DateFormat.getDateInstance(DateFormat.MEDIUM, LetuUtils.getCurrentLocale()).format(DateTimeUtils.parseUTCDate(userInfo.date_joined))))
        list.add(Pair(getString(R.string.account_change_phone_info_school_count),
                StringUtils.join(userInfo.schools.map { it.name }.toTypedArray(), "、")))
        list.add(Pair(getString(R.string.account_change_phone_info_class_count), String.format(getString(R.string.account_change_phone_info_entity), userInfo.class_count)))
        list.add(Pair(getString(R.string.account_change_phone_info_stories_total), String.format(getString(R.string.account_change_phone_info_item), userInfo.record_count)))
        list.add(Pair(getString(R.string.account_change_phone_info_media_count), String.format(getString(R.string.account_change_phone_info_entity), userInfo.media_count)))
        list.add(Pair(getString(R.string.account_change_phone_info_report_count), String.format(getString(R.string.account_change_phone_info_entity), userInfo.report_count)))
        return buildSpannableString(list)
    }

    /**
     * Differs from the teacher builder by listing children instead of a class count. Each child
     * appears as its username, or as username(nickname) when the nickname is not empty; for
     * example, username "u1" with nickname "n1" gives "u1(n1)".
     */
    private fun getParentUserInfoString(userInfo: PhoneCredentialResponse.UserInfo?): SpannableStringBuilder? {
        if (userInfo == null) {
            return null
        }
        val list = mutableListOf<Pair<String, String>>()
        list.add(Pair(getString(R.string.account_change_phone_info_registration_date), DateFormat.getDateInstance(DateFormat.MEDIUM, LetuUtils.getCurrentLocale()).format(DateTimeUtils.parseUTCDate(userInfo.date_joined))))
        list.add(Pair(getString(R.string.account_change_phone_info_children_associated), StringUtils.join(userInfo.children.map {
            if (StringUtils.isNotEmpty(it.nickname)) "${it.username}(${it.nickname})" else it.username
        }.toTypedArray(), "、")))
        list.add(Pair(getString(R.string.account_change_phone_info_school_count),
                StringUtils.join(userInfo.schools.map { it.name }.toTypedArray(), "、")))
        list.add(Pair(getString(R.string.account_change_phone_info_stories_total), String.format(getString(R.string.account_change_phone_info_item), userInfo.record_count)))
        list.add(Pair(getString(R.string.account_change_phone_info_media_count), String.format(getString(R.string.account_change_phone_info_entity), userInfo.media_count)))
        list.add(Pair(getString(R.string.account_change_phone_info_report_count), String.format(getString(R.string.account_change_phone_info_entity), userInfo.report_count)))
        return buildSpannableString(list)
    }

    /**
     * Joins the pairs into one line each, formatted as key, two spaces, then value. The key and
     * the value each get their own foreground color, so two pairs give "k1  v1\nk2  v2". An empty
     * list returns an empty builder.
     */
    private fun buildSpannableString(pairs: MutableList<Pair<String, String>>): SpannableStringBuilder {
        val sb = SpannableStringBuilder()

        for ((index, pair) in pairs.withIndex()) {
            val (key, value) = pair

            val keySpannable = SpannableString(key)
            keySpannable.setSpan(ForegroundColorSpan(Color.parseColor("#757575")),
                    0, key.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            sb.append(keySpannable)
            // The separator is appended outside both spans, so it carries no color span.
            sb.append("  ")

            val valueSpannable = SpannableString(value)
            valueSpannable.setSpan(ForegroundColorSpan(Color.parseColor("#212121")),
                    0, value.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            sb.append(valueSpannable)

            // Skipping the newline after the last pair leaves no blank trailing line in the
            // TextView.
            if (index != pairs.size - 1) {
                sb.append("\n")
            }
        }

        return sb
    }

    /**
     * Without a found user, the change is submitted directly. In the conflict case with neither
     * flag true, the click does nothing.
     */
    private fun onSubmitClick() {
        if (mPhoneCredentialResponse?.found_user == true) {
            // Keeping the current account submits the change; choosing the found account only asks to log in again
            if (mPhoneCredentialResponse?.current_user_info?.isChecked == true) {
                submitPhoneCredential()
            } else if (mPhoneCredentialResponse?.found_user_info?.isChecked == true) {
                showChangeSuccessDialog()
            }
        } else {
            submitPhoneCredential()
        }
    }

    private fun submitPhoneCredential() {
        showLoadingDialog()
        // The credential id falls back to 0 when the response or credential is null.
        // compose(bindToLifecycle()) ties the request to the activity's lifecycle.
        AccountService.putChangePhoneCredential(mPhoneCredentialResponse?.credential?.id ?: 0)
                .compose(bindToLifecycle())
                .subscribe(object : DataCallback<ResponseBody>() {
                    // The success dialog is shown only after the server accepts the change. Its
                    // button then logs the user out.
                    override fun successful(t: ResponseBody, response: Response<*>) {
                        dismissDialog()
                        showChangeSuccessDialog()
                    }

                    // On failure the loading dialog closes and a toast appears only if a message
                    // exists. The user stays on this screen with the selection unchanged and can
                    // submit again.
                    override fun failed(message: String?, call: Call<ResponseBody>) {
                        dismissDialog()
                        message?.let { showToast(it) }
                    }
                })
    }

    /**
     * Used by both the submit path and the keep-found-account path. Its text shows the
     * credential's uid.
     */
    private fun showChangeSuccessDialog() {
        val builder = EtuDialog.Builder(this)
        builder.title(R.string.tip)
        // With autoDismiss off and outside touches ignored, the positive handler must dismiss the
        // dialog itself. It does so after recording the click event and calling
        // LetuUtils.onLogout.
        builder.autoDismiss(false)
        builder.canceledOnTouchOutside(false)
        builder.content(String.format(getString(R.string.account_change_phone_change_success), mPhoneCredentialResponse?.credential?.uid))
        builder.positiveText(getString(R.string.account_change_phone_change_relogin))
        builder.positiveColor(ContextCompat.getColor(this, R.color.baseColor))
        builder.onPositive { dialog: AlertDialog, _: View, _: View ->
            statisticCountEvent("pleaseReLogin_click")
            LetuUtils.onLogout(this)
            dialog.dismiss()
        }
        builder.build().apply {
            show()
        }
    }

    /**
     * Supplies the title and layout to BaseHeadActivity. The findViewById calls above expect views
     * from this layout.
     */
    override fun getHeadTitle(): Int = R.string.account_change_phone_select_phone_title

    override fun getLayout(): Int = R.layout.account_change_phone_select_phone_layout


    companion object {

        /**
         * Puts the response under the same key that onCreateView reads, so the screen always
         * starts with data when opened this way.
         */
        fun start(context: Context, response: PhoneCredentialResponse) {
            val intent = Intent(context, PhoneChangeSelectPhoneActivity::class.java)
            intent.putExtra("phone_credential_response", response)
            context.startActivity(intent)
        }
    }

}
